/*
 * Orders recording requests by Title with case-sensitive String.compareTo, so any left at the
 * default "Not Set" title sort among the others by that text.
 */
package grrr.android.remotetv.model.sorting;

import grrr.android.remotetv.model.RecordingRequest;

import java.util.Comparator;

public class SortSeriesByNameComparator implements Comparator<RecordingRequest> {
    @Override
    public int compare(RecordingRequest recordingRequest, RecordingRequest recordingRequest1) {
        return recordingRequest.Title.compareTo(recordingRequest1.Title);
    }
}
