/*
 * Loads the next day of a channel's guide when the list is scrolled near its bottom, starting from
 * where the last loaded programme ends.
 */
package grrr.android.remotetv;

import android.widget.AbsListView;

import grrr.android.remotetv.model.Programme;

import java.util.Calendar;

class EndlessScrollListener implements AbsListView.OnScrollListener
{
	final ChannelProgrammesFragment channelView;

	EndlessScrollListener(ChannelProgrammesFragment fragment)
	{
		this.channelView = fragment;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		// Fires when at most one row lies below the visible ones. With 31 rows (30 programmes plus
		// the footer), a first visible row of 20 and 10 visible rows gives 31 - 30 = 1, so a load
		// starts. The other checks require a programme to continue from, no load in flight, and no
		// earlier empty load.
		if ((totalItemCount - (firstVisibleItem + visibleItemCount)) <= 1 &&
				!channelView.programmes.isEmpty() &&
				!channelView.loading && 
				!channelView.endReached)
		{
			Programme lastProgramme = 
					(Programme) channelView.programmes.get(channelView.programmes.size()-1);
			
			Calendar c = Calendar.getInstance();
			c.setTime(lastProgramme.endTime);
			c.add(Calendar.HOUR_OF_DAY, 24);
			
			channelView.new LoadProgrammesTask(lastProgramme.endTime, c.getTime()).execute();
			// Set on the UI thread right after execute, before onPostExecute can clear it, so
			// further onScroll calls do not queue duplicate loads.
			channelView.loading = true;
		}
	}
}
