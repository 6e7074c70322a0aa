/*
 * Gives each ClientFactory caller a new plain HttpWebClient, whose responses are read as
 * uncompressed text.
 */
package grrr.android.remotetv.http.urlconnection;

import grrr.android.remotetv.http.WebClient;
import grrr.android.remotetv.net.ClientFactory;

public class DefaultClientFactory implements ClientFactory {
    @Override
    public WebClient createClient() {
        return new HttpWebClient();
    }
}
