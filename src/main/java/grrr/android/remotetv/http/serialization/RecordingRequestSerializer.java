package grrr.android.remotetv.http.serialization;

import grrr.android.remotetv.model.RecordingRequest;

import java.io.IOException;
import java.io.StringWriter;

import org.simpleframework.xml.core.Persister;

/**
 * Writes a RecordingRequest as the XML body of a record request, from its Simple XML annotations.
 */
public class RecordingRequestSerializer {

	/**
	 * A request that cannot be written is reported as an IOException.
	 */
	public String serialize(RecordingRequest request) throws IOException {
		StringWriter writer = new StringWriter();
		try {
			new Persister().write(request, writer);
		} catch (Exception e) {
			throw new IOException(e);
		}
		return writer.toString();
	}
}
