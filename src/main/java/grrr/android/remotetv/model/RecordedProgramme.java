/*
 * Programme plus the ids of its recording request and its recording.
 */
package grrr.android.remotetv.model;

public class RecordedProgramme extends Programme {

    private static final long serialVersionUID = 1L;

    public long RecordingRequestId;
    public long RecordingId;
}
