/*
 * Handles a tap on a programme row of a channel fragment by making that programme the subject of
 * the fragment's shared action-mode callback, starting the action mode if none is open.
 */
package grrr.android.remotetv;

import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import grrr.android.remotetv.model.Programme;

class ChannelProgrammeClickListener implements AdapterView.OnItemClickListener
{
	final ChannelProgrammesFragment channelView;

	ChannelProgrammeClickListener(ChannelProgrammesFragment fragment)
	{
		this.channelView = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Positions at or past the programme count belong to the loading footer and are ignored.
		if(position < channelView.programmes.size())
		{
			channelView.actionModeCallback.programme = 
				(Programme) channelView.programmes.get(position);

			// The callback's actionMode field serves as the open flag; invalidate makes an open
			// mode prepare its menu again for the newly set programme.
			if(channelView.actionModeCallback.actionMode == null)
				channelView.actionModeCallback.actionMode = 
					((SherlockFragmentActivity) channelView.getActivity()).startActionMode(channelView.actionModeCallback);
			else
				channelView.actionModeCallback.actionMode.invalidate();
		}
	}
}
