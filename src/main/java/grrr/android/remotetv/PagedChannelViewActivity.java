package grrr.android.remotetv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per channel, each a ChannelProgrammesFragment, opened at the channel that was tapped.
 */
public class PagedChannelViewActivity extends SherlockFragmentActivity
{
	ViewPager pager;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView; RecordingTask shows this spinner.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.pagedchannelview);
		setSupportProgressBarIndeterminateVisibility(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The channel list travels as a Serializable ArrayList; the index is absent when the
		// navigation list opens this screen.
		List channels = (ArrayList) getIntent().getSerializableExtra("Channels");
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ChannelPagerAdapter(getSupportFragmentManager(), channels));
		pager.setCurrentItem(getIntent().getIntExtra("initialChannelIndex", 0));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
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
