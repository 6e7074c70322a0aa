/*
 * Keep-until choices that a RecordingRequest serializes, with NotSet as its default.
 */
package grrr.android.remotetv.model;

public enum KeepUntilType {
    UntilUserWatched,
    UntilUserDeletes,
    UntilEligible,
    OneWeek,
    LatestEpisodes,
    NotSet
}
