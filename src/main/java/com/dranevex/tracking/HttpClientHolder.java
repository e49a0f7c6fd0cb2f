/*
 * Lazily builds one shared Apache HttpClient on the first call and returns that same instance
 * afterwards. The method is synchronized, so concurrent first calls still build only one client.
 */
package com.dranevex.tracking;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * A holder to the shared, thread safe HTTP client.
 *
 */
public class HttpClientHolder {
	private static HttpClient client;
	
	public synchronized static HttpClient getHttpClient() {
		if(client != null) {
			return client;
		}
		
		client = new DefaultHttpClient();
		ClientConnectionManager manager = client.getConnectionManager();
		HttpParams params = client.getParams();
		// The first client only lends its default params and scheme registry; it is replaced by
		// one backed by a thread-safe connection manager so several threads can share it.
		client = new DefaultHttpClient(
				new ThreadSafeClientConnManager(params, manager.getSchemeRegistry()), params);
		return client;
	}
}
