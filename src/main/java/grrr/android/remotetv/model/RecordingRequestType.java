/*
 * Kinds of recording request; RecordingRequest defaults to OneTime.
 */
package grrr.android.remotetv.model;

public enum RecordingRequestType {
    Manual,
    OneTime,
    Series,
    Unknown,
    Keyword
}
