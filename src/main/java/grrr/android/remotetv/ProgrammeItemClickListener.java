/*
 * Opens a new ProgrammeViewActivity for the tapped entry in the activity's otherShowings list. The
 * programme is passed under "ProgrammeId", the same key the action mode's Details item uses.
 */
package grrr.android.remotetv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.io.Serializable;

class ProgrammeItemClickListener implements AdapterView.OnItemClickListener {
	final ProgrammeViewActivity activity;
	
	ProgrammeItemClickListener(ProgrammeViewActivity pva){
		activity = pva;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int listitem, long id) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("ProgrammeId", (Serializable) activity.otherShowings.get(listitem));
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtras(bundle);
		intent.setClass(activity, ProgrammeViewActivity.class);
		activity.startActivity(intent);
		
	}
	
}
