/*
 * Action-mode callback for one programme chosen by a caller. The caller sets programme, and sets
 * actionMode after starting the mode. The menu comes from
 * ProgrammeListActionModeCallback.prepareMenu. A menu click schedules or cancels a recording, or
 * opens the details screen, and then the mode is finished. onDestroyActionMode clears both fields.
 */
package grrr.android.remotetv;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import grrr.android.remotetv.model.Programme;

public class ProgrammeActionModeCallback implements ActionMode.Callback
{
	protected final RemotePotatoService recordingService;
	public Programme programme;
	public ActionMode actionMode;
	protected final SherlockFragmentActivity activity;

	public ProgrammeActionModeCallback(RemotePotatoService remotePotatoService, SherlockFragmentActivity activity)
	{
		this.recordingService = remotePotatoService;
		this.activity = activity;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item)
	{
		// Record and Cancel share one path because the recording task picks between scheduling and
		// cancelling from the programme's recorded flags; the series titles work the same way with
		// the series flags.
		if (item.getTitle() == "Record" || item.getTitle() == "Cancel")
			recordProgramme();
		if (item.getTitle() == "Record Series" || item.getTitle() == "Cancel Series")
			recordSeries();

		if (item.getTitle() == "Details")
		{
			Bundle bundle = new Bundle();
			// The whole programme is passed as a Serializable under the key "ProgrammeId", which
			// the details screen reads.
			bundle.putSerializable("ProgrammeId", programme);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtras(bundle);
			intent.setClass(activity, ProgrammeViewActivity.class);
			activity.startActivity(intent);
		}

		// Close the action mode
		if (actionMode != null)
			actionMode.finish();

		return true;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu)
	{
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode)
	{ 
		// Clearing actionMode makes the next selection start a new mode rather than invalidate a
		// closed one.
		programme = null;
		actionMode = null;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu)
	{
		// Runs again on every invalidate, so the menu follows the current programme.
		return ProgrammeListActionModeCallback.prepareMenu(menu, programme);
	}

	protected void recordSeries()
	{
		new ProgrammeRecordingTask(programme, recordingService, activity, true).execute();
		
		
	}

	protected void recordProgramme()
	{
		new ProgrammeRecordingTask(programme, recordingService, activity).execute();
	}
}
