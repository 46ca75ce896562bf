/*
 * Shows a modal yes/no dialog asking the user to confirm sending an SMS, built on AppCore's
 * activity when AndroidMessageConnection.send posts this task to the UI handler.
 */
package com.yc.framework.plugin.gcf;

import android.app.AlertDialog;

import com.yc.framework.core.AppCore;

/**
 * @ClassName: ConfirmDialogTask
 * @Description:等待用户进行限制性操作确认操作
 */
final class ConfirmDialogTask implements Runnable {

	final AndroidMessageConnection owner;

	ConfirmDialogTask(AndroidMessageConnection androidMessageConnection) {
		owner = androidMessageConnection;
	}

	@Override
	public final void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(AppCore.getInstance().getActivity()
				.getActivity());
		// 标题
		builder.setTitle("发送短信");
		builder.setMessage("确定发送短信");
		builder.setPositiveButton("是", new PositiveClickListener(this));
		builder.setNegativeButton("否", new NegativeClickListener(this));
		// Not cancelable, so the dialog closes only through a button that sets confirmResult and
		// releases the waiting send.
		builder.setCancelable(false);
		builder.create().show();
	}

}
