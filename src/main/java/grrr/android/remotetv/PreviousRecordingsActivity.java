/*
 * Lists the server's recorded programmes and plays a chosen one as a stream. onCreate builds the
 * service, binds the list view to the shared programmes list, and starts RecordedLoadTask, which
 * fetches and sorts the recordings off the UI thread and copies them into that list.
 * PreviousRecordingTask asks for a stream and opens it in a video player with
 * startActivityForResult. When the player returns, onActivityResult stops that stream through the
 * service on a background thread.
 */
package grrr.android.remotetv;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

import grrr.android.remotetv.bitrate.BitrateMapper;
import grrr.android.remotetv.model.Programme;
import grrr.android.remotetv.model.RemotePotatoStreamResult;
import grrr.android.remotetv.model.sorting.SortByNameRecordingComparator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Recorded programmes, sorted by name; tapping one streams it to a video player.
 */
public class PreviousRecordingsActivity extends SherlockFragmentActivity
{
	/**
	 * Request code that onActivityResult checks, so only the player's return stops a stream.
	 */
	static final int PLAY_REQUEST = 1;

	/**
	 * The rows of the list, in the adapter's order; RecordingClickListener indexes it.
	 */
	List programmes = new ArrayList();
	private ProgrammeAdapter adapter;
	private RemotePotatoService service;
	/**
	 * The stream the player is showing; stopped on the server when the player returns.
	 */
	private RemotePotatoStreamResult playingStream;

	/**
	 * Returns the service built in onCreate; it is null before onCreate runs.
	 */
	public RemotePotatoService getService()
	{
		return service;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which locks the window features.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.channelview);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Recorded");

		service = new RemotePotatoServiceFactory().createService(this);

		ListView list = (ListView) findViewById(R.id.programmeslist);
		// The adapter holds this same list object, so later loads must change it in place rather
		// than assign a new list.
		adapter = new ChannelProgrammeAdapter(this, programmes);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new RecordingClickListener(this));

		new RecordedLoadTask().execute(new String[0]);
	}

	private class RecordedLoadTask extends AsyncTask<String, Void, List>
	{
		public RecordedLoadTask()
		{
			// The task is built on the UI thread, so the spinner appears before any background
			// work starts.
			setSupportProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected List doInBackground(String... params)
		{
			try
			{
				List recorded = service.getRecordedProgrammes();
				// Sorting here keeps it off the UI thread; the order is case-sensitive by Name.
				Collections.sort(recorded, new SortByNameRecordingComparator());
				return recorded;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (ParserConfigurationException e)
			{
				e.printStackTrace();
			}
			catch (SAXException e)
			{
				e.printStackTrace();
			}
			// Any of the three failures is only printed and yields an empty list, so the screen
			// shows no rows rather than an error.
			return new ArrayList();
		}

		@Override
		protected void onPostExecute(List recorded)
		{
			// Clearing first replaces earlier rows instead of appending duplicates, and
			// notifyDataSetChanged then redraws from the updated list.
			programmes.clear();
			programmes.addAll(recorded);
			adapter.notifyDataSetChanged();
			setSupportProgressBarIndeterminateVisibility(false);
		}
	}

	/**
	 * Asks the server for a stream of the recording at the quality for this screen's width, then
	 * opens it in a video player, or shows why it could not start.
	 */
	class PreviousRecordingTask extends AsyncTask<String, Void, RemotePotatoStreamResult>
	{
		private final Programme programme;
		private final RemotePotatoService streamService;
		private final int quality;

		public PreviousRecordingTask(Programme programme, RemotePotatoService service)
		{
			this.programme = programme;
			this.streamService = service;
			// The quality is fixed when the task is built, from the screen's width in pixels.
			quality = new BitrateMapper().bitrateForWidth(getResources().getDisplayMetrics().widthPixels);
			setSupportProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected RemotePotatoStreamResult doInBackground(String... params)
		{
			try
			{
				return streamService.requestStream(programme, quality);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (ParserConfigurationException e)
			{
				e.printStackTrace();
			}
			catch (SAXException e)
			{
				e.printStackTrace();
			}
			// A null result tells onPostExecute that the request failed before the server
			// answered.
			return null;
		}

		@Override
		protected void onPostExecute(RemotePotatoStreamResult result)
		{
			setSupportProgressBarIndeterminateVisibility(false);
			if (result != null && result.isValid())
			{
				// Kept so onActivityResult can stop this stream once the player closes.
				playingStream = result;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(result.StreamingUrlSection), "video/*");
				// startActivityForResult, not startActivity, so onActivityResult runs when the
				// player returns.
				startActivityForResult(intent, PLAY_REQUEST);
			}
			else
			{
				String error = result != null ? result.ErrorText : "The server could not be reached";
				Toast.makeText(PreviousRecordingsActivity.this, "Could not play recording: " + error, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PLAY_REQUEST && playingStream != null)
		{
			// Copied into a final local for the anonymous task and cleared first, so a repeated
			// result finds null and does not stop the same stream twice.
			final RemotePotatoStreamResult stream = playingStream;
			playingStream = null;
			new AsyncTask<String, Void, Void>()
			{
				@Override
				protected Void doInBackground(String... params)
				{
					service.stopStream(stream);
					return null;
				}
			}.execute(new String[0]);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
			{
				// CLEAR_TOP returns to an existing launcher instance and closes the activities
				// above it, rather than stacking a new one.
				Intent intent = new Intent(this, RemotePotatoClientActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}
}
