/*
 * Finishes the owning activity on any key event that reaches the dialog, including Back.
 */
package grrr.android.remotetv;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ExitOnKeyListener implements DialogInterface.OnKeyListener {
	final RemotePotatoClientActivity activity;

	ExitOnKeyListener(RemotePotatoClientActivity mainClient) {
		activity = mainClient;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		activity.finish();
		// Returning false leaves the event unconsumed, so the dialog's own key handling still
		// runs.
		return false;
	}
}
