/*
 * A dialog button listener that does nothing, so a click only has the dialog's default effect,
 * such as closing it.
 */
package grrr.android.remotetv;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
	final RemotePotatoClientActivity activity;

	NoOpClickListener(RemotePotatoClientActivity mainClient) {
		activity = mainClient;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
