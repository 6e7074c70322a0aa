/*
 * Opens the preference screen from the launcher and checks that it agrees with what the service
 * reads. The defaults shown before anything is stored match the service's values, a value changed
 * through a preference object is what a newly built service reads, and an emptied number falls
 * back to its default.
 */
package grrr.android.remotetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;

import grrr.android.remotetv.model.KeepUntilType;
import grrr.android.remotetv.model.SeriesRequestType;

import java.util.Arrays;

import org.junit.Test;

/**
 * The android.preference classes used here are deprecated by the platform.
 */
@SuppressWarnings("deprecation")
public class SettingsScreenTest extends AppTestCase
{
	@Test
	public void showsTheSettingsTheServiceReads()
	{
		RemotePotatoClientActivity launcher = launch().get();
		launcher.findViewById(R.id.openSettings).performClick();
		PreferencesActivity screen = openStarted(launcher, PreferencesActivity.class).get();
		// The service is built on the screen's context, so it reads the same default preferences
		// the screen edits.
		ClientSettings settings = new RemotePotatoServiceFactory().createService(screen).getSettings();

		// What the screen shows before anything is stored is what the service reads by default.
		assertEquals(settings.getServerUrl(), ((EditTextPreference) screen.findPreference("Url1")).getText());
		assertEquals(settings.getUsername(), ((EditTextPreference) screen.findPreference("Username1")).getText());
		assertEquals(settings.getPassword(), ((EditTextPreference) screen.findPreference("Password1")).getText());
		assertEquals(String.valueOf(settings.getServerCheckTimeout()), ((EditTextPreference) screen.findPreference("ServerCheckTimeout")).getText());
		assertEquals(settings.isCompressionEnabled(), ((CheckBoxPreference) screen.findPreference("EnableCompression")).isChecked());
		assertEquals(settings.isLoadImages(), ((CheckBoxPreference) screen.findPreference("LoadImages")).isChecked());
		assertEquals(settings.isNewEpisodesOnly(), ((CheckBoxPreference) screen.findPreference("NewEpisodesOnly")).isChecked());
		// The screen holds minutes and the settings return seconds, so the shown text times 60
		// must equal the read value.
		assertEquals(settings.getPreRecordingPadding(), 60 * Integer.parseInt(((EditTextPreference) screen.findPreference("PreRecordingPadding")).getText()));
		assertEquals(settings.getPostRecordingPadding(), 60 * Integer.parseInt(((EditTextPreference) screen.findPreference("PostRecordingPadding")).getText()));
		ListPreference keepFor = (ListPreference) screen.findPreference("KeepFor");
		ListPreference seriesType = (ListPreference) screen.findPreference("SeriesRequestType");
		assertEquals(settings.getKeepFor(), keepFor.getValue());
		assertEquals(settings.getSeriesRequestType(), seriesType.getValue());
		// Every choice is a name the service's valueOf accepts.
		for (CharSequence value : keepFor.getEntryValues())
		{
			// valueOf throws for any name that is not a constant, so this loop fails the test
			// without an assert.
			KeepUntilType.valueOf(value.toString());
		}
		// The list must offer as many series types as the enum has, including the one the server
		// treats as any channel, any time.
		assertEquals(SeriesRequestType.values().length, seriesType.getEntryValues().length);
		assertTrue(Arrays.asList(seriesType.getEntryValues()).contains("AnyChannelAnyTime"));

		// A changed value is the one the service uses next.
		((EditTextPreference) screen.findPreference("Url1")).setText(" http://127.0.0.1:" + server.port());
		keepFor.setValue("OneWeek");
		((CheckBoxPreference) screen.findPreference("EnableCompression")).setChecked(false);
		settings = new RemotePotatoServiceFactory().createService(screen).getSettings();
		assertEquals(serverUrl(), settings.getServerUrl());
		assertEquals("OneWeek", settings.getKeepFor());
		assertEquals(false, settings.isCompressionEnabled());

		// An emptied number reads as its default.
		((EditTextPreference) screen.findPreference("ServerCheckTimeout")).setText("");
		((EditTextPreference) screen.findPreference("PostRecordingPadding")).setText("");
		assertEquals(5, settings.getServerCheckTimeout());
		// 300 is five minutes in the seconds the settings return.
		assertEquals(300, settings.getPostRecordingPadding());
	}
}
