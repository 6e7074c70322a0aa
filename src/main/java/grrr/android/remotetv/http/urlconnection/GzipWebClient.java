/*
 * HttpWebClient variant for responses that arrive encoded. It overrides the toResponseString hook,
 * so the base download decodes and inflates each body before returning it as text or parsing it as
 * XML.
 */
package grrr.android.remotetv.http.urlconnection;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.zip.InflaterInputStream;

public class GzipWebClient extends HttpWebClient {

    // The response body is Base64 text wrapping zlib-deflated data
    private ByteArrayOutputStream inflate(ByteArrayOutputStream data) throws IOException {
        // The whole buffered response is decoded at once, and Base64.DEFAULT tolerates line breaks
        // in the encoded text.
        ByteArrayInputStream in = new ByteArrayInputStream(Base64.decode(data.toByteArray(), Base64.DEFAULT));

        InflaterInputStream inflater = new InflaterInputStream(in);

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            while (true) {
                // Reads one inflated byte at a time until the stream reports -1 at its end.
                int b = inflater.read();

                if (b == -1) {
                    break;
                }

                output.write(b);
            }

        }

        catch (EOFException e) {
            // Truncated input: keep whatever was inflated so far
        }

        finally {
            // Closing in finally releases the inflater even when reading throws.
            inflater.close();
        }

        return output;
    }

    @Override
    protected String toResponseString(ByteArrayOutputStream data) throws IOException {
        data.close();
        // The inflated bytes become text in the platform default charset.
        return inflate(data).toString();
    }
}
