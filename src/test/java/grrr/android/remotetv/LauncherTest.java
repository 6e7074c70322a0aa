/*
 * Exercises the launcher screen from the licence dialog through to the channel list. The stored
 * settings are written before each launch and decide what the launcher shows: an error for a bad
 * URL, missing credentials, an unreachable server or a failed login, or else the channels. rows
 * renders every list row through the adapter into one "number name;" string, so a single
 * comparison covers the whole list. Other tests check when a resume logs in again, loading into a
 * screen recreated mid-login, the menu and navigation targets, and loading with and without
 * compression.
 */
package grrr.android.remotetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class LauncherTest extends AppTestCase
{
	@Test
	public void licenceIsAskedUntilAccepted()
	{
		// setup runs the activity through create, start and resume, so the licence dialog is
		// already up.
		ActivityController<RemotePotatoClientActivity> first = Robolectric.buildActivity(RemotePotatoClientActivity.class).setup();
		AlertDialog licence = licenceDialog();
		assertNotNull(licence);
		licence.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs work the button click posted before the finishing state is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(first.get().isFinishing());

		ActivityController<RemotePotatoClientActivity> second = Robolectric.buildActivity(RemotePotatoClientActivity.class).setup();
		licence = licenceDialog();
		assertNotNull(licence);
		licence.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(second.get().isFinishing());

		Robolectric.buildActivity(RemotePotatoClientActivity.class).setup();
		// Once accepted, the licence is not asked again on a later launch.
		assertNull(licenceDialog());
	}

	private static String errorText(RemotePotatoClientActivity activity)
	{
		return ((TextView) activity.findViewById(R.id.noServerText)).getText().toString();
	}

	private static String rows(RemotePotatoClientActivity activity)
	{
		ListView list = (ListView) activity.findViewById(R.id.gridView1);
		// Builds text such as "1 Channel One;2 Sport Two;", one entry for each row.
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			text.append(((TextView) row.findViewById(R.id.channelNumber)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.textView1)).getText()).append(';');
		}
		return text.toString();
	}

	@Test
	public void settingsAreCheckedBeforeLogin()
	{
		RemotePotatoClientActivity activity = launch().get();
		// With no settings stored, the URL check fails first.
		assertEquals(activity.getString(R.string.InvalidUrl), errorText(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.errorLayout).getVisibility());
		activity.findViewById(R.id.openSettings).performClick();
		openStarted(activity, PreferencesActivity.class);

		settings(serverUrl(), "", "");
		activity = launch().get();
		// A valid URL with an empty user and password stops at the credentials check, before any
		// login.
		assertEquals(activity.getString(R.string.InvalidCredentials), errorText(activity));
	}

	@Test
	public void logsInAndListsChannels()
	{
		settings(serverUrl(), USER, PASSWORD);
		ActivityController<RemotePotatoClientActivity> controller = launch();
		RemotePotatoClientActivity activity = controller.get();
		assertEquals("1 Channel One;2 Sport Two;3 Kids Three;4 Film Four;", rows(activity));
		// A successful login records its time in the static lastLoginTime, which the resume checks
		// below read.
		assertNotNull(RemotePotatoService.lastLoginTime);

		// A resume within 50 minutes of the login reuses the list; a later one logs in again.
		controller.pause().resume();
		// A resume just after login registers no ActivityListener task, so the channels are not
		// reloaded.
		assertFalse(activity.state.tasks.hasListenerOf(RemotePotatoClientActivity.ActivityListener.class));
		// 51 × 60,000 ms puts the last login just past the 50 minute limit, so the next resume
		// must log in again.
		Date stale = new Date(System.currentTimeMillis() - 51 * 60000L);
		RemotePotatoService.lastLoginTime = stale;
		controller.pause().resume();
		assertTrue(activity.state.tasks.hasListenerOf(RemotePotatoClientActivity.ActivityListener.class));
		waitForTasks(activity);
		assertTrue(RemotePotatoService.lastLoginTime.after(stale));

		// Refresh logs in again from scratch and reloads the list.
		RemotePotatoService.lastLoginTime = null;
		shadowOf(activity).clickMenuItem(R.id.Refresh);
		waitForTasks(activity);
		assertNotNull(RemotePotatoService.lastLoginTime);
		assertEquals(4, activity.state.channels.size());
	}

	@Test
	public void channelsLoadIntoTheScreenRecreatedDuringLogin()
	{
		settings(serverUrl(), USER, PASSWORD);
		ActivityController<RemotePotatoClientActivity> controller;
		// The server answers nothing until the launcher has been recreated.
		synchronized (server)
		{
			controller = Robolectric.buildActivity(RemotePotatoClientActivity.class).setup();
			// The licence is accepted in this launch before the activity is recreated.
			licenceDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			controller.recreate();
		}
		// The server answers once the lock is released, and the list must show in the recreated
		// activity.
		waitForTasks(controller.get());
		assertEquals("1 Channel One;2 Sport Two;3 Kids Three;4 Film Four;", rows(controller.get()));
	}

	@Test
	public void loginFailuresAreShown() throws Exception
	{
		int freePort;
		// Port 0 gets a free port from the system, and closing the socket leaves nothing listening
		// there, so the connection fails.
		ServerSocket socket = new ServerSocket(0);
		freePort = socket.getLocalPort();
		socket.close();
		settings("http://127.0.0.1:" + freePort + "/", USER, PASSWORD);
		RemotePotatoClientActivity activity = launch().get();
		assertEquals(activity.getString(R.string.CannotConnectToServer), errorText(activity));

		settings(serverUrl(), USER, "wrong");
		activity = launch().get();
		assertEquals(activity.getString(R.string.LoginFailed), errorText(activity));
		// A failed login leaves the list with no rows.
		assertEquals("", rows(activity));
	}

	@Test
	public void menuAndNavigationOpenScreens()
	{
		// No settings are stored, so no channels are loaded.
		RemotePotatoClientActivity activity = launch().get();
		// No channels yet: search from the menu is refused, the search key still opens it.
		shadowOf(activity).clickMenuItem(R.id.search);
		assertEquals(activity.getString(R.string.cannot_open_item), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The search key opens search even though the search menu item was refused.
		activity.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.preferences);
		assertEquals(PreferencesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// A pick while no channels are loaded loads them instead of opening the screen.
		settings(serverUrl(), USER, PASSWORD);
		// Picking navigation item 3 with no channels starts the channel load and opens no screen.
		activity.getSupportActionBar().setSelectedNavigationItem(3);
		waitForTasks(activity);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(4, activity.state.channels.size());

		shadowOf(activity).clickMenuItem(R.id.search);
		assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Navigation items 1 to 6 open these screens in this order; item 0 is home.
		Class[] screens = { PagedChannelViewActivity.class, GridGuideActivity.class, SearchActivity.class,
				RecordingsActivity.class, PreviousRecordingsActivity.class, PreferencesActivity.class };
		for (int i = 0; i < screens.length; i++)
		{
			new NavigationItemListener(activity).onNavigationItemSelected(i + 1, 0);
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}

		// The home entry returns home from another screen.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		new NavigationItemListener(search).onNavigationItemSelected(0, 0);
		assertEquals(RemotePotatoClientActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void channelsLoadWithAndWithoutCompression()
	{
		settings(serverUrl(), USER, PASSWORD);
		setBoolean("EnableCompression", false);
		RemotePotatoClientActivity plain = launch().get();
		assertEquals(4, plain.state.channels.size());

		// The service is reset before the second launch, which then loads its channels with
		// compression turned on.
		new RemotePotatoServiceFactory().createService(plain).reset();
		setBoolean("EnableCompression", true);
		RemotePotatoClientActivity zipped = launch().get();
		assertNotSame(plain, zipped);
		assertEquals("1 Channel One;2 Sport Two;3 Kids Three;4 Film Four;", rows(zipped));
	}
}
