/*
 * Handles a tap on a guide cell. It resets the previously selected cell's background, highlights
 * the tapped cell and records its programme in the activity's action-mode callback. It then starts
 * that action mode, or invalidates the open one so the menu matches the new programme.
 */
package grrr.android.remotetv;

import android.view.View;

import grrr.android.remotetv.model.Programme;

class GuideCellClickListener implements View.OnClickListener {
	
	final GridGuideActivity.GuideHolder guideHolder;
	final Programme programme;
	
	GuideCellClickListener(GridGuideActivity.GuideHolder gh, Programme prog){
		guideHolder = gh;
		programme = prog;
	}

	@Override
	public void onClick(View view) {
		if(guideHolder.activity.selectedView != null)
			guideHolder.activity.selectedView.setBackgroundResource(R.color.guideBackground);
		
		guideHolder.activity.selectedView = view;
		view.setBackgroundResource(R.color.abs__holo_blue_light);
		guideHolder.activity.callback.programme = programme;
		if(guideHolder.activity.callback.actionMode == null){
			guideHolder.activity.callback.actionMode = guideHolder.activity.startActionMode(guideHolder.activity.callback);
		}
		else{
			guideHolder.activity.callback.actionMode.invalidate();
		}		
	}

}
