package grrr.android.remotetv;

import android.view.View;
import android.widget.AdapterView;

import grrr.android.remotetv.model.Programme;

/**
 * Long-press opens or refreshes the action mode for the pressed programme.
 */
class ProgrammeItemLongClickListener implements AdapterView.OnItemLongClickListener {

	final ProgrammeViewActivity activity;
	
	ProgrammeItemLongClickListener(ProgrammeViewActivity pva){
		activity = pva;
	}

	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int listitem, long id) {
		if(activity.programmes != null){
			activity.actionModeCallback.programme = (Programme) activity.programmes.get(listitem);
			if(activity.actionModeCallback.actionMode == null)
				activity.actionModeCallback.actionMode = activity.startActionMode(activity.actionModeCallback);
			else
				activity.actionModeCallback.actionMode.invalidate();
		}
		// Always consumes the long-press, even with no programmes, so no click follows it.
		return true;
	}

}
