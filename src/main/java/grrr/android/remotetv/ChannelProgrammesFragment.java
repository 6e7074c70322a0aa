/*
 * Shows one channel's programme guide as a list that loads about a day at a time in the
 * background. onCreateView reads the channel from the fragment arguments, builds the list with a
 * loading footer, wires the click, long-click and scroll listeners, and starts a load for the next
 * 24 hours. The package-level fields are shared with the listener classes: programmes is the list
 * the adapter shows, and loading and endReached tell a scroll listener whether another load may
 * start. Each finished load appends its results, and an empty result removes the footer and marks
 * the end.
 */
package grrr.android.remotetv;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import grrr.android.remotetv.model.Channel;
import grrr.android.remotetv.model.Programme;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.xml.sax.SAXException;

public class ChannelProgrammesFragment extends Fragment {

	ListView programmesList;
	private ProgrammeAdapter adapter;
	ProgrammeListActionModeCallback actionModeCallback;
	RemotePotatoService recordingService;
	/**
	 * The same instance is handed to the adapter and to the action-mode callback, so it must be
	 * changed in place and never replaced.
	 */
	List<Programme> programmes = new ArrayList<Programme>();
	private Channel channel;
	private View footerView;
	/**
	 * Set once a load returns nothing; a scroll listener checks it before starting another load.
	 */
	boolean endReached = false;
	/**
	 * Set by a scroll listener when it starts a load and cleared in onPostExecute, so loads do not
	 * overlap.
	 */
	boolean loading = false;

	private void setupListeners() {
		programmesList.setOnItemClickListener(new ProgrammeOpenListener(this));

		programmesList.setOnItemLongClickListener(new ChannelProgrammeLongClickListener(this));

		programmesList.setOnScrollListener(new NextDayScrollListener(this));
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.channelview, container, false);

		// The channel arrives as a Serializable under the key "ChannelId".
		channel = (Channel) getArguments().getSerializable("ChannelId");
		recordingService = new RemotePotatoServiceFactory().createService(getActivity());

		programmesList = (ListView) view.findViewById(R.id.programmeslist);
		footerView = inflater.inflate(R.layout.loadinglistviewitemfooter, null,
				false);
		// The footer is added before setAdapter, since older Android versions only allow
		// addFooterView before an adapter is set.
		programmesList.addFooterView(footerView);

		adapter = new ProgrammeAdapter(getActivity(), programmes);

		programmesList.setAdapter(adapter);

		// The callback gets the same programmes list and adapter, so its changes show in this
		// list.
		this.actionModeCallback = new ProgrammeListActionModeCallback(recordingService, programmes, adapter, (SherlockFragmentActivity) getActivity());

		setupListeners();

		Calendar c = Calendar.getInstance();
		c.add(Calendar.HOUR_OF_DAY, 24);
		// The first window runs from now to 24 hours later. Each getInstance call reads the clock
		// separately.
		new LoadProgrammesTask(Calendar.getInstance().getTime(), c.getTime()).execute();

		return view;
	}

	@SuppressWarnings("rawtypes")
	class LoadProgrammesTask extends AsyncTask<String, Void, List> {
		private final Date start;
		private final Date end;

		public LoadProgrammesTask(Date start, Date end) {
			this.start = start;
			this.end = end;
		}

		@Override
		protected List doInBackground(String... params) {
			try {
				// Runs off the UI thread. It reads the channel and service fields set in
				// onCreateView.
				return recordingService.getGuide(ChannelProgrammesFragment.this.channel.ChannelId, start, end);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}

			// Any network or parse failure is only logged and becomes an empty list, which
			// onPostExecute treats as the end of the guide.
			return new ArrayList<Programme>();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(List args) {
			if (args.isEmpty()) {
				footerView.setVisibility(View.GONE);
				endReached = true;
				programmesList.removeFooterView(footerView);
			}

			// Appending keeps earlier days in place. The adapter is then told about the change.
			programmes.addAll(args);

			adapter.notifyDataSetChanged();

			loading = false;
		}
	}
}
