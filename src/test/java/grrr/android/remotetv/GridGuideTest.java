/*
 * Drives the launcher to the grid guide through navigation item 2 and waits for one row per
 * channel. It checks a channel row's label and the width of a cell from its programme's length.
 * Then it taps cells and checks that only the tapped one is highlighted, with the selection and
 * its action mode held in grid.callback. Choosing Record must mark the programme recorded on the
 * server, and a later tap on that cell offers Cancel in place of Record.
 */
package grrr.android.remotetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import grrr.android.remotetv.model.Programme;

import java.util.concurrent.Callable;

import org.junit.Test;

public class GridGuideTest extends AppTestCase
{
	/**
	 * The cast assumes every cell's background is a ColorDrawable; any other drawable makes this
	 * throw ClassCastException rather than fail an assertion.
	 */
	private static int colour(View view)
	{
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	@Test
	public void gridShowsChannelsAndRecordsATappedCell()
	{
		settings(serverUrl(), USER, PASSWORD);
		RemotePotatoClientActivity launcher = launch().get();
		new NavigationItemListener(launcher).onNavigationItemSelected(2, 0);
		final GridGuideActivity grid = openStarted(launcher, GridGuideActivity.class).get();
		final LinearLayout rows = (LinearLayout) grid.findViewById(R.id.guideRows);
		waitUntil(new Callable<Boolean>()
		{
			public Boolean call()
			{
				// Four rows match the four channels the test server lists, so index 1 is the
				// second channel.
				return rows.getChildCount() == 4;
			}
		});
		LinearLayout sport = (LinearLayout) rows.getChildAt(1);
		assertEquals("Sport Two", ((TextView) sport.getChildAt(0)).getText().toString());
		// Child 0 is the channel label, so a second programme cell at index 2 needs more than two
		// children.
		assertTrue(sport.getChildCount() > 2);
		// A cell after the first lies whole in the window, four dp a minute wide.
		TextView second = (TextView) sport.getChildAt(2);
		// Drops the first six characters of the cell text, so what is left compares with programme
		// names here and with callback.programme.Name below.
		String title = second.getText().toString().substring(6);
		int minutes = title.equals("Tennis Live") ? 120 : title.equals("Sports Desk") ? 30 : 60;
		// Worked example: a Sports Desk cell is 30 × 4 = 120 dp, which at a density of 1.5 gives a
		// minimum width of 180 px; the int cast truncates any fraction.
		assertEquals((int) (minutes * 4 * grid.getResources().getDisplayMetrics().density), second.getMinWidth());

		int normal = grid.getResources().getColor(R.color.guideBackground);
		int highlighted = grid.getResources().getColor(R.color.abs__holo_blue_light);
		View first = sport.getChildAt(1);
		first.performClick();
		assertEquals(highlighted, colour(first));
		second.performClick();
		// The first cell returns to the normal colour once another is tapped, so at most one cell
		// is highlighted at a time.
		assertEquals(normal, colour(first));
		assertEquals(highlighted, colour(second));
		assertEquals(title, grid.callback.programme.Name);
		assertTrue(actionTitles(grid.callback.actionMode).startsWith("Details;Record;"));

		// The programme is kept in a final local because the condition below polls its flag, while
		// callback.programme is replaced on the next tap.
		final Programme chosen = grid.callback.programme;
		chooseAction(grid.callback.actionMode, "Record");
		waitUntil(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return chosen.IsRecorded;
			}
		});
		// Expects the chosen programme as the first entry of the server's recordings.
		assertEquals(chosen, new RemotePotatoServiceFactory().createService(grid).getRecordings().get(0));
		second.performClick();
		assertTrue(actionTitles(grid.callback.actionMode).startsWith("Details;Cancel;"));
	}
}
