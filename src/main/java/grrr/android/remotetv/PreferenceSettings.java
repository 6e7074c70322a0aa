/*
 * Reads client settings from the app's default shared preferences and supplies a default for each
 * key that is absent. Numeric settings are stored as strings and are parsed on every read through
 * getNumber, which also treats an empty string as missing. The server URL is normalised on each
 * read, and the licence-acceptance flag is the only value written here.
 */
package grrr.android.remotetv;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class PreferenceSettings implements ClientSettings {

	private SharedPreferences prefs;

	PreferenceSettings(Context mainClient) {
		prefs = PreferenceManager.getDefaultSharedPreferences(mainClient);
	}

	@Override
	public boolean isLoadImages() {
		return prefs.getBoolean("LoadImages", true);
	}

	@Override
	public String getKeepFor() {
		return prefs.getString("KeepFor", "UntilUserDeletes");
	}

	@Override
	public String getSeriesRequestType() {
		return prefs.getString("SeriesRequestType", "ThisChannelAnyTime");
	}

	@Override
	public String getUsername() {
		return prefs.getString("Username1", "");
	}

	@Override
	public String getPassword() {
		return prefs.getString("Password1", "");
	}

	@Override
	public String getServerUrl() {
		// Removes all whitespace and then appends a slash unless the value is empty, so a URL
		// typed with spaces and no trailing '/' comes back compact and ending in '/', while an
		// empty value stays empty.
		String url = prefs.getString("Url1", "").replaceAll("\\s", "");
		if (!TextUtils.isEmpty(url) && !url.endsWith("/")) {
			url = url + "/";
		}
		return url;
	}

	@Override
	public int getServerCheckTimeout() {
		// Stored as a string; an empty value reads as the default. A non-numeric value throws
		// NumberFormatException.
		return Integer.parseInt(getNumber("ServerCheckTimeout", "5"));
	}

	@Override
	public boolean isCompressionEnabled() {
		return prefs.getBoolean("EnableCompression", true);
	}

	@Override
	public int getPreRecordingPadding() {
		// The value is stored in minutes and returned in seconds, so the default "5" gives 300.
		return Integer.parseInt(getNumber("PreRecordingPadding", "5")) * 60;
	}

	@Override
	public int getPostRecordingPadding() {
		return Integer.parseInt(getNumber("PostRecordingPadding", "5")) * 60;
	}

	@Override
	public boolean isNewEpisodesOnly() {
		return prefs.getBoolean("NewEpisodesOnly", false);
	}

	private String getNumber(String key, String defaultValue) {
		String value = prefs.getString(key, defaultValue);
		return TextUtils.isEmpty(value) ? defaultValue : value;
	}

	public boolean isEulaAccepted() {
		return prefs.getBoolean("IsEulaAccepted", false);
	}

	public void acceptEula() {
		SharedPreferences.Editor editor = prefs.edit();
		// commit writes the change synchronously before returning.
		editor.putBoolean("IsEulaAccepted", true).commit();
	}

}
