/*
 * Shows the scheduled recordings in a list. onCreateView inflates the layout, creates the service,
 * binds an adapter to displayedRecordings, attaches the click and long-click listeners and starts
 * a RecordingsLoadTask. The task fetches and date-sorts the recordings into the recordings field
 * on a background thread. Back on the UI thread, it copies them into displayedRecordings, notifies
 * the adapter and creates the action mode callback. recordings is the source list, and
 * displayedRecordings is the list the adapter shows.
 */
package grrr.android.remotetv;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;

import grrr.android.remotetv.model.RecordedProgramme;
import grrr.android.remotetv.model.sorting.SortProgrammesByDateComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RecordingsFragment extends SherlockFragment {
	
	/**
	 * Filled by the load task; copyRecordings and the long-click listener read from it.
	 */
	List recordings = new ArrayList();	
	private ProgrammeAdapter adapter;
	
	/**
	 * The adapter keeps a reference to this list instance, so later updates change it in place
	 * with clear and addAll rather than assigning a new list.
	 */
	List displayedRecordings = new ArrayList();	

	ListView listView;

	/**
	 * Stays null until the first load completes, because onRecordingsLoaded creates it.
	 */
	ProgrammeListActionModeCallback actionModeCallback;

	RemotePotatoService remoteService;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    View view = inflater.inflate(R.layout.channelview, parent, false);	    
	    listView = (ListView) view.findViewById(R.id.programmeslist);		
		remoteService = new RemotePotatoServiceFactory().createService(getActivity());

		// recordings is usually still empty here, so the adapter starts with an empty list and is
		// filled after the load.
		displayedRecordings = copyRecordings();
 
		adapter = new ChannelProgrammeAdapter(getActivity(), displayedRecordings); 
		listView.setAdapter(adapter);
 
		setListeners();

		RecordingsLoadTask recordingsLoadTask = new RecordingsLoadTask();	
		recordingsLoadTask.execute(new String[0]);

	    return view;
	  }	
	
	

	/**
	 * Shallow copy: the same programme objects go into a new list, and the cast requires every
	 * element to be a RecordedProgramme.
	 */
	private List copyRecordings() {
		List copy = new ArrayList();
		
		for (Iterator iterator = recordings.iterator(); iterator.hasNext();) {
			RecordedProgramme p = (RecordedProgramme) iterator.next();
			copy.add(p);
		}		
		return copy;
	}

	private void setListeners() {
		
		listView.setOnItemLongClickListener(new ProgrammeLongClickListener(this));
		
		listView.setOnItemClickListener(new ProgrammeClickListener(this));
	}
	
	private class RecordingsLoadTask extends AsyncTask {
		
		/**
		 * The dialog is created when the task is constructed in onCreateView, so it appears before
		 * the background work starts and is dismissed in onRecordingsLoaded.
		 */
		private ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Loading scheduled recordings..");
		
		public RecordingsLoadTask() {
			progressDialog.show();
		}		

		@Override
		protected Object doInBackground(Object ... arg0) {
			return loadInBackground((String[]) arg0);
		}
		
		protected void onPostExecute(Object result) {
			onRecordingsLoaded((List) result);
		}	
		
		protected List loadInBackground(String ...args) {			
			
			// Runs on a background thread. The local list below shadows the field, so the outer
			// field is named with RecordingsFragment.this; the service's list is sorted in place
			// before it is copied in.
			recordings.clear();

			
			List recordings = remoteService.getRecordings();	                
			Collections.sort(recordings, new SortProgrammesByDateComparator());
			RecordingsFragment.this.recordings.addAll(recordings);
			
			// The returned list is only a placeholder; onRecordingsLoaded reads the recordings
			// field, not its argument.
			return new ArrayList();
		} 

		protected void onRecordingsLoaded(List results) {

			displayedRecordings.clear();
			displayedRecordings.addAll(copyRecordings());
			adapter.notifyDataSetChanged();	
			// The callback gets its own copy, so later changes to the fragment's lists do not
			// alter the list it was given.
			actionModeCallback = new ProgrammeListActionModeCallback(remoteService, copyRecordings(), adapter, getSherlockActivity());
			progressDialog.dismiss();
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The Up button returns to RemotePotatoClientActivity; FLAG_ACTIVITY_CLEAR_TOP reuses an
        // instance already in the back stack and finishes the activities above it.
        case android.R.id.home:
            Intent intent = new Intent(getActivity(), RemotePotatoClientActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
