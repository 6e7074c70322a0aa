/*
 * On a long press in the other-showings list, makes the pressed programme the showingsController's
 * programme. It then starts that action mode, or invalidates the open one so the menu is rebuilt.
 */
package grrr.android.remotetv;

import android.view.View;
import android.widget.AdapterView;

import grrr.android.remotetv.model.Programme;

class ProgrammeItemLongClickListener implements AdapterView.OnItemLongClickListener {

	final ProgrammeViewActivity activity;
	
	ProgrammeItemLongClickListener(ProgrammeViewActivity pva){
		activity = pva;
	}

	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int listitem, long id) {
		if(activity.otherShowings != null){
			activity.showingsController.programme = (Programme) activity.otherShowings.get(listitem);
			if(activity.showingsController.actionMode == null)
				activity.showingsController.actionMode = activity.startActionMode(activity.showingsController);
			else
				activity.showingsController.actionMode.invalidate();
		}
		// Returns true even when otherShowings is null, so the press is consumed either way.
		return true;
	}

}
