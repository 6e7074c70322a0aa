/*
 * Drives the contextual action bar for one selected programme. A listener sets programme and
 * actionMode, prepareMenu builds the items, and onActionItemClicked runs the chosen action.
 * Recording goes through a RecordingTask that is given the shared programme list, adapter, service
 * and activity. After any click the mode is finished, and onDestroyActionMode clears both fields
 * so the next selection starts a new mode.
 */
package grrr.android.remotetv;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import grrr.android.remotetv.model.Programme;

import java.util.List;

public class ProgrammeListActionModeCallback implements ActionMode.Callback {

	/**
	 * Set by the listeners before the mode is started or invalidated, and reset to null when the
	 * mode is destroyed.
	 */
	public Programme programme;	
	public ActionMode actionMode;

	protected final RemotePotatoService service;
	private final List programmes;
	protected ProgrammeAdapter adapter;
	protected final SherlockFragmentActivity activity;

	public ProgrammeListActionModeCallback(RemotePotatoService service, List programmes, ProgrammeAdapter programmeAdapter, SherlockFragmentActivity activity) {
		this.service = service;
		this.programmes = programmes;		
		adapter = programmeAdapter;
		this.activity = activity;
	}

	protected void recordSeries() {
		// Both Record Series and Cancel Series lead here; the trailing true asks RecordingTask for
		// the series form.
		new RecordingTask(programmes, programme, service, adapter, activity, true).execute(new String[0]);

	}

	protected void recordProgramme() {
		new RecordingTask(programmes, programme, service, adapter, activity).execute(new String[0]);


	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		//Handle the action items.
		if(item.getTitle() == "Record" || item.getTitle() == "Cancel")
			recordProgramme();
		if(item.getTitle() == "Record Series" || item.getTitle() == "Cancel Series")
			recordSeries();
		if(item.getTitle() == "Details"){
			Bundle bundle = new Bundle();
			bundle.putSerializable("ProgrammeId", programme);
			
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtras(bundle);
			intent.setClass(activity, ProgrammeViewActivity.class);
			activity.startActivity(intent);
		}
		// Finishing the mode after every click leads to onDestroyActionMode, which clears
		// programme and actionMode.
		if(actionMode != null)
			actionMode.finish();
		return true;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		programme = null;
		actionMode = null;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return prepareMenu(menu, programme);
	}

	/**
	 * Rebuilds the menu from scratch for the given programme, which must not be null. The Record
	 * item is titled Cancel when the programme is already recorded, and it uses the gray icon
	 * otherwise. Series items are added only when SeriesId is nonzero, following the same recorded
	 * or gray rule based on IsRecordedAsSeries.
	 */
	static boolean prepareMenu(Menu menu, Programme programme) {
		menu.clear();
		MenuItem detailsItem = menu.add("MoreDetails").setTitle("Details");
		detailsItem.setIcon(R.drawable.ic_action_information);
		detailsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		MenuItem recordProgItem;
		if(programme.IsRecorded){
			recordProgItem = menu.add("Record").setTitle("Cancel");
			recordProgItem.setIcon(R.drawable.ic_record);
		}
		else{
			recordProgItem = menu.add("Record").setTitle("Record");
			recordProgItem.setIcon(R.drawable.ic_record_gray);
		}
		recordProgItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		if(programme.SeriesId != 0){
			MenuItem recordSeriesItem;
			if(programme.IsRecordedAsSeries){
				recordSeriesItem = menu.add("CancelSeries").setTitle("Cancel Series");
				recordSeriesItem.setIcon(R.drawable.ic_record_series);
			}
			else{
				recordSeriesItem = menu.add("RecordSeries").setTitle("Record Series");
				recordSeriesItem.setIcon(R.drawable.ic_record_series_gray);
			}
			recordSeriesItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return false;
	}

}
