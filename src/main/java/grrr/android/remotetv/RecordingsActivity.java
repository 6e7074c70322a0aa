/*
 * Shows recordings in two action-bar tabs, Programmes and Series. Each tab is backed by a fragment
 * placed in R.id.recordingsView and tagged with its tab's name. setupTabs runs from onCreate and
 * again from every onResume. Each run builds fresh fragments, removes earlier ones found by tag,
 * re-adds both, and detaches Series so that Programmes is visible first. onSaveInstanceState
 * removes the tagged fragments before the framework saves state, so setupTabs rebuilds them on the
 * next resume.
 */
package grrr.android.remotetv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

public class RecordingsActivity extends SherlockFragmentActivity 
{
	private Fragment programmesFragment;
	private Fragment seriesFragment;
	
	private void setupTabs()
	{
		ActionBar.Tab programmesTab = getSupportActionBar().newTab();
		programmesTab.setText("Programmes");
		
		programmesFragment = new RecordingsFragment();
		seriesFragment = new SeriesListFragment();

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Only the "Series" tag is looked up, and both fragments are then removed. This method
		// always adds the two fragments together.
		if (getSupportFragmentManager().findFragmentByTag("Series") != null)
		{
			transaction.remove(getSupportFragmentManager().findFragmentByTag("Series"));
			transaction.remove(getSupportFragmentManager().findFragmentByTag("Programmes"));
		}
		transaction.add(R.id.recordingsView, seriesFragment, "Series");
		transaction.add(R.id.recordingsView, programmesFragment, "Programmes");
		// Series is added and then detached, so its view is not shown while the first tab,
		// Programmes, is selected.
		transaction.detach(seriesFragment);
		transaction.commit();
		
		ActionBar.Tab seriesTab = getSupportActionBar().newTab();
		seriesTab.setText("Series");
		
		seriesTab.setTabListener(new FragmentTabListener(this, "Series", seriesFragment));
		programmesTab.setTabListener(new FragmentTabListener(this, "Programmes", programmesFragment));
		
		// setupTabs runs twice on a first start (onCreate, then onResume). Clearing the tabs first
		// stops the tab bar from collecting duplicates.
		getSupportActionBar().removeAllTabs();
		getSupportActionBar().addTab(programmesTab);
		getSupportActionBar().addTab(seriesTab);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    	// requestWindowFeature must be called before setContentView, otherwise Android throws.
    	requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.setContentView(R.layout.recordingslayout);
        setSupportProgressBarIndeterminateVisibility(false);

        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        setupTabs();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
    
    @Override
    protected void onResume() 
    {
    	super.onResume();
    	setupTabs();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
    	// Removing the tagged fragments keeps them out of the saved state. The commit happens
    	// before super.onSaveInstanceState, because a commit after state is saved throws
    	// IllegalStateException.
    	FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    	if (getSupportFragmentManager().findFragmentByTag("Series") != null)
    	{
    		transaction.remove(getSupportFragmentManager().findFragmentByTag("Series"));
    		transaction.remove(getSupportFragmentManager().findFragmentByTag("Programmes"));
    	}
    	transaction.commit();
    	super.onSaveInstanceState(outState);
    }
}
