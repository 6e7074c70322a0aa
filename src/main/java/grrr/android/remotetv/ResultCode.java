/*
 * Outcomes that RecordingResponse maps a server reply to.
 */
package grrr.android.remotetv;

public enum ResultCode
{
	OK,
	TVNotConfigured,
	InvalidRequestId,
	SeriesOrKeywordDoesNotExist,
	Error,
	Failed,
	Unknown;
}
