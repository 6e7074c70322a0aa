/*
 * Lets the user type search terms into an action-bar text box and lists the matching programmes
 * sorted by date. Each search runs in ProgrammeSearchTask, which is registered in a
 * ListenerRegistry so that startSearch will not start a second search while one is registered.
 * Across a configuration change, the results list and the registry are retained together. The new
 * instance restores them and dispatches itself to the task, which then shows a new progress dialog
 * or delivers results it finished with in the meantime.
 */
package grrr.android.remotetv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

import grrr.android.remotetv.model.sorting.SortProgrammesByDateComparator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.xml.sax.SAXException;

public class SearchActivity extends SherlockFragmentActivity {
	private EditText searchText;
	private ImageButton searchButton;

	private ListView resultsList;
	private RemotePotatoService searchService;
	private ProgrammeAdapter adapter;
	ProgrammeListActionModeCallback searchController;
	private TextView emptyView;
	/**
	 * The adapter and the action-mode callback share this list by reference, so it is edited in
	 * place and never replaced.
	 */
	List results = new ArrayList();

	/**
	 * Holds running search tasks, and is replaced by the retained registry after a configuration
	 * change.
	 */
	private ListenerRegistry tasks = new ListenerRegistry();

	/**
	 * activity points at whichever SearchActivity instance is current, and attachActivity swaps it
	 * after recreation.
	 */
	private class ProgrammeSearchTask extends AsyncTask implements RemotePotatoClientActivity.ActivityListener {
		private SearchActivity activity;
		private ProgressDialog progressDialog;
		public List results = new ArrayList();
		public boolean completed;

		public ProgrammeSearchTask(SearchActivity searchActivity) {
			activity = searchActivity;
			progressDialog = ProgressDialog.show(SearchActivity.this, "", "Searching programmes..");
			progressDialog.show();
		}

		protected List search(String... param) {
			try {
				String terms = searchText.getText().toString();
				results = searchService.searchProgrammes(terms);
				// The results are sorted before completed is set, so a late attach delivers the
				// sorted list.
				Collections.sort(results, new SortProgrammesByDateComparator());
				completed = true;
				return results;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
			// After any caught failure the task still completes, and its empty list clears the
			// displayed results.
			completed = true;
			return new ArrayList();
		}

		protected void deliverResults(List result) {
			if (activity != null) {
				activity.updateResults(result);
				// Unregistering the task lets startSearch begin a new search.
				activity.tasks.unregister(this);
			}
			progressDialog.dismiss();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return search((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			deliverResults((List) result);
		}

		@Override
		public void dismiss() {
			progressDialog.dismiss();
		}

		@Override
		public void attachActivity(Object activity) {
			attachActivity((Activity) activity);
		}

		/**
		 * If the search is still running, the old dialog belonged to the destroyed window, so a
		 * new one is shown on this activity. If the search has already finished, its stored
		 * results are delivered now and the task leaves the registry.
		 */
		public void attachActivity(Activity attachingActivity) {
			activity = (SearchActivity) attachingActivity;
			if (!completed) {
				progressDialog = ProgressDialog.show(attachingActivity, "", "Searching programmes..");
				progressDialog.show();

			} else {
				activity.updateResults(results);
				activity.tasks.unregister(this);
			}
		}
	}

	private void initListeners() {
		resultsList.setOnItemClickListener(new SearchResultClickListener(this));
		resultsList.setOnItemLongClickListener(new SearchItemLongClickListener(this));
	}

	final void startSearch() {
		// Allows at most one search at a time, so a tap while a task is registered does nothing.
		if (!tasks.hasListenerOf(ProgrammeSearchTask.class)) {
			ProgrammeSearchTask programmeSearchTask = new ProgrammeSearchTask(this);
			tasks.register(programmeSearchTask);
			// The parameters are ignored, and search reads the terms from searchText.
			programmeSearchTask.execute(new String[0]);
		}
	}

	/**
	 * Copies into the existing list instead of replacing it, because the adapter holds this list.
	 */
	public void updateResults(List upcoming) {
		results.clear();
		results.addAll(upcoming);
		adapter.notifyDataSetChanged();
	}

	private class SearchState {
		List results;
		ListenerRegistry tasks;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.search);

		setSupportProgressBarIndeterminateVisibility(false);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		RemotePotatoServiceFactory serviceFactory = new RemotePotatoServiceFactory();
		searchService = serviceFactory.createService(this);

		resultsList = (ListView) findViewById(R.id.searchResults);
		emptyView = (TextView) findViewById(R.id.empty);

		resultsList.setEmptyView(emptyView);

		adapter = new ChannelProgrammeAdapter(this, results);

		resultsList.setAdapter(adapter);

		searchController = new ProgrammeListActionModeCallback(searchService, results, adapter, this);

		getSupportActionBar().setTitle("Search");

		// Retained results are shown again, and the task registry is restored and re-dispatched, so
		// a running search delivers to this activity.
		SearchState state = (SearchState) getLastCustomNonConfigurationInstance();
		if (state != null) {
			if (state.results != null && !state.results.isEmpty()) {
				results.clear();
				results.addAll(state.results);
				adapter.notifyDataSetChanged();
			}
			if (state.tasks != null) {
				tasks = state.tasks;
				tasks.dispatchActivity(this);
			}
		}

		initListeners();

		// Keeps the soft keyboard visible so that terms can be typed at once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuItem searchItem = menu.add(Menu.NONE, 1, Menu.NONE, "SEARCH");
		searchItem.setIcon(R.drawable.ic_menu_search).setActionView(R.layout.menusearchtext)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		View searchActionView = searchItem.getActionView();
		searchButton = (ImageButton) searchActionView.findViewById(R.id.searchButtonImage);
		searchButton.setOnClickListener(new SearchButtonClickListener(this));

		searchText = (EditText) searchActionView.findViewById(R.id.searchTextBox);
		searchText.setOnEditorActionListener(new SearchEditorActionListener(this));
		searchText.requestFocus();

		return true;
	}

	@Override
	protected void onDestroy() {
		tasks.dispatchAll();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				Intent upIntent = new Intent(this, RemotePotatoClientActivity.class);
				// CLEAR_TOP returns to an existing main activity by finishing the activities above
				// it, instead of stacking a new one.
				upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(upIntent);
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// The same list and registry objects are passed on, and the registry lets the next
		// instance reach a task that is still running.
		SearchState state = new SearchState();
		state.tasks = tasks;
		state.results = results;
		return state;
	}
}
