package yc.ahdxc.appydmmhp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.a.state.Status;
import com.yc.framework.core.YiCaiGameActivity;
import com.yc.framework.plugin.cz.ChargeHandler;
import yc.shop.AppInitializer;

public class JLZGAPP extends YiCaiGameActivity 
{

	private static ProgressDialog loadingDialog;
	public static JLZGAPP instance;

	public static void dismissLoading() 
	{
		if (loadingDialog != null && loadingDialog.isShowing()) 
		{
			loadingDialog.dismiss();
		}
		
	}
		
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		int gold = 5000;
		switch (requestCode) {
		case 505:
			switch (resultCode) {
			case -1:
				if (data != null) {
					data.getIntExtra("GOLD",0);
					new Status();
					Status.check();
				}
				break;
			default:
				break;
			}
			break;
		case 1:
			if (data != null) 
			{
				Object obj = data.getExtras().get("ChargeResult");
				int ret = 0;
				try {
					ret = Integer.parseInt(obj.toString());
					int thirdpartCredit = Integer.parseInt(data.getExtras().getString("credit_amount"));
					if(thirdpartCredit > 0){
						Status.reset();
					}
				} catch (Exception e) {
					e.printStackTrace();
					ret = 5000;
				}
				
				gold = ret;
			}
			ChargeHandler.getInstance().handleResult(gold);
			break;
		case 2:
			Log.d("JoyLibActivity", resultCode + "");
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		AppInitializer.init(this);
		setContentView(R.layout.layer_v);
		
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}

	@Override
	public void onResume() 
	{
		super.onResume();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() 
	{
		super.onStop();
	}
	
}
