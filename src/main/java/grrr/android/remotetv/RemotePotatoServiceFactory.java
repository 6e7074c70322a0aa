/*
 * Builds a RemotePotatoService wired with PreferenceSettings for the given context and a
 * DefaultClientFactory.
 */
package grrr.android.remotetv;

import android.content.Context;

import grrr.android.remotetv.http.urlconnection.DefaultClientFactory;

public class RemotePotatoServiceFactory {
	public RemotePotatoService createService(Context context) {
		return new RemotePotatoService(new PreferenceSettings(context), new DefaultClientFactory());
	}
}
