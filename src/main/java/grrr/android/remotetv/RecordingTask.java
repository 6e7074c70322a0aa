/*
 * Schedules or cancels a recording on a background thread and then reports the outcome on the UI
 * thread. The constructor turns on the action bar progress spinner, and showOutcome turns it off.
 * repeatSeries and the programme's current flags choose one of four service calls. Recorded status
 * is then refreshed for the single programme or for the whole list. Failures appear as a toast,
 * and otherwise the adapter is told to redraw the changed flags.
 */
package grrr.android.remotetv;

import android.os.AsyncTask;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import grrr.android.remotetv.model.Programme;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.xml.sax.SAXException;

public class RecordingTask extends AsyncTask {

	private final List programmes;
	private final Programme programme;
	private final RemotePotatoService service;
	private final ProgrammeAdapter adapter;
	private RecordingResult recordingResult;
	private RecordingResponse cancelResult;
	/**
	 * False acts on the single showing, and true acts on the whole series.
	 */
	private boolean repeatSeries;
	private SherlockFragmentActivity activity;

	public RecordingTask(List programmes, final Programme programme, final RemotePotatoService service,
			final ProgrammeAdapter adapter, final SherlockFragmentActivity activity) {
		this.programmes = programmes;
		this.programme = programme;
		this.service = service;
		this.adapter = adapter;
		repeatSeries = false;
		this.activity = activity;
		activity.setSupportProgressBarIndeterminateVisibility(true);
	}

	public RecordingTask(List programmes, final Programme programme, final RemotePotatoService service,
			final ProgrammeAdapter adapter, final SherlockFragmentActivity activity, boolean repeatSeries) {
		this(programmes, programme, service, adapter, activity);
		this.repeatSeries = repeatSeries;
	}

	/**
	 * If a service call throws, the exception is only printed and both result fields stay null, so
	 * showOutcome takes the redraw branch.
	 */
	protected Void scheduleOrCancel(String... param) {
		try {
			if (!repeatSeries) {
				if (programme.IsRecorded) {
					cancelResult = service.cancelRecordingByProgrammeId(programme.ProgrammeId);
				} else
					recordingResult = service.recordOneTime(programme.ProgrammeId);

				service.updateRecordedStatus(programme);

			} else {
				if (programme.IsRecordedAsSeries) {
					cancelResult = service.cancelSeriesByProgrammeId(programme.ProgrammeId);
				}

				else
					recordingResult = service.recordSeries(programme.ProgrammeId);
				// A series change can affect every listed showing, so all of them are refreshed
				// rather than only this one.
				service.updateRecordedStatusAll(programmes);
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

	protected void showOutcome(Void result) {
		activity.setSupportProgressBarIndeterminateVisibility(false);

		// Conflicts are checked first, so a result with hasConflicts gets the conflict message
		// whether or not success is set.
		if (recordingResult != null && (recordingResult.success == false || recordingResult.hasConflicts)) {
			String toastText;
			if (recordingResult.hasConflicts) {
				toastText = "Could not schedule recording(s) due to conflicts with existing recordings";
			} else {
				toastText = "Could not schedule recording";
			}
			Toast.makeText(activity, toastText, Toast.LENGTH_SHORT).show();
		} else if (cancelResult != null && !cancelResult.success) {
			Toast.makeText(activity, "Could not cancel recording(s) : " + cancelResult.toString(),
					Toast.LENGTH_SHORT).show();
		} else {
			// This is reached when the call succeeded or when neither result was set.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return scheduleOrCancel((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		showOutcome((Void) result);
	}
}
