/*
 * Binds a list of channels to list rows that show each channel's number and name. A row is
 * inflated from its layout on first use and reused when the list view hands an old row back. Only
 * getCount and getView read the list; the item and id lookups return fixed values.
 */
package grrr.android.remotetv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import grrr.android.remotetv.model.Channel;

import java.util.List;

public class ChannelAdapter extends BaseAdapter
{

	private final Context context;
	/**
	 * Raw list: getView casts each element to Channel, so any other element type throws
	 * ClassCastException there.
	 */
	private final List channels;

	public ChannelAdapter(Context context, List channels)
	{
		this.context = context;
		this.channels = channels;
	}

	@Override
	public int getCount()
	{
		return channels.size();
	}

	@Override
	public Object getItem(int arg0)
	{		
		return null;
	}

	@Override
	public long getItemId(int arg0)
	{
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		if(view == null)
		{
			LayoutInflater inflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflator.inflate(R.layout.channellistitemlayout, null);
		}
		
		Channel channel = (Channel)channels.get(position);
		// A null entry leaves whatever text a reused row already held.
		if(channel != null)
		{
			((TextView)view.findViewById(R.id.channelNumber)).setText(String.valueOf(channel.ChannelNumber));
			((TextView)view.findViewById(R.id.textView1)).setText(channel.Name);
		}
		
		return view;
	}
}
