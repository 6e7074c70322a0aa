package grrr.android.remotetv;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Starts the search on an editor action in the search-box
 */
class SearchEditorActionListener implements TextView.OnEditorActionListener
{
	final SearchActivity searchActivity;

	SearchEditorActionListener(SearchActivity activity)
	{
		this.searchActivity = activity;
	}

	@Override
	public boolean onEditorAction(TextView view, int action, KeyEvent key)
	{
		// Every editor action searches, whatever its action id or key event.
		searchActivity.startSearch();
		
		// Returning false leaves the action unconsumed, so default handling still runs.
		return false;
	}
}
