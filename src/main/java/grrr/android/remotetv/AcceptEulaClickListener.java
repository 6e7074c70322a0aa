/*
 * Records that the user accepted the licence agreement when a button of the dialog this listener
 * is attached to is clicked.
 */
package grrr.android.remotetv;

import android.content.DialogInterface;

class AcceptEulaClickListener implements DialogInterface.OnClickListener {
	final RemotePotatoClientActivity activity;

	AcceptEulaClickListener(RemotePotatoClientActivity mainClient) {
		activity = mainClient;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		PreferenceSettings preferenceSettings = new PreferenceSettings(activity);
		// Stores IsEulaAccepted as true, so later isEulaAccepted calls return true.
		preferenceSettings.acceptEula();
	}
}
