/*
 * Handles the dialog's "no" button: under the connection's lock it sets confirmResult to 2, wakes
 * the waiting send, then dismisses the dialog.
 */
package com.yc.framework.plugin.gcf;

import android.content.DialogInterface;

/**
 * @ClassName: NegativeClickListener
 * @Description:安全操作确认回调
 */
final class NegativeClickListener implements DialogInterface.OnClickListener {

    final ConfirmDialogTask owner;

    NegativeClickListener(ConfirmDialogTask confirmDialogTask) {
	owner = confirmDialogTask;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
	// notify needs the monitor that send waits on, or IllegalMonitorStateException is thrown.
	synchronized (owner.owner) {
	    AndroidMessageConnection.confirmResult = 2;
	    owner.owner.notify();
	}
	dialog.dismiss();
    }
}
