/*
 * Shows the other-showings list while this tab is selected or reselected. On leaving the tab it
 * hides the list and finishes any open showingsController action mode, so no menu stays open for a
 * programme that is no longer on screen.
 */
package grrr.android.remotetv;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;

class ListTabListener implements ActionBar.TabListener {
	
	final ProgrammeViewActivity activity;
	
	ListTabListener(ProgrammeViewActivity act){
		activity = act;	
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {
		activity.otherShowingsList.setVisibility(View.VISIBLE);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
		activity.otherShowingsList.setVisibility(View.VISIBLE);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {
		activity.otherShowingsList.setVisibility(View.GONE);
		if(activity.showingsController != null && activity.showingsController.actionMode != null)
			activity.showingsController.actionMode.finish();
	}

}
