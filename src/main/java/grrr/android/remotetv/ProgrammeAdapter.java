package grrr.android.remotetv;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import grrr.android.remotetv.model.Programme;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * List adapter that renders each programme row with title, time, quality, record state and type.
 */
public class ProgrammeAdapter extends BaseAdapter {

	protected final List programmes;
	private final Context context;

	public ProgrammeAdapter(Context ctx, List theProgrammes) {
		super();
		context = ctx;
		programmes = theProgrammes;
	}
	
	private String formatTime(Date time){
		// "E HH:mm" gives a day and 24-hour time such as "Mon 21:30", in the default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("E HH:mm");
		return sdf.format(time);
	}

	@Override
	public int getCount() {
		return programmes.size();
	}

	@Override
	public Object getItem(int index) { //TODO: why would you actually really want this? Test just in case.
		return null;
	}

	@Override
	public long getItemId(int position) {
		//Default return value.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		//Check if there's something sensible in the view we've been given.
		//If there is, use it, we're too lazy to create a whole new one.
		View programmeView = view;
		// Rows are recycled, so every field below must be set on each call or a reused row shows
		// stale data.
		if(programmeView == null){
			//programmeView is not set, so set it.
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			programmeView = inflater.inflate(R.layout.programmeitemlayout, null);
		}
		//Correct, now get the programme we need for this position.
		Programme programme = (Programme)programmes.get(position);
		if(programme != null){
			//Get the component we're setting and set it.
			TextView title = (TextView)programmeView.findViewById(R.id.Title);
			title.setText(programme.Name);
			
			TextView subTitle = (TextView)programmeView.findViewById(R.id.subtitle);	
			subTitle.setText(programme.SubTitle);
			// The subtitle line is hidden when it is null or empty, so it takes no space.
			subTitle.setVisibility(programme.SubTitle == null || TextUtils.isEmpty(programme.SubTitle) ? View.GONE : View.VISIBLE);
			
			TextView timing = (TextView)programmeView.findViewById(R.id.timing);
			timing.setText(formatTime(programme.startTime));
			
			TextView quality = (TextView)programmeView.findViewById(R.id.quality);
			// HD rows show "HD"; others are cleared so recycled rows don't keep the label.
			if(programme.IsHd)
				quality.setText("HD");
			else
				quality.setText("");
			
			TextView record = (TextView)programmeView.findViewById(R.id.recordState);
			TextView recordSeries = (TextView)programmeView.findViewById(R.id.seriesState);
			// The series badge shows only when the programme is also recorded; an unrecorded
			// programme hides both.
			if(programme.IsRecorded){
				if(programme.IsRecordedAsSeries){
					record.setVisibility(View.VISIBLE);
					recordSeries.setVisibility(View.VISIBLE);
				}
				else{
					record.setVisibility(View.VISIBLE);
					recordSeries.setVisibility(View.GONE);
				}
			}
			else{
				record.setVisibility(View.GONE);
				recordSeries.setVisibility(View.GONE);
			}
			
			TextView type = (TextView)programmeView.findViewById(R.id.Type);
			type.setText(programme.ProgrammeType);
			// Known types get their own background; "None" or no type hides the label and any other
			// type uses Blue.
			if(programme.ProgrammeType != null){
				if(programme.ProgrammeType.equals("Movie")){
					type.setBackgroundResource(R.color.guideBackground);
					type.setVisibility(View.VISIBLE);
				}
				else if(programme.ProgrammeType.equals("Sport")){
					type.setBackgroundResource(R.color.abs__background_holo_dark);
					type.setVisibility(View.VISIBLE);
				}
				else if(programme.ProgrammeType.equals("Kids")){
					type.setBackgroundResource(R.color.abs__holo_blue_light);
					type.setVisibility(View.VISIBLE);
				}
				else if(programme.ProgrammeType.equals("News")){
					type.setBackgroundResource(R.color.DarkGreen);
					type.setVisibility(View.VISIBLE);
				}
				else if(programme.ProgrammeType.equals("None")){
					type.setVisibility(View.GONE);
				}
				else{
					type.setBackgroundResource(R.color.Blue);
					type.setVisibility(View.VISIBLE);
				}
			}
			else{
				type.setVisibility(View.GONE);
			}
		}
		//Tell the parent list the view we created is nice.
		return programmeView;
	}

}
