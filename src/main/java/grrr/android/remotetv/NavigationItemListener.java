/*
 * Handles action-bar navigation. The selected position is looked up in the ActionBarNavigationList
 * string array, and the screen whose name matches is started. From the home activity, every target
 * except home and Settings needs the channel list loaded first; when it is empty, a refresh starts
 * instead and that selection is dropped. The Channels screen gets the channels as an extra, and
 * from any other activity that is an empty list.
 */
package grrr.android.remotetv;

import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import grrr.android.remotetv.model.Channel;

import java.util.ArrayList;

/**
 * Starts various activities when navigation items are clicked.
 */
final class NavigationItemListener implements ActionBar.OnNavigationListener
{

	final SherlockFragmentActivity activity;

	NavigationItemListener(SherlockFragmentActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId)
	{
		// Matching is done on the array's text values, so an entry renamed in the resource no
		// longer reaches its branch below.
		String selectedItem = activity.getResources().getStringArray(R.array.ActionBarNavigationList)[itemPosition];

		// Settings opens whether or not channels are loaded.
		if (selectedItem.equals("Settings"))
		{
			Intent settings = new Intent(activity, PreferencesActivity.class);
			activity.startActivity(settings);
		}
		else
		{
			ArrayList<Channel> channels = new ArrayList<Channel>();

			if (activity instanceof RemotePotatoClientActivity)
			{
				RemotePotatoClientActivity potatoActivity = (RemotePotatoClientActivity) activity;
				// An empty channel list counts as not loaded.
				boolean isLoaded = !potatoActivity.state.channels.isEmpty();
				
				//If the selected item is not the home item, and there are no channels loaded, then load the channels
				if (!isLoaded && !selectedItem.equals("RemoteTv"))
				{
					potatoActivity.refreshChannels();
					return true;
				}

				// Passes the activity's own list object on as the extra.
				channels = potatoActivity.state.channels;
			}

			// A name that matches no branch falls through and still returns true, consuming the
			// selection.
			if (selectedItem.equals("RemoteTv"))
			{
				//Do nothing if the current Activity is already the home activity
				if (!(activity instanceof RemotePotatoClientActivity))
				{
					Intent intent = new Intent(activity, RemotePotatoClientActivity.class);
					// Clears any activities above an existing home instance instead of stacking a
					// new one on top.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(intent);
				}
			}
			else if (selectedItem.equals("Recordings"))
			{
				Intent intent = new Intent(activity, RecordingsActivity.class);
				activity.startActivity(intent);
			}
			else if (selectedItem.equals("Channels"))
			{
				Intent intent = new Intent(activity, PagedChannelViewActivity.class);
				intent.putExtra("Channels", channels);
				activity.startActivity(intent);
			}
			else if (selectedItem.equals("Search"))
			{
				Intent intent = new Intent(activity, SearchActivity.class);
				activity.startActivity(intent);
			}
			else if (selectedItem.equals("Epg"))
			{
				Intent intent = new Intent(activity, GridGuideActivity.class);
				activity.startActivity(intent);
			}
			else if (selectedItem.equals("Recorded"))
			{
				Intent intent = new Intent(activity, PreviousRecordingsActivity.class);
				activity.startActivity(intent);
			}
		}

		return true;
	}
}
