/*
 * Declares an HTTP client that fetches a URL as raw text or as a parsed XML DOM Document,
 * optionally sending a request body, with a settable timeout.
 */
package grrr.android.remotetv.http;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public interface WebClient {

    public String fetch(String url) throws IOException, ParserConfigurationException, SAXException;

    public Document fetchXmlWithoutBody(String url) throws IOException, ParserConfigurationException, SAXException;
    public Document fetchXmlWithBody(String url, String body) throws IOException, ParserConfigurationException, SAXException;

    /**
     * Unlike the other fetch methods, it declares no checked exceptions, so implementations must
     * handle failures themselves.
     */
    public Document fetchXml(String url);

    void setTimeout(int timeoutMillis);
}
