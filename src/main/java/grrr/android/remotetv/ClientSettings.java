package grrr.android.remotetv;

/**
 * Client settings the service reads: server address, credentials, recording options; no setters
 * are declared.
 */
public interface ClientSettings {

	boolean isLoadImages();
	String getKeepFor();
	String getSeriesRequestType();
	String getUsername();
	String getPassword();
	String getServerUrl();
	int getServerCheckTimeout();
	boolean isCompressionEnabled();
	int getPreRecordingPadding();
	int getPostRecordingPadding();
	boolean isNewEpisodesOnly();

}
