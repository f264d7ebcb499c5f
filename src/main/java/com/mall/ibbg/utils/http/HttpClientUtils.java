package com.mall.ibbg.utils.http;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

/**
 * Makes the HTTP clients of the requests; each client serves one call and is then shut down.
 */
@SuppressWarnings("deprecation")
public class HttpClientUtils {

	/** Connect and read timeout in ms. */
	public static final int TIMEOUT = 15 * 1000;

	/**
	 * A new DefaultHttpClient with the connect and read timeouts set.
	 */
	public static HttpClient getHttpClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		params.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT);
		params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, TIMEOUT);
		return client;
	}

	/**
	 * Closes the client's connections; null does nothing.
	 */
	public static void shutdownHttpClient(HttpClient client) {
		if (client == null) {
			return;
		}
		ClientConnectionManager manager = client.getConnectionManager();
		if (manager != null) {
			manager.shutdown();
		}
	}
}
