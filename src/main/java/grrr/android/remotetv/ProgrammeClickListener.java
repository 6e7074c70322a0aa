/*
 * Opens the programme detail screen for a tapped row of the recordings list. The item at the
 * tapped position is put in the intent extras under "ProgrammeId", and the fragment's activity
 * starts ProgrammeViewActivity with that intent.
 */
package grrr.android.remotetv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.io.Serializable;

class ProgrammeClickListener implements AdapterView.OnItemClickListener {
	final RecordingsFragment fragment;

	ProgrammeClickListener(RecordingsFragment recordingsFragment) {
		this.fragment = recordingsFragment;		
	}

	public void onItemClick(AdapterView parent, View v, int position, long id) {
		Bundle bundle = new Bundle();        
		// The position indexes displayedRecordings, the list the fragment's adapter was built on,
		// so the row and the item agree; the cast requires the item to be Serializable to go into
		// the Bundle.
		bundle.putSerializable("ProgrammeId", (Serializable) fragment.displayedRecordings.get(position));
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		intent.putExtras(bundle);
		intent.setClass(fragment.getActivity(), ProgrammeViewActivity.class);
		fragment.getActivity().startActivity(intent);
	}
}
