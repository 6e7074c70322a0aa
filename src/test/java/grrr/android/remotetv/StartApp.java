/*
 * Starts the real launcher under Robolectric against the server named by the url, user and
 * password system properties, then prints what the main screen shows. It accepts the licence
 * dialog if one is up and lets the main looper run until the activity's tasks no longer hold an
 * ActivityListener. It then prints either the no-server text or one line per channel row.
 */
package grrr.android.remotetv;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app the way the host would: settings from -Durl, -Duser and -Dpassword, then the
 * launcher. Not one of the tests; see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void run() throws Exception
	{
		// With no properties set, it uses a local server on port 8080 with empty credentials.
		AppTestCase.settings(System.getProperty("url", "http://127.0.0.1:8080/"), System.getProperty("user", ""), System.getProperty("password", ""));
		RemotePotatoClientActivity activity = Robolectric.buildActivity(RemotePotatoClientActivity.class).setup().get();
		AlertDialog licence = AppTestCase.licenceDialog();
		if (licence != null)
		{
			System.out.println("Licence: " + activity.getString(R.string.eula) + " -> Accept");
			// The positive button accepts the licence so the launcher can go on to load channels.
			licence.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		// At most 500 rounds of idling and a 10 ms sleep, so the wait gives up after at least five
		// seconds even if a task never ends.
		for (int i = 0; i < 500 && activity.state.tasks.hasListenerOf(RemotePotatoClientActivity.ActivityListener.class); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		ListView list = (ListView) activity.findViewById(R.id.gridView1);
		if (list.getCount() == 0)
		{
			System.out.println("Main screen: " + ((TextView) activity.findViewById(R.id.noServerText)).getText());
		}
		for (int i = 0; i < list.getCount(); i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			// Prints each row's channel number beside the text of its textView1.
			System.out.println(((TextView) row.findViewById(R.id.channelNumber)).getText() + "  " + ((TextView) row.findViewById(R.id.textView1)).getText());
		}
	}
}
