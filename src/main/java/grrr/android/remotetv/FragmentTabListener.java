/*
 * Ties an action bar tab to one fragment, attaching it when the tab is selected and detaching it
 * when the tab is unselected. Each change uses its own transaction on the activity's support
 * fragment manager, not the transaction the action bar passes in.
 */
package grrr.android.remotetv;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;

public class FragmentTabListener implements ActionBar.TabListener {

	private FragmentActivity activity;
	private Fragment fragment;

	public FragmentTabListener(FragmentActivity activity, String tag,
			Fragment fragment) {
		this.activity = activity;
		this.fragment = fragment;

		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// Detaching here, unless the fragment is already detached, keeps it hidden until its tab
		// is first selected.
		if (!this.fragment.isDetached()) {
			ft.detach(this.fragment);
			ft.commit();
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {
	}

	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		ft.attach(fragment);
		// commitAllowingStateLoss lets the switch go through even after the activity has saved its
		// state, at the cost of the change possibly not being restored.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {
		FragmentTransaction ft = activity.getSupportFragmentManager()
		.beginTransaction();
		ft.detach(fragment);
		ft.commitAllowingStateLoss();
	}
}
