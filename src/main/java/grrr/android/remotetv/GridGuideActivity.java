/*
 * Shows a grid of programmes for the channels, starting at the top of the current hour. onCreate
 * sets windowStart and then starts GuideLoadTask. The task fetches the channel list and each
 * channel's guide off the UI thread and returns one GuideHolder per channel. onPostExecute passes
 * each holder to addRow on the UI thread, which builds the channel's row of cells. windowStart is
 * read by both the task and addRow, so it must be set before the task is executed.
 */
package grrr.android.remotetv;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

import grrr.android.remotetv.model.Channel;
import grrr.android.remotetv.model.Programme;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Grid guide: one row per channel, one cell per programme of the next few hours, each cell as wide
 * as the part of the programme that falls in the window.
 */
public class GridGuideActivity extends SherlockFragmentActivity
{
	/**
	 * Hours shown from the start of the current hour.
	 */
	private static final int HOURS = 4;
	/**
	 * Cell width scale: one hour is 240dp, multiplied in addRow by the screen density to get
	 * pixels.
	 */
	private static final int DP_PER_MINUTE = 4;

	/**
	 * The highlighted cell; GuideCellClickListener restores its colour when another is tapped.
	 */
	View selectedView;
	ProgrammeActionModeCallback callback;
	private RemotePotatoService service;
	private LinearLayout guideRows;
	/**
	 * Top of the hour when the screen opened, for example 14:37:12 becomes 14:00:00.000. It is
	 * both the left edge of the grid and the cut-off for dropping programmes that have already
	 * ended.
	 */
	private Date windowStart;

	/**
	 * One row of the grid: a channel and its programmes.
	 */
	static class GuideHolder
	{
		final GridGuideActivity activity;
		final Channel channel;
		/**
		 * Raw list of Programme, in the order the guide returned them, holding only those that end
		 * after windowStart.
		 */
		final List programmes;

		GuideHolder(GridGuideActivity activity, Channel channel, List programmes)
		{
			this.activity = activity;
			this.channel = channel;
			this.programmes = programmes;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.gridguide);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Guide");

		service = new RemotePotatoServiceFactory().createService(this);
		callback = new ProgrammeActionModeCallback(service, this);
		guideRows = (LinearLayout) findViewById(R.id.guideRows);

		Calendar start = Calendar.getInstance();
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		windowStart = start.getTime();

		// The task ignores its parameters; the empty array only satisfies the varargs signature.
		new GuideLoadTask().execute(new String[0]);
	}

	private class GuideLoadTask extends AsyncTask<String, Void, List>
	{
		public GuideLoadTask()
		{
			// Built on the UI thread, so the spinner can be shown here.
			setSupportProgressBarIndeterminateVisibility(true);
		}

		/**
		 * The guide returns programmes that start in the requested window, so it starts a few hours
		 * early to catch those already on; programmes over before the window are dropped.
		 */
		@Override
		protected List doInBackground(String... params)
		{
			List holders = new ArrayList();
			Calendar from = Calendar.getInstance();
			from.setTime(windowStart);
			// With windowStart at 14:00 and HOURS at 4, the query runs from 10:00 to 18:00.
			from.add(Calendar.HOUR_OF_DAY, -HOURS);
			Calendar to = Calendar.getInstance();
			to.setTime(windowStart);
			to.add(Calendar.HOUR_OF_DAY, HOURS);
			try
			{
				for (Iterator iterator = service.getChannels().iterator(); iterator.hasNext();)
				{
					Channel channel = (Channel) iterator.next();
					List programmes = new ArrayList();
					for (Iterator progs = service.getGuide(channel.ChannelId, from.getTime(), to.getTime()).iterator(); progs.hasNext();)
					{
						Programme programme = (Programme) progs.next();
						// The comparison is strict, so a programme ending exactly at windowStart
						// is dropped.
						if (programme.endTime.after(windowStart))
						{
							programmes.add(programme);
						}
					}
					holders.add(new GuideHolder(GridGuideActivity.this, channel, programmes));
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (ParserConfigurationException e)
			{
				e.printStackTrace();
			}
			catch (SAXException e)
			{
				e.printStackTrace();
			}
			return holders;
		}

		@Override
		protected void onPostExecute(List holders)
		{
			for (Iterator iterator = holders.iterator(); iterator.hasNext();)
			{
				addRow((GuideHolder) iterator.next());
			}
			setSupportProgressBarIndeterminateVisibility(false);
		}
	}

	private void addRow(GuideHolder holder)
	{
		float density = getResources().getDisplayMetrics().density;
		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);

		TextView name = new TextView(this);
		name.setText(holder.channel.Name);
		// The channel-name column is a fixed 100dp wide, scaled to pixels.
		name.setWidth((int) (100 * density));
		row.addView(name);

		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
		for (Iterator iterator = holder.programmes.iterator(); iterator.hasNext();)
		{
			Programme programme = (Programme) iterator.next();
			// A programme that began before the window is drawn only from windowStart, while its
			// label further down still shows its real start time.
			Date shownFrom = programme.startTime.before(windowStart) ? windowStart : programme.startTime;
			// Whole minutes, truncated, with no clipping at the window's far end. For a programme
			// from 13:30 to 15:00 with the window at 14:00, this gives 60 minutes.
			long minutes = (programme.endTime.getTime() - shownFrom.getTime()) / 60000;

			TextView cell = new TextView(this);
			cell.setText(timeFormat.format(programme.startTime) + " " + programme.Name);
			cell.setSingleLine(true);
			// Continuing the 13:30 to 15:00 example, 60 minutes times 4dp is 240dp, which becomes
			// 480 pixels at density 2. A programme running past windowStart plus HOURS keeps its
			// full length.
			cell.setWidth((int) (minutes * DP_PER_MINUTE * density));
			// These padding values are raw pixels and are not scaled by density.
			cell.setPadding(4, 8, 4, 8);
			cell.setBackgroundResource(R.color.guideBackground);
			cell.setOnClickListener(new GuideCellClickListener(holder, programme));
			row.addView(cell);
		}
		guideRows.addView(row);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
			{
				Intent intent = new Intent(this, RemotePotatoClientActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP closes the activities above the main screen in the task,
				// instead of stacking a new copy of it on top.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}
}
