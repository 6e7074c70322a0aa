/*
 * Lists the server's series recording requests and lets the user cancel a checked set.
 * LoadSeriesTask fetches all requests, keeps those with a nonzero SeriesId, sorts them by name and
 * refills the list. SeriesItemClickListener sets selectedRequests and actionMode.
 * ApplySelectionTask cancels each selected request, closes the action mode and reloads. Both tasks
 * show the activity's progress spinner from construction until onPostExecute.
 */
package grrr.android.remotetv;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.MenuItem;

import grrr.android.remotetv.model.RecordingRequest;
import grrr.android.remotetv.model.sorting.SortSeriesByNameComparator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.xml.sax.SAXException;

public class SeriesListFragment extends SherlockFragment
{

	ListView seriesList;
	RemotePotatoService recordingService;

	/**
	 * This same list object backs the adapter, so each load clears and refills it in place.
	 */
	List<RequestItem> requests = new ArrayList<RequestItem>();
	private SeriesAdapter adapter;
	/**
	 * Shared with the click listener; it is non-null while an action mode is open.
	 */
	ActionMode actionMode;
	/**
	 * Set by the click listener before a cancel task runs, and read on the task's background
	 * thread.
	 */
	List<RecordingRequest> selectedRequests;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.serieslist, container, false);

		seriesList = (ListView) view.findViewById(R.id.serieslist);

		recordingService = new RemotePotatoServiceFactory().createService(getActivity());

		adapter = new SeriesAdapter(getActivity(), requests);
		seriesList.setAdapter(adapter);
		seriesList.setOnItemClickListener(new SeriesItemClickListener(this));

		new LoadSeriesTask().execute();

		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			Intent intent = new Intent(getActivity(), RemotePotatoClientActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private class LoadSeriesTask extends AsyncTask<String, Void, List<RecordingRequest>> {

		public LoadSeriesTask()
		{
			// Runs on the thread that builds the task, so tasks must be created on the UI thread
			// while the fragment is attached.
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected List<RecordingRequest> doInBackground(String... params)
		{

			try
			{
				List<RecordingRequest> singleRequests = recordingService.getRecordingRequests();

				// This local list hides the fragment's requests field until onPostExecute copies
				// the results across.
				List<RecordingRequest> requests = new ArrayList<RecordingRequest>();
				for (RecordingRequest rec : singleRequests)
					if (rec.SeriesId != 0)
					{
						requests.add(rec);
					}

				Collections.sort(requests, new SortSeriesByNameComparator());

				return requests;
			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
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

			// Any failure gives an empty list, which clears the displayed rows.
			return new ArrayList<RecordingRequest>();
		}

		@Override
		protected void onPostExecute(List<RecordingRequest> list)
		{
			SeriesListFragment.this.requests.clear();
			for (RecordingRequest request : list)
			{
				SeriesListFragment.this.requests.add(new RequestItem(request));
			}
			SeriesListFragment.this.seriesList.invalidate();
			
			// Checked positions belong to the old rows; clearing them keeps a stale check from
			// selecting a different request after the reload.
			clearCheckedItems();
			
			SeriesListFragment.this.adapter.notifyDataSetChanged();

			SherlockFragmentActivity activity = getSherlockActivity();

			// The fragment may have been detached while loading, leaving no activity to update.
			if (activity != null)
				activity.setSupportProgressBarIndeterminateVisibility(false);
		}
	}

	private void clearCheckedItems()
	{
		// The bound is the adapter count, which already reflects the refilled list here.
		for (int i = 0; i < seriesList.getAdapter().getCount(); i++)
		{
			if (seriesList.isItemChecked(i))
			{
				seriesList.setItemChecked(i, false);
			}
		}
	}

	class ApplySelectionTask extends AsyncTask<String, Void, Void>
	{
		public ApplySelectionTask()
		{
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected Void doInBackground(String... params)
		{
			// Requests are cancelled one after another on the background thread.
			for (RecordingRequest request : selectedRequests)
				recordingService.cancelRequest(request);

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{

			if (actionMode != null)
			{
				actionMode.finish();
				// Clearing the field lets the next tap start a fresh mode.
				actionMode = null;
			}
			SherlockFragmentActivity activity = getSherlockActivity();

			// Reloads afterwards so cancelled series drop out of the list. A fragment detached
			// while cancelling has no activity; its new view loads the list again.
			if (activity != null)
			{
				activity.setSupportProgressBarIndeterminateVisibility(false);
				new LoadSeriesTask().execute();
			}
		}

		
	}

}
