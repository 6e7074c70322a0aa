package grrr.android.remotetv;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action mode over the checked series rows: its one item cancels the selected requests.
 */
class SeriesActionModeCallback implements ActionMode.Callback
{
	final SeriesItemClickListener listener;

	SeriesActionModeCallback(SeriesItemClickListener listener)
	{
		this.listener = listener;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu)
	{
		menu.add("Cancel Series").setIcon(R.drawable.ic_record_series)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu)
	{
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item)
	{
		// The task reads the fragment's selectedRequests and ends the mode when it is done.
		listener.fragment.new ApplySelectionTask().execute();
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode)
	{
		listener.fragment.actionMode = null;
	}
}
