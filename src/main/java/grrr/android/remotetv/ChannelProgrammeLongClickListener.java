/*
 * On a long press in a channel's programme list, stores the pressed programme in the fragment's
 * action-mode callback. It then starts the action mode, or, if one is open, invalidates it so the
 * menu is rebuilt for the new programme.
 */
package grrr.android.remotetv;

import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import grrr.android.remotetv.model.Programme;

class ChannelProgrammeLongClickListener implements AdapterView.OnItemLongClickListener {
	
	private final ChannelProgrammesFragment fragment;
	
	ChannelProgrammeLongClickListener(ChannelProgrammesFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
			long id) {
		
		// Presses beyond the last programme are left unhandled, and returning false lets other
		// handling proceed.
		if(pos >= fragment.programmes.size())
			return false;
		
		fragment.actionModeCallback.programme = (Programme) fragment.programmes.get(pos);
		if(fragment.actionModeCallback.actionMode == null)
			fragment.actionModeCallback.actionMode = ((SherlockFragmentActivity)fragment.getActivity()).startActionMode(fragment.actionModeCallback);
		else
			fragment.actionModeCallback.actionMode.invalidate();
		
		return true;
	}

}
