/*
 * Finishes the owning activity when any button of the dialog this listener is attached to is
 * clicked.
 */
package grrr.android.remotetv;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
	final RemotePotatoClientActivity activity;

	FinishOnClickListener(RemotePotatoClientActivity mainClient) {
		activity = mainClient;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
