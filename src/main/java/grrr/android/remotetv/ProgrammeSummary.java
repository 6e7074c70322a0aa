package grrr.android.remotetv;

/**
 * Getters a programme exposes for display; no setters are declared.
 */
public interface ProgrammeSummary {

	boolean isRecorded();
	String getName();
	String getSubTitle();
	String getProgrammeType();
	String getChannelName();
	String getDescription();
	int getSeriesLength();
	boolean isRecordedAsSeries();
	int getDuration();
	int getChannelId();
	boolean isHd();

}
