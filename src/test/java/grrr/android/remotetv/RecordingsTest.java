/*
 * Checks the recordings screen reached through navigation item 4: a tab of scheduled recordings
 * and a tab of series requests. record schedules programmes through the app's own service so the
 * screen has something to list, and the same service later confirms the server state after a reset
 * and a fresh login. The first test cancels one scheduled recording and swaps the tabs. The second
 * cancels series requests by selection, once while the screen lives and once while the screen is
 * destroyed mid-request.
 */
package grrr.android.remotetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import grrr.android.remotetv.model.Programme;
import grrr.android.remotetv.model.RecordingRequest;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class RecordingsTest extends AppTestCase
{
	private ActivityController<RecordingsActivity> openRecordings(RemotePotatoClientActivity launcher)
	{
		new NavigationItemListener(launcher).onNavigationItemSelected(4, 0);
		// Navigation item 4 starts RecordingsActivity, whose controller is returned so a test can
		// drive its lifecycle.
		return openStarted(launcher, RecordingsActivity.class);
	}

	/**
	 * Schedules, through the app's service, the first programme of the search with this title.
	 */
	private static Programme record(RemotePotatoService service, String title, boolean series) throws Exception
	{
		// Takes the first search result for the title and asserts the server accepted the one-time
		// or series request.
		Programme programme = (Programme) service.searchProgrammes(title).get(0);
		assertTrue((series ? service.recordSeries(programme.ProgrammeId) : service.recordOneTime(programme.ProgrammeId)).success);
		return programme;
	}

	@Test
	public void listsAndCancelsScheduledRecordings() throws Exception
	{
		settings(serverUrl(), USER, PASSWORD);
		RemotePotatoClientActivity launcher = launch().get();
		RemotePotatoService service = new RemotePotatoServiceFactory().createService(launcher);
		Programme movie = record(service, "The Long Road", false);
		record(service, "Film Review", false);

		RecordingsActivity screen = openRecordings(launcher).get();
		final RecordingsFragment fragment = (RecordingsFragment) screen.getSupportFragmentManager().findFragmentByTag("Programmes");
		waitUntil(new Callable<Boolean>()
		{
			public Boolean call()
			{
				// Both the action mode callback and the two scheduled recordings must be ready
				// before the list is used.
				return fragment.actionModeCallback != null && fragment.displayedRecordings.size() == 2;
			}
		});
		List shown = fragment.displayedRecordings;
		// The scheduled recordings are listed by start time.
		assertFalse(((Programme) shown.get(1)).startTime.before(((Programme) shown.get(0)).startTime));
		int position = shown.indexOf(movie);
		View row = fragment.listView.getAdapter().getView(position, null, fragment.listView);
		assertEquals("Film Four", ((TextView) row.findViewById(R.id.channelName)).getText().toString());

		fragment.listView.performItemClick(row, position, 0);
		// A plain click opens the programme's details with the Programme as the extra.
		assertEquals(movie.ProgrammeId, ((Programme) shadowOf(screen).getNextStartedActivity().getSerializableExtra("ProgrammeId")).ProgrammeId);
		fragment.listView.getOnItemLongClickListener().onItemLongClick(fragment.listView, row, position, 0);
		assertEquals("Details;Cancel;", actionTitles(fragment.actionModeCallback.actionMode));
		chooseAction(fragment.actionModeCallback.actionMode, "Cancel");
		final RemotePotatoService check = service;
		final Programme cancelled = movie;
		waitUntil(new Callable<Boolean>()
		{
			public Boolean call()
			{
				// Polls the server through the service until the cancelled programme is gone from
				// its recordings.
				return !check.getRecordings().contains(cancelled);
			}
		});
		service.reset();
		service.login();
		// After a fresh login only the other recording, Film Review, is left.
		assertEquals(1, service.getRecordings().size());
		assertFalse(service.getRecordings().contains(movie));

		// The tabs swap the two fragments.
		screen.getSupportActionBar().selectTab(screen.getSupportActionBar().getTabAt(1));
		// Idling the main looper lets the tab's fragment transaction run before the fragments are
		// checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(screen.getSupportFragmentManager().findFragmentByTag("Programmes").isDetached());
		assertFalse(screen.getSupportFragmentManager().findFragmentByTag("Series").isDetached());
	}

	@Test
	public void cancelsSelectedSeriesRequests() throws Exception
	{
		settings(serverUrl(), USER, PASSWORD);
		RemotePotatoClientActivity launcher = launch().get();
		RemotePotatoService service = new RemotePotatoServiceFactory().createService(launcher);
		// All on one channel, so that none conflicts with another.
		record(service, "Garden Hour", true);
		record(service, "City Detectives", true);
		record(service, "The News", false);

		ActivityController<RecordingsActivity> controller = openRecordings(launcher);
		RecordingsActivity screen = controller.get();
		screen.getSupportActionBar().selectTab(screen.getSupportActionBar().getTabAt(1));
		final SeriesListFragment fragment = (SeriesListFragment) screen.getSupportFragmentManager().findFragmentByTag("Series");
		waitUntil(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return fragment.requests.size() == 2;
			}
		});
		ListView list = fragment.seriesList;
		// The series list is in title order, each title followed by its channel in brackets.
		assertEquals("City Detectives [Channel One]", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text1)).getText().toString());
		assertEquals("Garden Hour [Channel One]", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.text1)).getText().toString());

		// A click on a series selects it for the action mode rather than opening it.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		assertEquals(1, fragment.selectedRequests.size());
		assertEquals("Garden Hour", fragment.selectedRequests.get(0).Title);
		chooseAction(fragment.actionMode, "Cancel Series");
		waitUntil(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return fragment.requests.size() == 1;
			}
		});
		assertEquals("City Detectives", fragment.requests.get(0).getRequest().Title);
		// The action mode is ended once the cancellation completes.
		assertNull(fragment.actionMode);
		service.reset();
		service.login();
		List requests = service.getRecordingRequests();
		// Two requests remain after the cancel: City Detectives and the one-time The News.
		assertEquals(2, requests.size());
		for (Iterator iterator = requests.iterator(); iterator.hasNext();)
		{
			assertFalse("Garden Hour".equals(((RecordingRequest) iterator.next()).Title));
		}

		// A cancellation that ends after the screen is gone, as on rotation, still goes through.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		synchronized (server)
		{
			chooseAction(fragment.actionMode, "Cancel Series");
			controller.pause().stop().destroy();
		}
		// An empty task submitted to the serial executor finishes only after tasks queued there
		// before it, so getting its result waits out any such background work.
		FutureTask<Void> cancelled = new FutureTask<Void>(new Runnable()
		{
			public void run()
			{
			}
		}, null);
		AsyncTask.SERIAL_EXECUTOR.execute(cancelled);
		cancelled.get();
		// Idling the main looper runs any completion work posted back to it.
		shadowOf(Looper.getMainLooper()).idle();
		// Only the one-time request for The News remains, so the second series was cancelled even
		// though its screen was gone.
		assertEquals(1, service.getRecordingRequests().size());
	}
}
