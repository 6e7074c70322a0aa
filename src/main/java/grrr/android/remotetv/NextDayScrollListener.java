/*
 * Loads another day of programmes as the list nears its end, covering the 24 hours after the last
 * programme's end time. The fragment's loading flag blocks repeat requests while it is set, and
 * endReached stops further requests.
 */
package grrr.android.remotetv;

import android.widget.AbsListView;

import grrr.android.remotetv.model.Programme;

import java.util.Calendar;

class NextDayScrollListener implements AbsListView.OnScrollListener {
	
	private final ChannelProgrammesFragment fragment;
	
	NextDayScrollListener(ChannelProgrammesFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int lastVisible = firstVisibleItem + visibleItemCount;
		// Example: 20 rows with rows 15 to 19 visible gives lastVisible 20 and 0 rows left below,
		// so a load starts. With rows 10 to 14 visible, 5 rows remain below and nothing happens.
		if(totalItemCount - lastVisible <= 1  && !fragment.programmes.isEmpty() && !fragment.loading && !fragment.endReached){
			Programme lastProg = (Programme) fragment.programmes.get(fragment.programmes.size() - 1);
			Calendar nextDay = Calendar.getInstance();
			nextDay.setTime(lastProg.endTime);
			nextDay.add(Calendar.HOUR_OF_DAY, 24);
			//lastday + 24 hours
			fragment.new LoadProgrammesTask(lastProg.endTime, nextDay.getTime()).execute(new String[0]);
			fragment.loading = true;
		}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

}
