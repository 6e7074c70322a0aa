/*
 * Encodes a string's UTF-8 bytes as URL-safe Base64 and returns the text without its final
 * character.
 */
package grrr.android.remotetv;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64Encoder {
	public String encode(String s) {

		String parameter = "";
		try {
			// With only URL_SAFE set, Android's encoder also pads with '=' and wraps long output
			// with line breaks, and only the last break is removed below.
			byte[] parameterArray = Base64.encode(s.getBytes("UTF-8"), Base64.URL_SAFE);
			parameter = new String(parameterArray, "UTF-8");
			// drop the trailing line break added by the encoder
			parameter = parameter.substring(0, parameter.length() - 1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// If UTF-8 were unsupported, the empty string would be returned.
		return parameter;
	}
}
