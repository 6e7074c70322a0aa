/*
 * Shows the channel list from a server and coordinates three background tasks: log in, load
 * channels, and sync recordings. On resume or restart, refreshChannels checks the settings. It
 * then either redraws cached channels or starts LoginTask. A successful login starts
 * ChannelsLoadTask and RecordingsSyncTask unless one of the same class is already registered.
 * Running tasks and the channel list live in AppState, which is retained across configuration
 * changes and handed to the next instance in onCreate. stateLock serialises swaps of that state
 * with task callbacks that touch it. Channels are also saved in the instance bundle under
 * "Channels".
 */
package grrr.android.remotetv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

import grrr.android.remotetv.errors.ErrorMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RemotePotatoClientActivity extends SherlockFragmentActivity
{
    ListView channelList;
    private ChannelAdapter channelAdapter;
    /**
     * Becomes true when RecordingsSyncTask delivers its result. onChannelsLoaded checks it before
     * dismissing progressDialog.
     */
    private boolean loaded;
    /**
     * Set true when a ChannelsLoadTask is constructed, and false when its result is handled.
     */
    private boolean loadingChannels = false;
	private RemotePotatoService serverConnection;
    private ProgressDialog progressDialog;
    private TextView noServerText;
    LinearLayout errorLayout;
    private Button openSettingsButton;
    /**
     * Guards replacement of state and the changes to the channel list and task registry made from
     * task callbacks and lifecycle methods.
     */
    private Object stateLock = new Object();
    
    /**
     * ResultListener is the contract each task in the registry implements. It provides dismiss and
     * an untyped attachActivity, which the tasks cast to Activity.
     */
    public interface ResultListener
    {
    	public void dismiss();
    	public void attachActivity(Object activity);
    }
    public interface ProgressListener
    {
    	public void show();
    	public void dismiss();
    }
    public interface ActivityListener extends ResultListener
    {
    }
    public interface ProgressCallback extends ProgressListener
    {
    	public void attachActivity(Activity a);
    }
    
    /**
     * Holds the data that survives a configuration change. channels is the list instance bound to
     * ChannelAdapter, so code mutates it in place rather than reassigning it.
     */
    public class AppState
    {
    	public ListenerRegistry tasks = new ListenerRegistry();
    	public ArrayList channels = new ArrayList();
    }
    public AppState state = new AppState();
    
    /**
     * Wraps a ProgressDialog for one task. attachActivity creates a new dialog on the replacement
     * activity and drops the reference to the old one. dismiss tolerates a dialog that was never
     * shown.
     */
    public class ProgressIndicator implements ProgressCallback
    {
    	protected ProgressDialog dialog;
    	protected Activity activity;
    	private final String message;

    	public ProgressIndicator(Activity activity, String message)
    	{
	    	this.activity = activity; 
	    	this.message = message;
    	}
    	
		public void show()
		{
	    	dialog = ProgressDialog.show(activity, "", message);
	    	dialog.show();
		}

		public void attachActivity(Activity a) 
		{
			activity = a;
	    	dialog = ProgressDialog.show(activity, "", message);
	    	dialog.show();
		}

		public void dismiss() 
		{
			if (dialog != null)
			{
				dialog.dismiss();
			}
		}
    }

    public interface CompletionCallback
    {
        public abstract void onComplete();
    }

    public class NoOpCompletionCallback implements CompletionCallback
    {
        public void onComplete()
        {
        }

    }

    /**
     * Runs the login checks off the UI thread. It records in error the step that failed, which
     * onLoginResult then shows.
     */
    private class LoginTask extends AsyncCallbackTask implements ActivityListener, Serializable
    {
		private final RemotePotatoService serverConnection;
		private RemotePotatoClientActivity activity;
		private ErrorMessage error;
		private final CompletionCallback completionCallback;

		public LoginTask(RemotePotatoService serverConnection, RemotePotatoClientActivity activity, CompletionCallback callback)
		{
			super(new ProgressIndicator(activity, "Logging in..."));
			this.serverConnection = serverConnection;
			this.activity = activity;
            completionCallback = callback;
		}

		/**
		 * The checks short-circuit in order. A bad URL gives InvalidUrl with no network call. A
		 * failed ping gives CannotConnectToServer. A rejected login gives LoginFailed.
		 */
		protected Boolean login(String... args)
		{
			Boolean result;

			if (!serverConnection.isServerValid())
			{
				error = ErrorMessage.InvalidUrl;
				result = false;
			}
			else if (!serverConnection.ping())
			{
				error = ErrorMessage.CannotConnectToServer;
				result = false;
			}
			else
			{
				result = serverConnection.login();
				if (!result)
				{
					error  = ErrorMessage.LoginFailed;                		
				}
			}
			return result;
		}

		
		/**
		 * This only acts while the inherited finished flag is false. It moves the progress
		 * indicator and the activity reference to the new instance.
		 */
		public void attachActivity(Activity activity)
		{
			if (!finished)
			{
				this.callback.attachActivity(activity);
				this.activity = (RemotePotatoClientActivity)activity;
			}
		}

		/**
		 * On failure, it shows the error, empties the channel list, and resets the connection. On
		 * success, it runs the completion callback and then starts each follow-up task only if
		 * none of its class is registered. That prevents duplicate loads when logins overlap. In
		 * both cases the task unregisters itself, so later hasListenerOf checks no longer see it.
		 */
		protected void onLoginResult(Boolean loggedIn)
	    {
		     synchronized (stateLock)
		     {
		    	if (!loggedIn)
		    	{
	                 activity.showError(error);
	            	activity.state.channels.clear();
            		activity.channelAdapter.notifyDataSetChanged();
		    		serverConnection.reset();
		    	}
		    	else
		    	{
					completionCallback.onComplete();
					if (!activity.state.tasks.hasListenerOf(ChannelsLoadTask.class))
					{
						ChannelsLoadTask task = new ChannelsLoadTask(new ProgressIndicator(activity, "Loading channels..."), RemotePotatoClientActivity.this.serverConnection, activity);					
						activity.state.tasks.register(task);
						task.execute(new String[0]);
					}
		    		if (!activity.state.tasks.hasListenerOf(RecordingsSyncTask.class))
		    		{
		    			RecordingsSyncTask syncTask = new RecordingsSyncTask(new ProgressIndicator(activity, "Synchronising recordings"), RemotePotatoClientActivity.this.serverConnection);
		    			activity.state.tasks.register(syncTask);
				    	syncTask.execute(new String[0]);
		    		}
		    	}
				RemotePotatoClientActivity.this.state.tasks.unregister(LoginTask.this);
			  }
	     }

		@Override
		protected void handleResult(Object result) 
		{
			onLoginResult((Boolean) result);
		}
		
		public void dismiss()
		{
			notifyDone();
		}

		public void attachActivity(Object activity)
		{
			attachActivity((Activity)activity);
		}

		/**
		 * The cast holds because callers pass new String[0]. With varargs, that array becomes
		 * params itself.
		 */
		@Override
		protected Object doInBackground(Object[] params) 
		{
			return login((String[])params);
		}
	}

	private class ChannelsLoadTask extends AsyncCallbackTask implements ActivityListener
	{
		private final RemotePotatoService serverConnection;
		private RemotePotatoClientActivity activity;

		public ChannelsLoadTask(ProgressCallback listener, RemotePotatoService service, RemotePotatoClientActivity activity)
		{
			super(listener);
			this.serverConnection = service;
			this.activity = activity;
			loadingChannels = true;
		}

		protected List loadChannels(String... args) {

			return serverConnection.getChannels();
	   }

		/**
		 * If this task has already finished, there is no dialog left to move. It only refreshes
		 * the list of the activity it already holds.
		 */
		public void attachActivity(Activity a) 
		{
			if (!this.finished)
			{
				this.callback.attachActivity(a);
				this.activity = (RemotePotatoClientActivity)a;
			}
			else
			{
				this.activity.channelAdapter.notifyDataSetChanged();
			}
				
		}

		/**
		 * The result replaces the list contents in place under stateLock, so the adapter bound to
		 * that list sees the new channels. An empty result also resets the connection.
		 */
		protected void onChannelsLoaded(List result)
		{
			synchronized (stateLock)
			{
			       activity.state.channels.clear();
			       activity.state.channels.addAll(result);
		          activity.channelAdapter.notifyDataSetChanged();

			       if (activity.state.channels.isEmpty())
			       {
			    	   serverConnection.reset();
			       }
               	activity.loadingChannels = false;

               	// progressDialog is dismissed only once recordings have synced (loaded is true)
               	// and a dialog exists.
               	if (activity.loaded && activity.progressDialog != null)
               	{
               		activity.progressDialog.dismiss();
               	}
   				RemotePotatoClientActivity.this.state.tasks.unregister(ChannelsLoadTask.this);
		    }
		}

		@Override
		protected void handleResult(Object result) 
		{
			onChannelsLoaded((List) result);			
		}

		public void dismiss() 
		{
			this.notifyDone();
		}

		public void attachActivity(Object activity)
		{
			attachActivity((Activity)activity);
		}

		@Override
		protected Object doInBackground(Object[] params) 
		{
			return loadChannels((String[])params);
		}
	}
	
	/**
	 * Fetches recordings in the background. The handler does not store the returned list. It only
	 * sets loaded and unregisters the task.
	 */
	private class RecordingsSyncTask extends AsyncCallbackTask implements ActivityListener
	{
		private final RemotePotatoService serverConnection;

		public RecordingsSyncTask(ProgressCallback listener, RemotePotatoService service)
		{
			super(listener);
			this.serverConnection = service;
		}

		protected List loadRecordings(String... args) {

			return serverConnection.getRecordings();
	   }

		/**
		 * Unlike the other two tasks, this forwards to the progress callback whether or not the
		 * task has finished.
		 */
		public void attachActivity(final Activity a) 
		{
		     synchronized (stateLock)
		     {
					callback.attachActivity(a);
		     }
		}

		@Override
		protected void handleResult(Object result) 
		{
			onRecordingsLoaded((List) result);			
		}

		protected void onRecordingsLoaded(List result)
		{
	    	   synchronized (stateLock)
	    	   {
		    	RemotePotatoClientActivity.this.loaded = true;
		               		
		    	RemotePotatoClientActivity.this.state.tasks.unregister(RecordingsSyncTask.this);
		    	}
		}

		public void dismiss() 
		{
			synchronized (stateLock)
			{
				this.notifyDone();
			}
		}
		public void attachActivity(Object activity)
		{
			attachActivity((Activity)activity);
		}

		@Override
		protected Object doInBackground(Object[] params) 
		{
			return loadRecordings((String[])params);
		}
	}
    
	public void showCannotOpenItemDialog()
	{
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setMessage(this.getString(R.string.cannot_open_item));
		alertDialog.setButton("Ok", new NoOpClickListener(this));
		alertDialog.show();
	}
	
	private void openSearch()
    {
 	   Intent intent = new Intent(this, SearchActivity.class);
       startActivity(intent);
    }
	
    /**
     * Shows the EULA dialog on each creation until the preference records acceptance. Both buttons
     * and the key listener receive this activity.
     */
    private void showEulaIfNeeded()
    {
    	PreferenceSettings preferences = new PreferenceSettings(this);
		if (!preferences.isEulaAccepted())
		{
	        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	        alertDialog.setOnKeyListener(new ExitOnKeyListener(this));
			alertDialog.setMessage(this.getString(R.string.eula));
			alertDialog.setButton("Accept", new AcceptEulaClickListener(this));
			alertDialog.setButton2("Don't Accept", new FinishOnClickListener(this));
			alertDialog.show();
		}
    }
    
    /**
     * A list counts as stale when no login has been recorded, or when the last login is older than
     * 50 minutes. At 12:00 the threshold is 11:10, so a login at 11:05 is stale and one at 11:15
     * is fresh.
     */
    private boolean isChannelListStale()
    {
    	Calendar validRange = Calendar.getInstance();
    	validRange.add(Calendar.MINUTE, -50);
    	return (RemotePotatoService.lastLoginTime == null || RemotePotatoService.lastLoginTime.before(validRange.getTime()));
    }

    /**
     * The checks run in order: server URL, then credentials, then configuration. Only the first
     * two show an error text. Every failing branch empties the list, so the empty view appears.
     * The method returns true only when all checks pass.
     */
    private boolean checkSettings()
    {
    	boolean valid = false;
    	if (!serverConnection.isServerValid())
    	{
    		showError(ErrorMessage.InvalidUrl);
    		state.channels.clear();
    		channelAdapter.notifyDataSetChanged();
    	}
    	else if (!serverConnection.hasCredentials())
    	{
    		showError(ErrorMessage.InvalidCredentials);
    		state.channels.clear();
    		channelAdapter.notifyDataSetChanged();
    	}
    	else if (!serverConnection.isConfigured())
    	{
    		state.channels.clear();
    		channelAdapter.notifyDataSetChanged();
    	}
    	else
    	{
    		valid = true;
    	}    		
    	return valid;
    }
    
	/**
	 * With valid settings, a fresh and non-empty list is just redrawn. Otherwise a LoginTask is
	 * registered and started, and its success path loads channels.
	 */
	void refreshChannels()
    {
		ActionBarNavigation.setupNavigation(this);
    	if (checkSettings())
    	{
  	          if (!isChannelListStale() && !state.channels.isEmpty())
		       {
	 	          channelAdapter.notifyDataSetChanged();
		       }
		       else
		       {
	               LoginTask task = new LoginTask(serverConnection, this, new NoOpCompletionCallback());
	 	          state.tasks.register(task);
	               task.execute(new String[0]);
		       }
    	}
    }
	
    /**
     * Saved channels are copied only when the bundle list is non-empty with a non-null first entry
     * and the current list is empty. A list retained through AppState therefore takes precedence
     * over the bundle.
     */
    private void restoreChannels(Bundle savedInstanceState)
    {
    	if (savedInstanceState != null)
        {
        	if (savedInstanceState.containsKey("Channels"))
        	{
		        ArrayList channels = (ArrayList)savedInstanceState.getSerializable("Channels");
		        if (channels.size() > 0 && channels.get(0) != null)
		        {
		        	if (state.channels.isEmpty())
		        	{
		        		state.channels.clear();
		        		state.channels.addAll(channels);
		        	}
		        }
        	}
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
        setContentView(R.layout.main);
        noServerText = (TextView)findViewById(R.id.noServerText);
      
        ActionBarNavigation.setupNavigation(this);
            
        synchronized (stateLock)
        {
	        // This returns the AppState given by onRetainCustomNonConfigurationInstance before a
	        // configuration change, and null on a fresh launch. The retained registry is then
	        // passed this new instance.
	        AppState savedState = (AppState)getLastCustomNonConfigurationInstance();
	        if (savedState != null)
	        {
	        	state = savedState;
	        	state.tasks.dispatchActivity(this);
	        }
        }
        
        // restoreChannels runs after the state swap, so it checks and fills the retained list
        // rather than the discarded one.
        restoreChannels(savedInstanceState);
        
        serverConnection = new RemotePotatoServiceFactory().createService(this);
      
        errorLayout = (LinearLayout)findViewById(R.id.errorLayout);
        channelList = (ListView)findViewById(R.id.gridView1);
        
        // errorLayout shows whenever the adapter has no channels.
        channelList.setEmptyView(errorLayout);

        // The adapter must be built after state may have been replaced above. Otherwise it would
        // hold the list of the discarded AppState.
        channelAdapter = new ChannelAdapter(this, state.channels);
        channelList.setAdapter(channelAdapter);
        channelList.setOnItemClickListener(new ChannelItemClickListener(this));

        openSettingsButton = (Button)findViewById(R.id.openSettings);
        openSettingsButton.setOnClickListener(new PreferencesClickListener(this));
        
        showEulaIfNeeded();

        if (checkSettings())
        {
        	errorLayout.setVisibility(View.GONE);
        }
    }
    
    public void showError(ErrorMessage errorMessage)
    {
        noServerText.setText(errorMessage.localize(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	MenuInflater inflater = getSupportMenuInflater();
     	inflater.inflate(R.menu.menu, menu);
        return true;
    }
    
    @Override
    protected void onDestroy()
    {
 	   super.onDestroy();
 	   synchronized (stateLock)
 	   {
	  	  // This runs under stateLock so it cannot interleave with task callbacks that take the
	  	  // same lock.
	  	  state.tasks.dispatchAll();
	  }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) 
    {
    	switch (keyCode)
     	{
     		case KeyEvent.KEYCODE_SEARCH:
     			this.openSearch();
     			break;
     	}
      	// The search key opens search and is still passed to the superclass.
      	return super.onKeyDown(keyCode, msg);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        	case R.id.search:
        	{
        		// Search is refused with a dialog until some channels have loaded.
        		if (state.channels.isEmpty())
        		{
        			showCannotOpenItemDialog();
        		}
        		else
        		{
		           Intent intent = new Intent(this, SearchActivity.class);
		           startActivity(intent);
        		}
        		break;
        	}
        	case R.id.Refresh:
        	{
        		// Resetting the connection and clearing the list means refreshChannels sees an
        		// empty list and logs in again instead of reusing the cache.
        		serverConnection.reset();
        		state.channels.clear();
        		refreshChannels();
        		break;
        	}
        	case R.id.preferences:
        	{
        		Intent intent = new Intent(this, PreferencesActivity.class);
        		startActivity(intent);
        		break;
        	}
        }
        // Every item is reported as handled, including ones not matched above, so none reach the
        // superclass.
        return true;
    }
    
   protected void onRestart()
   {
	   super.onRestart();
	   // After onRestart, onResume also runs, so refreshChannels is called from both.
	   refreshChannels();
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState)
   {
	   super.onRestoreInstanceState(savedInstanceState);
	   restoreChannels(savedInstanceState);
   }

   @Override
    protected void onResume()
   {
	   super.onResume();
       refreshChannels();
   }
    
    @Override
	public Object onRetainCustomNonConfigurationInstance() 
    {
    	synchronized (stateLock)
    	{
    		return state;
       }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    	super.onSaveInstanceState(outState);
    	synchronized (stateLock)
    	{
	        // Saved for restoreChannels. Each channel must be Serializable for the bundle to
	        // accept the list.
	        outState.putSerializable("Channels", state.channels);
    	}
    }
}
