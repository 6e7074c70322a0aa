/*
 * Downloads a URL over HttpURLConnection, sending an optional UTF-8 body, and returns the response
 * as text or as a DOM Document. Every public fetch goes through download, which reads the whole
 * response into memory and hands it to the overridable toResponseString hook, so subclasses can
 * decode the bytes first. Failures are printed and turned into an empty string or a null Document
 * rather than thrown.
 */
package grrr.android.remotetv.http.urlconnection;

import android.text.TextUtils;

import grrr.android.remotetv.http.WebClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class HttpWebClient implements WebClient {

    /**
     * The default is 60000 ms, one minute; download applies it as the connect timeout only.
     */
    private int timeoutMillis = 60000;

    private void writeBody(String body, HttpURLConnection connection) throws IOException {
        connection.setDoOutput(true);
        // A chunk length of 0 picks the default chunk size, so the body streams out without a
        // Content-Length header.
        connection.setChunkedStreamingMode(0);

        OutputStream out = new BufferedOutputStream(connection.getOutputStream());
        out.write(body.getBytes("UTF-8"));
        out.flush();
        out.close();
    }

    private String download(String address, String body) throws IOException {
        URL url = new URL(address);

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(getTimeoutMillis());

        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try {

            // A null or empty body skips writeBody, leaving the request a plain GET.
            if (!TextUtils.isEmpty(body)) {
                writeBody(body, connection);
            }

            InputStream in = new BufferedInputStream(connection.getInputStream());
            int b;
            while ((b = in.read()) != -1) {
                data.write((byte) b);
            }
        }

        finally {
            // Runs even when reading fails, so the connection is released before the exception
            // leaves.
            connection.disconnect();
        }

        return toResponseString(data);
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }

    protected String toResponseString(ByteArrayOutputStream data) throws IOException {
        data.close();
        // ByteArrayOutputStream.toString decodes with the platform default charset, not the UTF-8
        // used for request bodies.
        return data.toString();

    }

    @Override
    public String fetch(String url) {
        String text = "";
        try {
            // An empty body means GET; a malformed URL also surfaces as IOException and yields an
            // empty string.
            text = download(url, "");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return text;
    }

    @Override
    public Document fetchXmlWithoutBody(String url) {
        return fetchXmlWithBody(url, "");
    }

    @Override
    public Document fetchXmlWithBody(String url, String body) {

        // Stays null if the download, parser setup or parsing fails, so callers must check for
        // null.
        Document doc = null;

        try {
            String result = download(url, body);
            DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // Never resolve external entities from the server's response
            dBuilder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // An empty reader makes every external entity or DTD reference resolve to no
                    // content.
                    return new InputSource(new StringReader(""));
                }
            });
            doc = dBuilder.parse(new InputSource(new StringReader(result)));
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return doc;
    }

    @Override
    public void setTimeout(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public Document fetchXml(String url) {
        return fetchXmlWithoutBody(url);
    }
}
