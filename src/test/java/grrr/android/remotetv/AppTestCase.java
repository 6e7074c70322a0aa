package grrr.android.remotetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.internal.view.menu.MenuItemImpl;

import java.lang.reflect.Field;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.TvServer;

/**
 * Starts the stand-in server on a free port for each test and drives the app's own activities
 * against it, beginning at the launcher and its licence dialog.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase
{
	static final String USER = "viewer";
	static final String PASSWORD = "s3cret";

	protected TvServer server;

	@Before
	public void startServer() throws Exception
	{
		server = new TvServer(0, USER, PASSWORD).start();
		// The service's caches and token are static and outlive a test.
		new RemotePotatoServiceFactory().createService(RuntimeEnvironment.getApplication()).reset();
		RemotePotatoService.lastLoginTime = null;
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	protected String serverUrl()
	{
		return "http://127.0.0.1:" + server.port() + "/";
	}

	protected static void settings(String url, String user, String password)
	{
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("Url1", url).putString("Username1", user).putString("Password1", password).commit();
	}

	protected static void setBoolean(String key, boolean value)
	{
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(key, value).commit();
	}

	/**
	 * The licence dialog is an AlertDialog with an "Accept" button; progress dialogs may be shown
	 * after it.
	 */
	protected static AlertDialog licenceDialog()
	{
		for (Dialog dialog : ShadowDialog.getShownDialogs())
		{
			if (dialog instanceof AlertDialog && dialog.isShowing()
					&& ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE) != null
					&& "Accept".equals(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString()))
			{
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	/**
	 * Starts the launcher, accepts the licence through its dialog if it is asked, and waits until the login and
	 * the loads it starts are done.
	 */
	protected ActivityController<RemotePotatoClientActivity> launch()
	{
		ActivityController<RemotePotatoClientActivity> controller = Robolectric.buildActivity(RemotePotatoClientActivity.class).setup();
		// Shown until it is accepted, once a test.
		AlertDialog licence = licenceDialog();
		if (licence != null)
		{
			licence.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		waitForTasks(controller.get());
		return controller;
	}

	protected static void waitForTasks(final RemotePotatoClientActivity activity)
	{
		waitUntil(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return !activity.state.tasks.hasListenerOf(RemotePotatoClientActivity.ActivityListener.class);
			}
		});
	}

	/**
	 * Runs the main looper until the condition holds; background tasks run on their own threads.
	 */
	protected static void waitUntil(Callable<Boolean> condition)
	{
		long end = System.currentTimeMillis() + 15000;
		try
		{
			while (true)
			{
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call())
				{
					return;
				}
				if (System.currentTimeMillis() > end)
				{
					fail("condition not reached in time");
				}
				Thread.sleep(10);
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds the activity that the given one started last, from the intent it started it with.
	 */
	protected static <T extends Activity> ActivityController<T> openStarted(Activity from, Class<T> type)
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/**
	 * Taps the action-mode item with this title: the platform's item is invoked, and
	 * ActionBarSherlock hands it to the app's callback.
	 */
	protected static void chooseAction(ActionMode mode, String title)
	{
		Menu menu = mode.getMenu();
		for (int i = 0; i < menu.size(); i++)
		{
			MenuItem item = menu.getItem(i);
			if (title.equals(item.getTitle().toString()))
			{
				try
				{
					Field nativeItem = item.getClass().getDeclaredField("mNativeItem");
					nativeItem.setAccessible(true);
					((MenuItemImpl) nativeItem.get(item)).invoke();
				}
				catch (ReflectiveOperationException e)
				{
					throw new RuntimeException(e);
				}
				return;
			}
		}
		fail("no action " + title);
	}

	protected static String actionTitles(ActionMode mode)
	{
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < mode.getMenu().size(); i++)
		{
			titles.append(mode.getMenu().getItem(i).getTitle()).append(';');
		}
		return titles.toString();
	}
}
