/*
 * Series recording scopes by channel and time; RecordingRequest defaults to ThisChannelThisTime.
 */
package grrr.android.remotetv.model;

public enum SeriesRequestType {
    ThisChannelThisTime,
    ThisChannelAnyTime,
    AnyChannelAnyTime
}
