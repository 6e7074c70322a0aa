/*
 * Turns an activity's action bar into a drop-down list. The entries come from a string-array
 * resource, and each selection goes to a NavigationItemListener. setupNavigation builds the
 * adapter from the bar's themed context and wires in the listener, and createNavigationListener
 * supplies a new listener on each call.
 */
package grrr.android.remotetv;

import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

public class ActionBarNavigation {

	public static ActionBar.OnNavigationListener createNavigationListener(final SherlockFragmentActivity activity) {

		return new NavigationItemListener(activity);

	}

	public static void setupNavigation(SherlockFragmentActivity activity) {
		activity.setSupportProgressBarIndeterminateVisibility(false);

		activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
		activity.getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

		// The themed context gives the drop-down items the action bar's styling rather than the
		// activity's own.
		ArrayAdapter<CharSequence> navigationList = ArrayAdapter.createFromResource(activity
				.getSupportActionBar().getThemedContext(), R.array.ActionBarNavigationList,
				R.layout.sherlock_spinner_dropdown_item);
		navigationList.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		activity.getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		activity.getSupportActionBar().setListNavigationCallbacks(navigationList,
				createNavigationListener(activity));
	}
}
