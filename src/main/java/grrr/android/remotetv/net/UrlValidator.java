package grrr.android.remotetv.net;

import android.util.Patterns;
import android.webkit.URLUtil;

public class UrlValidator {
    public boolean isValidUrl(String url) {
        return Patterns.WEB_URL.matcher(url).matches() && URLUtil.isValidUrl(url) && URLUtil.isHttpUrl(url);
    }
}
