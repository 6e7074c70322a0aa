/*
 * Schedules or cancels a recording of one programme or of its series on a background thread, then
 * reports any failure in a toast. The constructor turns on the activity's progress spinner and
 * onPostExecute turns it off, so the task must be built on the UI thread. The programme's current
 * recorded flags decide between cancelling and scheduling. Afterwards the service updates the
 * programme's recorded status.
 */
package grrr.android.remotetv;

import android.os.AsyncTask;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import grrr.android.remotetv.model.Programme;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.xml.sax.SAXException;

public class ProgrammeRecordingTask extends AsyncTask<String, Integer, Void> {

	/**
	 * At most one of these two is set per run. Both stay null when a call throws, and then no
	 * toast is shown.
	 */
	private RecordingResult scheduleResult;
	private RecordingResponse cancelResult;
	private final Programme programme;
	/**
	 * False means a single programme; true means the programme's series.
	 */
	private boolean repeatSeries;
	private final RemotePotatoService recordingService;
	private SherlockFragmentActivity activity;

	public ProgrammeRecordingTask(Programme programme,
			RemotePotatoService remotePotatoService,
			SherlockFragmentActivity activity) {
		this.programme = programme;
		this.recordingService = remotePotatoService;
		this.repeatSeries = false;
		this.activity = activity;

		activity.setSupportProgressBarIndeterminateVisibility(true);
	}

	public ProgrammeRecordingTask(Programme programme,
			RemotePotatoService remotePotatoService,
			SherlockFragmentActivity activity, boolean repeatSeries) {
		// Delegating first starts the spinner once and sets the single-programme default, which is
		// then overridden.
		this(programme, remotePotatoService, activity);
		this.repeatSeries = repeatSeries;
	}

	@Override
	protected Void doInBackground(String... params) {
		try {
			if (!repeatSeries) {
				// The flag reflects the state before this task ran, so a recorded programme is
				// cancelled and an unrecorded one is scheduled.
				if (programme.IsRecorded) {
					cancelResult = recordingService
							.cancelRecordingByProgrammeId(programme.ProgrammeId);
				} else
					scheduleResult = recordingService
							.recordOneTime(programme.ProgrammeId);

				recordingService.updateRecordedStatus(programme);
			} else {
				if (programme.IsRecordedAsSeries) {
					cancelResult = recordingService
							.cancelSeriesByProgrammeId(programme.ProgrammeId);
				} else {
					scheduleResult = recordingService
							.recordSeries(programme.ProgrammeId);
				}
				
				// The series path fetches the recordings before updating the programme's status;
				// the single path goes straight to the update.
				recordingService.getRecordings();

				recordingService.updateRecordedStatus(programme);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		activity.setSupportProgressBarIndeterminateVisibility(false);

		// A conflict is reported even when success is true. A cancel result is checked only when
		// no schedule failure was shown.
		if (scheduleResult != null
				&& (scheduleResult.success == false || scheduleResult.hasConflicts))
			if (scheduleResult.hasConflicts) {
				Toast.makeText(
						activity,
						"Could not schedule recording(s) due to conflicts with existing recordings",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, "Could not schedule recording",
						Toast.LENGTH_SHORT).show();
			}
		else if (cancelResult != null && cancelResult.success == false)
			Toast.makeText(activity,
					"Could not cancel recording(s) : " + cancelResult.toString(),
					Toast.LENGTH_SHORT).show();
	}
}
