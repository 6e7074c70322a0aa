/*
 * Holds the outcome of a request to schedule a recording.
 */
package grrr.android.remotetv;

public class RecordingResult {
	public String message;
	public boolean success;
	public boolean hasConflicts;
	public String detail;
}
