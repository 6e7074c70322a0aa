/*
 * Shows the activity's details view while this tab is selected or reselected. When the tab is left
 * it sets the view to GONE, so the view also stops taking layout space.
 */
package grrr.android.remotetv;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;

class DetailsTabListener implements ActionBar.TabListener {
	
	final ProgrammeViewActivity activity;
	
	DetailsTabListener(ProgrammeViewActivity act){
		activity = act;	
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {
		activity.detailsView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
		activity.detailsView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {
		activity.detailsView.setVisibility(View.GONE);
	}

}
