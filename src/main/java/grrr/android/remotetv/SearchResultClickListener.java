/*
 * Opens the programme detail screen for a tapped search result. The result at that position is
 * stored under "ProgrammeId", the same key ProgrammeClickListener uses, and ProgrammeViewActivity
 * is started from the search activity.
 */
package grrr.android.remotetv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.io.Serializable;

class SearchResultClickListener implements AdapterView.OnItemClickListener {
	
	final SearchActivity activity;

	SearchResultClickListener(SearchActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		Bundle bundle = new Bundle();        
		// The position indexes the activity's results list, which must match what the list shows;
		// the cast requires the result to be Serializable.
		bundle.putSerializable("ProgrammeId", (Serializable)activity.results.get(position));
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		intent.putExtras(bundle);
		intent.setClass(activity, ProgrammeViewActivity.class);
		activity.startActivity(intent);		
	}

}
