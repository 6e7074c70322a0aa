/*
 * Exercises the paged channel guide and the programme details screen against the test server.
 * openChannel taps a channel on the launcher, follows it into PagedChannelViewActivity and returns
 * that position's page once it has loaded. row and longPress drive the page's list through its
 * adapter and listeners without layout, and indexOf finds a programme by its name. The tests cover
 * paging to the end of the guide, the Details, Record, Cancel and Record Series actions, and the
 * details screen with its other-showings tab. Within a test, server state builds up, so a
 * recording made earlier changes the action titles offered later.
 */
package grrr.android.remotetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import grrr.android.remotetv.model.Programme;
import grrr.android.remotetv.model.RecordedProgramme;

import java.net.HttpURLConnection;
import java.net.URL;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GuideTest extends AppTestCase
{
	/**
	 * Taps the channel on the main screen and returns the page the pager opens at, once it has
	 * loaded its first day, or, when paged is set, once it has paged to the end of the guide.
	 */
	private ChannelProgrammesFragment openChannel(int position, final boolean paged)
	{
		// The settings are written before launch so the launcher logs in with them.
		settings(serverUrl(), USER, PASSWORD);
		RemotePotatoClientActivity launcher = launch().get();
		ListView channels = (ListView) launcher.findViewById(R.id.gridView1);
		// The same position selects the list row and is expected as the pager's current page.
		channels.performItemClick(channels.getAdapter().getView(position, null, channels), position, 0);
		PagedChannelViewActivity pager = openStarted(launcher, PagedChannelViewActivity.class).get();
		assertEquals(position, pager.pager.getCurrentItem());
		// Asks the pager's adapter for the page at that position, which is then polled until its
		// loading is done.
		final ChannelProgrammesFragment page = (ChannelProgrammesFragment) pager.pager.getAdapter().instantiateItem(pager.pager, position);
		waitUntil(new Callable<Boolean>()
		{
			public Boolean call()
			{
				// Returns true once at least one programme is loaded and, for a paged open, once
				// the end of the guide has also been reached.
				return !page.programmes.isEmpty() && (!paged || page.endReached);
			}
		});
		return page;
	}

	private static View row(ChannelProgrammesFragment page, int position)
	{
		// A null convertView makes the adapter build a fresh row each call, so the row always
		// reflects the programme's current flags; the record wait below depends on this.
		return page.programmesList.getAdapter().getView(position, null, page.programmesList);
	}

	private static void longPress(ChannelProgrammesFragment page, int position)
	{
		// The long-click listener is called directly with a row built by the adapter and an id of
		// 0.
		page.programmesList.getOnItemLongClickListener().onItemLongClick(page.programmesList, row(page, position), position, 0);
	}

	/**
	 * Returns the index of the first programme whose Name matches, or -1 when none does; callers
	 * pass the result straight to get, which then throws.
	 */
	private static int indexOf(List programmes, String title)
	{
		for (int i = 0; i < programmes.size(); i++)
		{
			if (((Programme) programmes.get(i)).Name.equals(title))
			{
				return i;
			}
		}
		return -1;
	}

	@Test
	public void pagedGuideListsADayAndPagesToTheEnd()
	{
		final ChannelProgrammesFragment page = openChannel(1, false);
		Date now = new Date();
		Programme first = page.programmes.get(0);
		assertEquals(102, first.Channel.ChannelId);
		// The first programme starts no earlier than a minute before the load finished, so a
		// programme that began well before now is not at the head of the list.
		assertFalse(first.startTime.before(new Date(now.getTime() - 60000)));
		View row = row(page, 0);
		assertEquals(first.Name, ((TextView) row.findViewById(R.id.Title)).getText().toString());
		// The quality column reads "HD" only for HD programmes and is empty otherwise.
		assertEquals(first.IsHd ? "HD" : "", ((TextView) row.findViewById(R.id.quality)).getText().toString());
		assertEquals(first.ProgrammeType, ((TextView) row.findViewById(R.id.Type)).getText().toString());
		// Nothing is recorded yet, so the record marker is hidden.
		assertEquals(View.GONE, row.findViewById(R.id.recordState).getVisibility());

		// The list asks for the next 24 hours as it reaches its end, until a load comes back empty.
		waitUntil(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return page.endReached;
			}
		});
		Programme last = page.programmes.get(page.programmes.size() - 1);
		// 24 × 3,600,000 ms is one day, so the last programme lying beyond it shows at least one
		// more day was loaded after the first.
		assertTrue(last.startTime.getTime() - now.getTime() > 24 * 3600000L);
		assertEquals(0, page.programmesList.getFooterViewsCount());
		// With no footer left, the list count equals the loaded programmes exactly.
		assertEquals(page.programmes.size(), page.programmesList.getCount());

		shadowOf(page.getActivity()).clickMenuItem(android.R.id.home);
		// The home item leads back to the launcher.
		assertEquals(RemotePotatoClientActivity.class.getName(), shadowOf(page.getActivity()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void recordsAndCancelsFromTheList() throws Exception
	{
		// The whole guide is loaded first so that indexOf can find programmes anywhere in it.
		final ChannelProgrammesFragment page = openChannel(1, true);
		final int index = indexOf(page.programmes, "Tennis Live");
		final Programme tennis = page.programmes.get(index);
		longPress(page, index);
		// Action titles are compared as one string, each title followed by a semicolon.
		assertEquals("Details;Record;", actionTitles(page.actionModeCallback.actionMode));
		chooseAction(page.actionModeCallback.actionMode, "Details");
		// Details starts a screen that carries the whole Programme as a serializable extra named
		// "ProgrammeId".
		assertEquals(tennis.ProgrammeId, ((Programme) shadowOf(page.getActivity()).getNextStartedActivity().getSerializableExtra("ProgrammeId")).ProgrammeId);
		// A fresh long press opens a new action mode before each action is chosen.
		longPress(page, index);
		chooseAction(page.actionModeCallback.actionMode, "Record");
		waitUntil(new Callable<Boolean>()
		{
			public Boolean call()
			{
				// The row is rebuilt on every poll, so the marker's visibility reflects the
				// programme's current state.
				return row(page, index).findViewById(R.id.recordState).getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(tennis.IsRecorded);

		// Removed on the server behind the app's back: the cancel is refused and says why.
		longPress(page, index);
		assertEquals("Details;Cancel;", actionTitles(page.actionModeCallback.actionMode));
		RemotePotatoService service = new RemotePotatoServiceFactory().createService(page.getActivity());
		// The Tennis Live recording is the only one made so far in this test, so it is taken from
		// the head of the list.
		RecordedProgramme recorded = (RecordedProgramme) service.getRecordings().get(0);
		// The service's static session token is read by reflection (hence get(null)) so the test
		// can call the server's cancel URL with the same session.
		Field token = RemotePotatoService.class.getDeclaredField("token");
		token.setAccessible(true);
		HttpURLConnection cancel = (HttpURLConnection) new URL(serverUrl() + "xml/cancelrecording/" + recorded.RecordingId + "?token=" + token.get(null)).openConnection();
		// A 200 confirms the server has dropped the recording while the app still shows it as
		// recorded.
		assertEquals(200, cancel.getResponseCode());
		chooseAction(page.actionModeCallback.actionMode, "Cancel");
		waitUntil(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("Could not cancel recording(s) : The cancellation failed", ShadowToast.getTextOfLatestToast());

		// A programme on another channel at the same time conflicts with one on this channel.
		service.reset();
		service.login();
		final int football = indexOf(page.programmes, "Football Tonight");
		Programme footballProgramme = page.programmes.get(football);
		// Gathers channel 101's programmes within Football Tonight's slot plus those in the two
		// hours (7,200,000 ms) before it, so one already running at kick-off is found too.
		List others = service.getGuide(101, footballProgramme.startTime, footballProgramme.endTime);
		others.addAll(service.getGuide(101, new Date(footballProgramme.startTime.getTime() - 7200000L), footballProgramme.startTime));
		for (Iterator iterator = others.iterator(); iterator.hasNext();)
		{
			Programme other = (Programme) iterator.next();
			// Records the first of these still running when Football Tonight starts: with kick-off
			// at 20:00, a 19:00–20:30 showing ends after 20:00 and is recorded, while an
			// 18:00–19:00 one is skipped.
			if (other.endTime.after(footballProgramme.startTime))
			{
				assertTrue(service.recordOneTime(other.ProgrammeId).success);
				break;
			}
		}
		longPress(page, football);
		assertEquals("Details;Record;Record Series;", actionTitles(page.actionModeCallback.actionMode));
		chooseAction(page.actionModeCallback.actionMode, "Record");
		waitUntil(new Callable<Boolean>()
		{
			public Boolean call()
			{
				// The cancel toast from earlier is still the latest until this one replaces it, so
				// the wait checks for "conflicts" and not merely for any toast.
				return ShadowToast.getTextOfLatestToast().contains("conflicts");
			}
		});
		// A refused recording leaves the programme unmarked.
		assertFalse(page.programmes.get(football).IsRecorded);

		// Record Series marks every showing of the series in the list, later ones included.
		final int desk = indexOf(page.programmes, "Sports Desk");
		longPress(page, desk);
		chooseAction(page.actionModeCallback.actionMode, "Record Series");
		waitUntil(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return page.programmes.get(desk).IsRecordedAsSeries;
			}
		});
		int marked = 0;
		for (Programme programme : page.programmes)
		{
			// Each programme's series flag must equal whether it is named Sports Desk, so no other
			// programme is marked and no showing of the series is missed.
			assertEquals(programme.Name.equals("Sports Desk"), programme.IsRecordedAsSeries);
			marked += programme.IsRecordedAsSeries ? 1 : 0;
		}
		// More than one marked showing shows that later showings were marked too.
		assertTrue(marked > 1);
		assertEquals(View.VISIBLE, row(page, desk).findViewById(R.id.seriesState).getVisibility());
	}

	@Test
	public void detailsShowTheProgrammeAndItsOtherShowings()
	{
		ChannelProgrammesFragment page = openChannel(0, true);
		int index = indexOf(page.programmes, "City Detectives");
		page.programmesList.performItemClick(row(page, index), index, 0);
		final ProgrammeViewActivity details = openStarted(page.getActivity(), ProgrammeViewActivity.class).get();
		waitUntil(new Callable<Boolean>()
		{
			public Boolean call()
			{
				// Waits for both the other showings and a thumbnail image, since they arrive
				// separately after the screen opens.
				return !details.otherShowings.isEmpty() && details.findViewById(R.id.thumbnail).getVisibility() == View.VISIBLE
						&& ((ImageView) details.findViewById(R.id.thumbnail)).getDrawable() != null;
			}
		});
		Programme programme = page.programmes.get(index);
		assertEquals("City Detectives", ((TextView) details.findViewById(R.id.programmeName)).getText().toString());
		assertEquals(programme.SubTitle, ((TextView) details.findViewById(R.id.programmeTitle)).getText().toString());
		assertEquals("A case on the night line.", ((TextView) details.findViewById(R.id.programmeDescription)).getText().toString());
		// The cast list has each name followed by a comma, the last one included.
		assertEquals("Sam Cole,Eve Lind,Max Ward,", ((TextView) details.findViewById(R.id.cast)).getText().toString());
		// The rating bar shows half the programme's rating, so a rating of 8 shows as 4, within
		// 0.01.
		assertEquals(programme.Rating / 2f, ((RatingBar) details.findViewById(R.id.rating)).getRating(), 0.01);
		String date = ((TextView) details.findViewById(R.id.programmeDate)).getText().toString();
		// The regex expects a word, a space, then a start and end time, which matches text such as
		// "Fri 20:00 - 21:00".
		assertTrue(date, date.matches("\\S+ \\d\\d:\\d\\d - \\d\\d:\\d\\d"));

		// The other tab lists the other showings by date, with their channel.
		details.getSupportActionBar().selectTab(details.getSupportActionBar().getTabAt(1));
		assertEquals(View.VISIBLE, details.otherShowingsList.getVisibility());
		assertEquals(View.GONE, details.detailsView.getVisibility());
		for (int i = 1; i < details.otherShowings.size(); i++)
		{
			// Each showing starts no earlier than the one before it; equal start times pass.
			assertFalse(((Programme) details.otherShowings.get(i)).startTime.before(((Programme) details.otherShowings.get(i - 1)).startTime));
		}
		View showing = details.otherShowingsList.getAdapter().getView(0, null, details.otherShowingsList);
		assertEquals("Channel One", ((TextView) showing.findViewById(R.id.channelName)).getText().toString());
		details.otherShowingsList.getOnItemLongClickListener().onItemLongClick(details.otherShowingsList, showing, 0, 0);
		// A long press on a showing opens an action mode owned by showingsController.
		assertNotNull(details.showingsController.actionMode);
		details.otherShowingsList.performItemClick(showing, 0, 0);
		Intent next = shadowOf(details).getNextStartedActivity();
		// A plain click opens that showing's details, with the same Programme extra as the guide
		// uses.
		assertEquals(((Programme) details.otherShowings.get(0)).ProgrammeId, ((Programme) next.getSerializableExtra("ProgrammeId")).ProgrammeId);

		shadowOf(details).clickMenuItem(android.R.id.home);
		assertEquals(RemotePotatoClientActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

		// Without images, and for a programme with no episode title, both views are hidden.
		setBoolean("LoadImages", false);
		int news = indexOf(page.programmes, "The News");
		page.programmesList.performItemClick(row(page, news), news, 0);
		final ProgrammeViewActivity bare = openStarted(page.getActivity(), ProgrammeViewActivity.class).get();
		waitUntil(new Callable<Boolean>()
		{
			public Boolean call()
			{
				// A non-empty description is taken as the sign that the details have loaded before
				// visibility is checked.
				return ((TextView) bare.findViewById(R.id.programmeDescription)).getText().length() > 0;
			}
		});
		assertEquals(View.GONE, bare.findViewById(R.id.programmeTitle).getVisibility());
		assertEquals(View.GONE, bare.findViewById(R.id.thumbnail).getVisibility());
	}
}
