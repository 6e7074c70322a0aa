/*
 * On every tap, rebuilds the fragment's selected requests from the list's checked positions, then
 * opens the action mode for them or refreshes the one already open.
 */
package grrr.android.remotetv;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;

import grrr.android.remotetv.model.RecordingRequest;

import java.util.ArrayList;
import java.util.List;

class SeriesItemClickListener implements AdapterView.OnItemClickListener
{
	final SeriesListFragment fragment;

	SeriesItemClickListener(SeriesListFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		SparseBooleanArray positions = fragment.seriesList.getCheckedItemPositions();
		List<RecordingRequest> requests = new ArrayList<RecordingRequest>();

		// Walks the whole backing list instead of only the tapped row, so the selection covers
		// every checked row and drops any row just unchecked.
		for (int i = 0; i < fragment.requests.size(); i++)
		{
			if (positions.get(i))
			{
				requests.add(fragment.requests.get(i).getRequest());
			}
		}

		fragment.selectedRequests = requests;

		if (fragment.actionMode == null)
			fragment.actionMode = fragment.getSherlockActivity().startActionMode(new SeriesActionModeCallback(this));
		else
			fragment.actionMode.invalidate();

		view.setSelected(true);
	}

}
