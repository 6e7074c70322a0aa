package grrr.android.remotetv;

import android.view.View;
import android.widget.AdapterView;

import grrr.android.remotetv.model.Programme;

/**
 * Listens for longclicks on search results.
 * When a long-click is registered, start an actionmode if none exists,
 * otherwise invalidate the current one.
 */
class SearchItemLongClickListener implements AdapterView.OnItemLongClickListener
{
	final SearchActivity searchActivity;

	SearchItemLongClickListener(SearchActivity activity)
	{
		this.searchActivity = activity;
	}

	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Stores the pressed result on the controller first, so the action mode reads the current
		// programme when it is created or invalidated.
		searchActivity.searchController.programme = (Programme) searchActivity.results.get(position);
		
		if(searchActivity.searchController.actionMode == null)
			searchActivity.searchController.actionMode = 
				searchActivity.startActionMode(searchActivity.searchController);
		else
			searchActivity.searchController.actionMode.invalidate();
		
		view.setSelected(true);
		// Returning true consumes the long-click, so no normal click follows it.
		return true;
	}
}
