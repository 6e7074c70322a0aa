/*
 * Tapping an entry in the previous-recordings list starts a PreviousRecordingTask for that
 * programme, using the activity's service.
 */
package grrr.android.remotetv;

import android.view.View;
import android.widget.AdapterView;

import grrr.android.remotetv.model.Programme;

class RecordingClickListener implements AdapterView.OnItemClickListener {
	
	final PreviousRecordingsActivity activity;

	RecordingClickListener(PreviousRecordingsActivity pra){
		activity = pra;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		activity.new PreviousRecordingTask((Programme) activity.programmes.get(pos), activity.getService()).execute(new String[0]);	

	}

}
