/*
 * Orders programmes by startTime, earliest first, with Date.compareTo; a null startTime throws
 * NullPointerException.
 */
package grrr.android.remotetv.model.sorting;

import grrr.android.remotetv.model.Programme;

import java.util.Comparator;

public class SortProgrammesByDateComparator implements Comparator<Programme> {
    @Override
    public int compare(Programme programme, Programme programme2) {
        return programme.startTime.compareTo(programme2.startTime);
    }
}
