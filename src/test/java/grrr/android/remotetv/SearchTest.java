/*
 * Drives the search screen through helpers it inherits. It stores settings, launches the main
 * activity, opens SearchActivity from the menu, types a query and waits until search.results
 * changes, because results arrive after the tap returns. One test covers a single search per
 * double tap, result order, row content, tap and long-press actions and the empty view. The other
 * recreates the activity while searches are running or ending and checks that results, the search
 * controller and failures reach the newest instance.
 */
package grrr.android.remotetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import grrr.android.remotetv.model.Programme;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SearchTest extends AppTestCase
{
	private static EditText box(SearchActivity search)
	{
		return (EditText) search.findViewById(R.id.searchTextBox);
	}

	/**
	 * Waits until the current instance holds at least one result, since filling happens after the
	 * search is started.
	 */
	private static void waitForResults(final SearchActivity search)
	{
		waitUntil(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return !search.results.isEmpty();
			}
		});
	}

	@Test
	public void searchesAndOpensResults()
	{
		settings(serverUrl(), USER, PASSWORD);
		RemotePotatoClientActivity launcher = launch().get();
		shadowOf(launcher).clickMenuItem(R.id.search);
		final SearchActivity search = openStarted(launcher, SearchActivity.class).get();

		// Two taps while a search runs start one search.
		box(search).setText("ROBOT build");
		// Only dialogs shown after this count are attributed to the two taps.
		int dialogs = ShadowDialog.getShownDialogs().size();
		search.findViewById(R.id.searchButtonImage).performClick();
		search.findViewById(R.id.searchButtonImage).performClick();
		// An identity set counts each dialog object once, so one progress dialog shown twice still
		// counts as one search.
		Set progress = Collections.newSetFromMap(new IdentityHashMap());
		progress.addAll(ShadowDialog.getShownDialogs().subList(dialogs, ShadowDialog.getShownDialogs().size()));
		assertEquals(1, progress.size());
		waitForResults(search);
		for (int i = 0; i < search.results.size(); i++)
		{
			Programme programme = (Programme) search.results.get(i);
			assertEquals("Robot Pals", programme.Name);
			// Start times must never decrease from one result to the next, which is what i == 0
			// skips for the first row.
			assertTrue(i == 0 || !programme.startTime.before(((Programme) search.results.get(i - 1)).startTime));
		}
		ListView list = (ListView) search.findViewById(R.id.searchResults);
		View row = list.getAdapter().getView(0, null, list);
		// The first row's channel text is checked against the expected channel name.
		assertEquals("Kids Three", ((TextView) row.findViewById(R.id.channelName)).getText().toString());

		list.performItemClick(row, 0, 0);
		// The started activity's ProgrammeId extra must hold the tapped programme. It is compared
		// by its id field.
		assertEquals(((Programme) search.results.get(0)).ProgrammeId,
				((Programme) shadowOf(search).getNextStartedActivity().getSerializableExtra("ProgrammeId")).ProgrammeId);
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		// The long-press action mode must offer exactly these three titles in this order, joined
		// as the expected string shows.
		assertEquals("Details;Record;Record Series;", actionTitles(search.searchController.actionMode));

		// The keyboard's action searches too; no match shows the empty view.
		box(search).setText("nothing like this");
		// The keyboard's search action is fired directly on the box without touching the button.
		box(search).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitUntil(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return search.results.isEmpty();
			}
		});
		// After an empty answer the empty view is shown.
		assertEquals(View.VISIBLE, search.findViewById(R.id.empty).getVisibility());
	}

	@Test
	public void resultsSurviveRecreation() throws Exception
	{
		settings(serverUrl(), USER, PASSWORD);
		RemotePotatoClientActivity launcher = launch().get();
		shadowOf(launcher).clickMenuItem(R.id.search);
		ActivityController<SearchActivity> controller = openStarted(launcher, SearchActivity.class);
		box(controller.get()).setText("harbour");
		controller.get().findViewById(R.id.searchButtonImage).performClick();
		// The search ends off screen while the activity is being recreated.
		Thread.sleep(1500);
		// Recreate drops the instance that started the search, so the results must reach the one
		// controller.get() now returns.
		controller.recreate();
		SearchActivity recreated = controller.get();
		waitForResults(recreated);
		assertEquals("Night Harbour", ((Programme) recreated.results.get(0)).Name);

		controller.recreate();
		// This runs straight after recreate with no search running, so the earlier results must
		// come back without a new request.
		assertFalse(controller.get().results.isEmpty());
		assertNotNull(controller.get().searchController);

		// A new search that runs while those results are recreated delivers to the new screen.
		box(controller.get()).setText("ROBOT");
		// The server's request handler takes this same lock before answering. Holding it keeps the
		// reply back until recreate has finished, so the reply can only reach the new instance.
		synchronized (server)
		{
			controller.get().findViewById(R.id.searchButtonImage).performClick();
			controller.recreate();
		}
		final SearchActivity again = controller.get();
		waitUntil(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return "Robot Pals".equals(((Programme) again.results.get(0)).Name);
			}
		});

		// A search that fails and ends while the screen is recreated leaves it empty.
		server.stop();
		again.findViewById(R.id.searchButtonImage).performClick();
		Thread.sleep(1500);
		controller.recreate();
		final SearchActivity failed = controller.get();
		waitUntil(new Callable<Boolean>()
		{
			public Boolean call()
			{
				// The failed search must leave the new instance empty rather than showing the
				// previous Robot Pals results.
				return failed.results.isEmpty();
			}
		});
	}
}
