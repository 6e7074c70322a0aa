/*
 * Supplies one pager page per channel. Each page is a new ChannelProgrammesFragment whose
 * arguments carry that channel under "ChannelId", and the page title is the channel's Name.
 */
package grrr.android.remotetv;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import grrr.android.remotetv.model.Channel;

import java.io.Serializable;
import java.util.List;

public class ChannelPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Held by reference, not copied, so the page count follows the caller's list. Entries must be
	 * Channel objects, since getItem casts them to Serializable and getPageTitle casts them to
	 * Channel.
	 */
	private final List channels;

	public ChannelPagerAdapter(FragmentManager fm, List theChannels) {
		super(fm);
		channels = theChannels;
	}

	@Override
	public int getCount() {
		return channels.size();
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = new ChannelProgrammesFragment();

		Bundle args = new Bundle();
		args.putSerializable("ChannelId", ((Serializable)channels.get(position)));
		fragment.setArguments(args);

		return fragment;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {        
	    return ((Channel)channels.get(position)).Name;
	}

}
