/*
 * Opens the preferences screen on top of the owning activity when the view this listener is
 * attached to is clicked.
 */
package grrr.android.remotetv;

import android.content.Intent;
import android.view.View;

class PreferencesClickListener implements View.OnClickListener {
	final RemotePotatoClientActivity activity;

	PreferencesClickListener(RemotePotatoClientActivity mainClient) {
		activity = mainClient;
	}

	@Override
	public void onClick(View v) {
		Intent myIntent = new Intent(activity, PreferencesActivity.class);
		activity.startActivity(myIntent);
	}
}
