/*
 * Displays one programme that arrives serialized in the launching intent, and fetches its full
 * details in the background. onCreate finds the views and builds two action-bar tabs, Details and
 * Other showings. It creates one list of other showings that the adapter and the action-mode
 * callback share, and it starts ProgrammeLoadTask last. The task's background half fills the same
 * Programme object from the server and sorts its other showings by date. Its UI-thread half writes
 * the fields into the views and refills the shared list in place. The Up button returns to the
 * channel list activity.
 */
package grrr.android.remotetv;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

import grrr.android.remotetv.model.Programme;
import grrr.android.remotetv.model.sorting.SortProgrammesByDateComparator;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.xml.sax.SAXException;

public class ProgrammeViewActivity extends SherlockFragmentActivity
{
	private Programme programme;
    private RemotePotatoService serverConnection; 
    private TextView programmeNameView;
    private TextView subtitleView;
    private TextView descriptionView;
	private ImageView thumbnailView;
	private TextView dateView;
	private TextView castView;
	private RatingBar ratingBar;
	LinearLayout detailsView;
	ListView otherShowingsList;

	ProgrammeListActionModeCallback showingsController;

	/**
	 * This single list instance is handed to the adapter and to showingsController. showProgramme
	 * refills it with clear/addAll instead of replacing it, so both holders keep seeing the
	 * current showings.
	 */
	List otherShowings = new ArrayList();
	private ProgrammeAdapter otherShowingsAdapter;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.programmeviewlayout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setSupportProgressBarIndeterminateVisibility(false);
        programmeNameView = (TextView)findViewById(R.id.programmeName);
        subtitleView = (TextView)findViewById(R.id.programmeTitle);
        descriptionView = (TextView)findViewById(R.id.programmeDescription);
        
        serverConnection = new RemotePotatoServiceFactory().createService(this);
        
        dateView = (TextView)findViewById(R.id.programmeDate);
		Bundle bundle = getIntent().getExtras();
        // The launching intent must carry a serialized Programme under the key "ProgrammeId".
        // getExtras returns null when an intent has no extras, so bundle would be null here.
        programme = (Programme)bundle.getSerializable("ProgrammeId");
		thumbnailView = (ImageView)findViewById(R.id.thumbnail);		
		castView = (TextView)findViewById(R.id.cast);
		getSupportActionBar().setTitle("Programme");
		detailsView = (LinearLayout)findViewById(R.id.detailsView);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		otherShowingsList = (ListView)findViewById(R.id.otherShowingsList);
		
		ActionBar.Tab detailsTab = getSupportActionBar().newTab();
        detailsTab = detailsTab.setText("Details");
		otherShowingsAdapter = new ChannelProgrammeAdapter(this, otherShowings);
		otherShowingsList.setAdapter(otherShowingsAdapter);
		showingsController = new ProgrammeListActionModeCallback(this.serverConnection, otherShowings, otherShowingsAdapter, this);
		
		ratingBar = (RatingBar)findViewById(R.id.rating);

		wireListListeners();
		detailsTab.setTabListener(new DetailsTabListener(this));

		getSupportActionBar().addTab(detailsTab);
		ActionBar.Tab showingsTab = getSupportActionBar().newTab();
        showingsTab = showingsTab.setText("Other showings");
        showingsTab.setTabListener(new ListTabListener(this));
		getSupportActionBar().addTab(showingsTab);
        
		// The task starts only after every view field is assigned, because onPostExecute writes
		// into all of them.
		ProgrammeLoadTask task = new ProgrammeLoadTask(this);
		task.execute();
     }
    
    private void wireListListeners()
    {
		otherShowingsList.setOnItemClickListener(new ProgrammeItemClickListener(this));
        otherShowingsList.setOnItemLongClickListener(new ProgrammeItemLongClickListener(this));
    }
	
	private class ProgrammeLoadTask extends AsyncTask<String, Void, Programme>
	{
		private final Context context;

		/**
		 * The constructor runs on the UI thread and turns the action-bar spinner on. showProgramme
		 * turns it off again when loading ends.
		 */
		public ProgrammeLoadTask(Context context)
		{
			this.context = context;
			setSupportProgressBarIndeterminateVisibility(true);
		}
		
		/**
		 * "HH:mm" is 24-hour time, so 9:30 pm formats as "21:30". A new SimpleDateFormat is built
		 * on each call.
		 */
		private String formatTime(Date date)
		{
			return new SimpleDateFormat("HH:mm").format(date);
		}
		
		private String formatDayAndTime(Date date)
		{
			return new SimpleDateFormat("E HH:mm").format(date);
		}
		
		/**
		 * loadProgrammeInfo fills the existing programme object in place, and the method returns
		 * that same object. The four checked exceptions are printed and swallowed, so the
		 * programme is still returned with whatever fields it had. The sort runs only if the load
		 * did not throw.
		 */
		protected Programme loadProgramme(String... args) {
			
	       try
	       {
	    	   serverConnection.loadProgrammeInfo(programme);
	    	   SortProgrammesByDateComparator sorter = new SortProgrammesByDateComparator();
	    	   Collections.sort(programme.OtherShowings, sorter);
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
			
			return programme;
		}

		/**
		 * This runs on the UI thread through onPostExecute, after loadProgramme has finished
		 * off-thread.
		 */
		protected void showProgramme(Programme result)
		{
            programmeNameView.setText(result.Name);
            // A null subtitle hides its view completely, so it takes no space in the layout.
            if (result.SubTitle == null)
            {
            	subtitleView.setVisibility(View.GONE);
            }
            else
            {
            	subtitleView.setVisibility(View.VISIBLE);
            }
            subtitleView.setText(result.SubTitle);
            descriptionView.setText(result.Description);
            otherShowings.clear();
            otherShowings.addAll(result.OtherShowings);

           	// Rating is scaled from a 0–10 range onto five stars. For example, Rating 7 gives 7 /
           	// 10 * 5 = 3.5 stars.
           	ratingBar.setRating(result.Rating / 10f * 5);
           	
           	dateView.setText(formatDayAndTime(result.startTime) + " - " + formatTime(result.endTime));

           	// Each actor is followed by a comma, the last one included, so ["A", "B"] shows as
           	// "A,B,". A null Cast shows an empty string.
           	String castInfo = "";
           	if (result.Cast != null)
           	{
           		for (String actor : result.Cast)
           		{
           			castInfo = castInfo + actor + ",";
           		}
           	}
           	castView.setText(castInfo);

            // programme is the same object as result, because loadProgramme returns the field. The
            // thumbnail is fetched by a separate task that writes into thumbnailView. With no URL,
            // the image view is hidden instead.
            if (programme.ThumbnailUrl != null)
            {
            	ImageDownloadTask imageTask = new ImageDownloadTask(thumbnailView, programme.ThumbnailUrl);
            	imageTask.execute(new String[0]);
            }
            else
            {
            	thumbnailView.setVisibility(View.GONE);
            }
            setSupportProgressBarIndeterminateVisibility(false);
		}

		protected void onPostExecute(Programme result) {
			showProgramme(result);
        }

		@Override
		protected Programme doInBackground(String... params) {
			return loadProgramme(params);
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up starts the main activity with FLAG_ACTIVITY_CLEAR_TOP. If that activity is already in
        // the task, it is brought forward and the activities above it are finished.
        switch (item.getItemId()) {
            case android.R.id.home:
            {
            	Intent intent = new Intent(this, RemotePotatoClientActivity.class);
            	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	startActivity(intent);
            	return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

}
