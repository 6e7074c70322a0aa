/*
 * Hands out WebClient instances, so callers obtain a client without naming a concrete class.
 */
package grrr.android.remotetv.net;

import grrr.android.remotetv.http.WebClient;

public interface ClientFactory {
    WebClient createClient();
}
