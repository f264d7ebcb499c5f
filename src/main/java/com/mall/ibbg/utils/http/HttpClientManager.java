/*
 * Runs one GET through the given HttpClient and returns the body decoded as UTF-8 on status 200,
 * or null otherwise. Any failure is rethrown as a plain NullPointerException. Afterwards it always
 * aborts the request and passes the client to HttpClientUtils.shutdownHttpClient.
 */
package com.mall.ibbg.utils.http;

import com.mall.ibbg.utils.ImageUtils;
import com.mall.ibbg.utils.Utils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class HttpClientManager {

	public HttpClient mClient;
	public HttpGet httpRequest = null;

	public String doGet(String url, HttpClient client) {

		String strResult = null;
		try {
			this.mClient = client;
			httpRequest = new HttpGet(url);

			HttpResponse httpResponse = client.execute(httpRequest);

			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// Any other status, for example 404, returns null without an exception.
			if (statusCode == HttpStatus.SC_OK) {
				byte[] myByte = ImageUtils.openStream(httpResponse.getEntity()
						.getContent());
				strResult = new String(myByte, "utf-8");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			// The original exception is only printed, so callers get a NullPointerException with
			// no cause attached.
			throw new NullPointerException();
		} catch (Exception e) {
			e.printStackTrace();
			throw new NullPointerException();
		} finally {
			// Runs on both success and failure, so each call ends the client it was given.
			abort();
			httpRequest = null;
		}
		return strResult;
	}

	public void abort() {
		if (!Utils.isNull(httpRequest)) {
			httpRequest.abort();
		}
		HttpClientUtils.shutdownHttpClient(mClient);
	}
}
