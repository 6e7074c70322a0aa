package grrr.android.remotetv.http;

import org.w3c.dom.Document;

public interface WebClient {

    public String fetch(String url);

    /**
     * The HttpWebClient implementations return null instead of throwing when download or parsing
     * fails.
     */
    public Document fetchXmlWithoutBody(String url);
    public Document fetchXmlWithBody(String url, String body);

    public Document fetchXml(String url);

    void setTimeout(int timeoutMillis);
}
