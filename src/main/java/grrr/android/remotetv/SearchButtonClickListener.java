package grrr.android.remotetv;

import android.view.View;

/**
 * Starts the search when the search-button is clicked
 */
class SearchButtonClickListener implements View.OnClickListener
{
	final SearchActivity searchActivity;

	SearchButtonClickListener(SearchActivity activity)
	{
		this.searchActivity = activity;
	}

	@Override
	public void onClick(View view)
	{
		// The clicked view is not used; every click starts the same search.
		searchActivity.startSearch();		
	}

}
