package grrr.android.remotetv;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * Settings screen; the keys in res/xml/preferences.xml are the ones PreferenceSettings reads.
 */
public class PreferencesActivity extends SherlockPreferenceActivity
{
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
