/*
 * Opens the paged channel view when a channel row is tapped. It passes the whole channel list and
 * the tapped channel's index so the pager starts on that channel.
 */
package grrr.android.remotetv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import grrr.android.remotetv.model.Channel;

class ChannelItemClickListener implements AdapterView.OnItemClickListener {
	final RemotePotatoClientActivity activity;

	ChannelItemClickListener(RemotePotatoClientActivity client) {
		activity = client;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {

		final Channel channel = (Channel) activity.state.channels.get(position);

		Bundle bundle = new Bundle();
		// indexOf returns the first equal element, so if the list holds equal channels this can
		// differ from position.
		bundle.putSerializable("initialChannelIndex", activity.state.channels.indexOf(channel));

		// The list goes into the bundle as a Serializable, so its elements must be serializable as
		// well.
		bundle.putSerializable("Channels", activity.state.channels);

		Intent myIntent = new Intent(Intent.ACTION_VIEW);
		myIntent.putExtras(bundle);
		myIntent.setClass(parent.getContext(), PagedChannelViewActivity.class);
		activity.startActivity(myIntent);
	}
		
}
