/*
 * Opens the details screen for a tapped programme in a channel fragment, passing the programme
 * itself as a Serializable extra under "ProgrammeId".
 */
package grrr.android.remotetv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.io.Serializable;

class ProgrammeOpenListener implements AdapterView.OnItemClickListener
{
	final ChannelProgrammesFragment fragment;

	ProgrammeOpenListener(ChannelProgrammesFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// A tap on the loading footer, whose position equals the programme count, does nothing.
		if(position < fragment.programmes.size())
		{
			Bundle bundle = new Bundle();
			bundle.putSerializable("ProgrammeId", (Serializable) fragment.programmes.get(position));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtras(bundle);
			intent.setClass(fragment.getActivity(), ProgrammeViewActivity.class);
			fragment.getActivity().startActivity(intent);
		}
	}
}
