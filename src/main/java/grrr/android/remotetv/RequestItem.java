/*
 * Wraps one recording request as a row item in the series list.
 */
package grrr.android.remotetv;

import grrr.android.remotetv.model.RecordingRequest;

public class RequestItem
{

	public RequestItem(RecordingRequest request)
	{
		this.request = request;
	}
	private final RecordingRequest request;
	
	public RecordingRequest getRequest()
	{
		return request;
	}

}
