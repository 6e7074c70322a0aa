package grrr.android.remotetv;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;

/**
 * The list tab toggles the programme list view inside the activity.
 */
class ListTabListener implements ActionBar.TabListener {
	
	final ProgrammeViewActivity activity;
	
	ListTabListener(ProgrammeViewActivity act){
		activity = act;	
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {
		activity.listView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
		activity.listView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {
		activity.listView.setVisibility(View.GONE);
		// Finishing the action mode on leaving the tab stops its menu acting on a hidden list.
		if(activity.actionModeCallback != null && activity.actionModeCallback.actionMode != null)
			activity.actionModeCallback.actionMode.finish();
	}

}
