package yc.video.player;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class VideoSurfaceDemo extends Activity
{

    /**
     * Set in onCreate and used by CompletionListener to close this activity. It is null until the
     * first onCreate.
     */
    public static VideoSurfaceDemo instance;
    
    /* Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        instance = this;
        
        // 去标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // 下面这句代码就为播放准备
    	String path = "android.resource://" + getPackageName() + "/2130968576";
		//视频开始
        VideoPlayerView myvideo = new VideoPlayerView(this);
        //设置视频地址
        myvideo.setVideoUri(Uri.parse(path));
        //播放
        myvideo.start(); 
        // The content view is set last because requestWindowFeature must be called before any
        // content is set.
        setContentView(myvideo);
    } 
    
}
