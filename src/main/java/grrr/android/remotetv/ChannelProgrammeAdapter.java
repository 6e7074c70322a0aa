/*
 * Reuses the ProgrammeAdapter row, then fills in and shows its channelName label with the
 * programme's channel name.
 */
package grrr.android.remotetv;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import grrr.android.remotetv.model.Programme;

import java.util.List;

public class ChannelProgrammeAdapter extends ProgrammeAdapter {

	public ChannelProgrammeAdapter(Context ctx, List programmes){
		super(ctx, programmes);
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View actualView = super.getView(position, view, parent);
		Programme prog = (Programme)programmes.get(position);
		if(prog != null){
			TextView channel = (TextView)actualView.findViewById(R.id.channelName);
			if(prog.Channel != null){
				channel.setText(prog.Channel.Name);
			}
			// The label is made visible even when Channel is null; in that case it keeps whatever
			// text the recycled or newly inflated view already had.
			channel.setVisibility(View.VISIBLE);
		}
		return actualView;
	}

}
