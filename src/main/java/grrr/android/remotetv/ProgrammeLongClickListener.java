/*
 * On a long press, gives the pressed programme to the fragment's action mode callback, then starts
 * the contextual action mode or refreshes it if it is already open, and marks the row selected.
 */
package grrr.android.remotetv;

import android.view.View;
import android.widget.AdapterView;

import grrr.android.remotetv.model.Programme;

class ProgrammeLongClickListener implements AdapterView.OnItemLongClickListener {
	final RecordingsFragment fragment;

	ProgrammeLongClickListener(RecordingsFragment fragment) {
		this.fragment = fragment;		
	}

	public boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
		
		// actionModeCallback is only created when the recordings load finishes, so this relies on
		// that load having completed.
		fragment.actionModeCallback.programme = (Programme)fragment.recordings.get(position);	
		if (fragment.actionModeCallback.actionMode == null) {
			fragment.actionModeCallback.actionMode = fragment.getSherlockActivity().startActionMode(fragment.actionModeCallback);
		} else {
			// An open action mode is invalidated rather than restarted, so its menu is rebuilt for
			// the newly chosen programme.
			fragment.actionModeCallback.actionMode.invalidate();
		}

		v.setSelected(true);
		// Returning true consumes the long press, so the item click listener does not also fire
		// for it.
		return true;
	}
}
