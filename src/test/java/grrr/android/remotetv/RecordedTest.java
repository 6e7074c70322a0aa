/*
 * Opens the previous-recordings screen through navigation item 5 and checks its sorted list, the
 * stream played from it, and the error for a file the server does not hold. A click on a recording
 * makes the server open a live stream at a quality picked by BitrateMapper for the screen's width,
 * and the screen starts a player for it with PLAY_REQUEST. Returning a result for that request
 * stops the stream, which status polls for as a 404. The helper status opens a fresh connection on
 * each call.
 */
package grrr.android.remotetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import grrr.android.remotetv.bitrate.BitrateMapper;
import grrr.android.remotetv.model.Programme;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class RecordedTest extends AppTestCase
{
	private static int status(String url) throws Exception
	{
		return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
	}

	@Test
	public void listsRecordingsAndStreamsThem() throws Exception
	{
		settings(serverUrl(), USER, PASSWORD);
		RemotePotatoClientActivity launcher = launch().get();
		new NavigationItemListener(launcher).onNavigationItemSelected(5, 0);
		final PreviousRecordingsActivity screen = openStarted(launcher, PreviousRecordingsActivity.class).get();
		waitUntil(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return !screen.programmes.isEmpty();
			}
		});
		// The server holds eight recordings, listed by name in ascending order; equal names pass.
		assertEquals(8, screen.programmes.size());
		for (int i = 1; i < screen.programmes.size(); i++)
		{
			assertTrue(((Programme) screen.programmes.get(i - 1)).Name.compareTo(((Programme) screen.programmes.get(i)).Name) <= 0);
		}
		final ListView list = (ListView) screen.findViewById(R.id.programmeslist);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Sport Two", ((TextView) row.findViewById(R.id.channelName)).getText().toString());

		// The stream the server opened, at the quality for this screen's width, goes to a player.
		list.performItemClick(row, 0, 0);
		final ShadowActivity shadow = shadowOf(screen);
		// A one-element array lets the anonymous Callable store the started intent for use after
		// the wait.
		final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		waitUntil(new Callable<Boolean>()
		{
			public Boolean call()
			{
				// Starts recorded before this one, such as this screen's own, are passed over.
				started[0] = shadow.getNextStartedActivityForResult();
				return started[0] != null && Intent.ACTION_VIEW.equals(started[0].intent.getAction());
			}
		});
		ShadowActivity.IntentForResult player = started[0];
		// The player is started for a result with PLAY_REQUEST, whose result later makes the
		// screen stop the stream.
		assertEquals(PreviousRecordingsActivity.PLAY_REQUEST, player.requestCode);
		String stream = player.intent.getData().toString();
		assertTrue(stream, stream.startsWith(serverUrl() + "httplivestream/"));
		InputStream playlist = new URL(stream).openStream();
		// The quality is worked out for the screen's width in pixels and must appear in the
		// playlist as a line "# quality N".
		int quality = new BitrateMapper().bitrateForWidth(screen.getResources().getDisplayMetrics().widthPixels);
		assertTrue(new String(playlist.readAllBytes(), "UTF-8").contains("# quality " + quality + "\n"));

		// When the player returns, the stream is stopped on the server.
		shadow.receiveResult(player.intent, Activity.RESULT_OK, null);
		final String url = stream;
		waitUntil(new Callable<Boolean>()
		{
			public Boolean call() throws Exception
			{
				return status(url) == 404;
			}
		});

		// A file the server does not hold gives its error text.
		Programme missing = new Programme();
		missing.ProgrammeId = "1";
		missing.Filename = "/srv/recordedtv/gone.wtv";
		screen.programmes.add(missing);
		list.performItemClick(row, screen.programmes.size() - 1, 0);
		waitUntil(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		// The toast shows the app's prefix followed by the server's own error text.
		assertEquals("Could not play recording: The file /srv/recordedtv/gone.wtv is not a recording on this server", ShadowToast.getTextOfLatestToast());
	}
}
