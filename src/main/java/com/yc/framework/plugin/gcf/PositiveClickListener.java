/*
 * Handles the dialog's "yes" button by setting confirmResult to 1 under the connection's lock and
 * waking the send that is waiting.
 */
package com.yc.framework.plugin.gcf;

import android.content.DialogInterface;

/**
 * @ClassName: PositiveClickListener
 * @Description:回调确认接口
 */
final class PositiveClickListener implements DialogInterface.OnClickListener {

    final ConfirmDialogTask owner;

    PositiveClickListener(ConfirmDialogTask confirmDialogTask) {
	owner = confirmDialogTask;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
	// Only the positive button sets the result; the AlertDialog button closes the dialog on its
	// own.
	if (which == DialogInterface.BUTTON_POSITIVE) {
	    synchronized (owner.owner) {
		AndroidMessageConnection.confirmResult = 1;
		// notify needs the monitor that send waits on.
		owner.owner.notify();
	    }
	}
    }
}
