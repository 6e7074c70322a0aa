/*
 * Serializable programme listing with public fields. Identity in equals and hashCode rests on
 * ProgrammeId alone, so sets and maps treat two instances with the same id as one. isOnNow
 * compares the current clock against startTime and endTime.
 */
package grrr.android.remotetv.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Programme implements Serializable {
    private static final long serialVersionUID = 1L;

    public String ProgrammeId;
    public String Name;
    public String SubTitle;
    public String Description;
    public Date startTime;
    public Date endTime;
    public String[] Cast;
    public int Rating;
    public boolean IsRecorded;
    public boolean IsRecordedAsSeries;
    public Channel Channel;
    public String ProgrammeType;
    public long SeriesId;
    public String ThumbnailUrl;
    public List OtherShowings;
    public boolean IsHd;
    public String Filename;

    @Override
    public boolean equals(Object o) {
        // Expects a Programme or null; any other type fails the cast with ClassCastException.
        // ProgrammeId must be non-null on both sides.
        Programme programme = (Programme)o;
        return programme != null && programme.ProgrammeId.toString().equals(ProgrammeId.toString());
    }

    @Override
    public int hashCode() {
        return ProgrammeId.hashCode();
    }

    public boolean isOnNow() {
        Date currentTime = new Date();
        // Both bounds are exclusive, so the exact start or end instant counts as not on now.
        return currentTime.before(endTime) && currentTime.after(startTime);
    }
}
