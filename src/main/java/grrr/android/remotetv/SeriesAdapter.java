/*
 * Shows series recording requests as list rows. Each row holds the title and, when a channel is
 * set, the channel name in brackets. Rows are inflated once and reused when the list hands them
 * back.
 */
package grrr.android.remotetv;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import grrr.android.remotetv.model.RecordingRequest;

import java.util.List;

public class SeriesAdapter extends BaseAdapter
{

	private final FragmentActivity activity;
	/**
	 * Raw list: getView casts each element to RequestItem.
	 */
	private final List items;

	public SeriesAdapter(FragmentActivity activity, List items)
	{
		this.activity = activity;
		this.items = items;
	}

	@Override
	public int getCount()
	{
		return items.size();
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
		if (view == null)
		{
			LayoutInflater inflator = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflator.inflate(R.layout.seriesview, null);
		}

		RecordingRequest request = ((RequestItem) items.get(position)).getRequest();
		// A null request leaves whatever text a reused row already held.
		if (request != null)
		{
			// Append the channel name when the request has a channel.
			String requestTitle = request.Title;
			if (request.Channel != null)
			{
				// For example, title "News" on a channel named "One" gives "News [One]".
				requestTitle = request.Title + " [" + request.Channel.Name + "]";
			}

			TextView text = (TextView) view.findViewById(R.id.text1);
			text.setText(requestTitle);
		}

		return view;
	}
}
