/*
 * Orders programmes by Name with case-sensitive String.compareTo; a null Name throws
 * NullPointerException.
 */
package grrr.android.remotetv.model.sorting;

import grrr.android.remotetv.model.Programme;

import java.util.Comparator;

public class SortByNameRecordingComparator implements Comparator<Programme> {
    @Override
    public int compare(Programme programme, Programme programme1) {
        return programme.Name.compareTo(programme1.Name);
    }
}
