/*
 * Turns a text reply from the server into a success flag and a ResultCode, and back into a
 * readable message.
 */
package grrr.android.remotetv;

public class RecordingResponse
{

	private final String message;

	public boolean success;

	public ResultCode status;

	public RecordingResponse(String message)
	{
		this.message = message;
		this.success = false;

		// Any message containing "Error" maps to Error. After that, an empty message or "OK"
		// counts as success, the listed texts map to their codes, and any other text is Unknown.
		// For example, "FAILED" gives Failed with success false. A null message throws here.
		if (this.message.contains("Error"))
			this.status = ResultCode.Error;

		else if ((this.message != null && !this.message.isEmpty())
				&& !this.message.equals("OK"))
			if (this.message.equals("TV is not configured"))
				this.status = ResultCode.TVNotConfigured;
			else if (this.message.equals("Invalid Request ID"))
				this.status = ResultCode.InvalidRequestId;
			else if (this.message
					.equals("This series or keyword recording no longer exists"))
				this.status = ResultCode.SeriesOrKeywordDoesNotExist;
			else if (this.message.equals("FAILED"))
				this.status = ResultCode.Failed;
			else
				this.status = ResultCode.Unknown;
		else
		{
			this.success = true;
			this.status = ResultCode.OK;
		}

	}

	public String toString()
	{
		String text = "";
		// Unknown has no case, so it yields an empty string.
		switch (this.status)
		{
		case OK:
			text = "OK";
			break;
		case TVNotConfigured:
			text = "Tv is not configured";
			break;
		case SeriesOrKeywordDoesNotExist:
			text = "Series or Keyword does not exist";
			break;
		case Failed:
			text = "The cancellation failed";
			break;
		case InvalidRequestId:
			text = "The recording identifier was not found";
			break;
		case Error:
			text = "An error occurred";
			break;
		default:
			break;
		}

		return text;
	}
}
