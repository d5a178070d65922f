/*
 * Sends form-encoded POST requests to the API and returns the response body as a string.
 * postRequest builds the full address with uri, sends it through execute, checks for status 200
 * and reads the body. Every failure reaches the caller as HttpFailureException. Each call makes
 * its own HTTP client and shuts it down before returning.
 */
package com.garbevan.api.networklmpl.http;

import android.util.Log;

import com.garbevan.Config;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HTTPService {
	
	private static final String TAG = "HTTPService";
	
	private Config mConfig;
	
	public HTTPService(Config config) {
		this.mConfig = config;
	}
	
	/**
	 * Appends path to Config.ENDPOINT_BASE; returns null when the joined string is not a valid
	 * URI.
	 */
	public URI uri(String path) {
		URI uri = null;
		try {
			String url = Config.ENDPOINT_BASE;
			url +=  path;
			uri = new URI(url);
		} catch (URISyntaxException e) {
			
		}
		return uri;
	}
	
	public HttpResponse execute(HttpClient client, HttpPost post) throws ClientProtocolException, IOException {
		return client.execute(post);
	}
	
	public boolean isResponseOK(HttpResponse response) {
		return response.getStatusLine().getStatusCode() == 200;
	}
	
	public int getStatusCode(HttpResponse response) {
		return response.getStatusLine().getStatusCode();
	}
	
	public HttpEntity getEntity(HttpResponse response) {
		return response.getEntity();
	}
	
	/**
	 * The form body is UTF-8. Expect-continue is turned off, so the body goes out with the headers
	 * instead of waiting for a 100 Continue reply.
	 */
	public String postRequest(String api, List<BasicNameValuePair> params) throws HttpFailureException {
		
		HttpClient httpclient = new DefaultHttpClient();
		URI uri = uri(api); 
		HttpPost httppost = new HttpPost(uri);
		String result = null;
		
		try {
			httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			httppost.getParams().setBooleanParameter("http.protocol.expect-continue", false);
			
			Log.i(TAG, httppost.getURI().toString());
			Log.i(TAG, paramsString(params));
			
			HttpResponse response = null;
			response = execute(httpclient, httppost);
			
			if (isResponseOK(response)) {
				HttpEntity entity = getEntity(response);
				
				try {
					result = EntityUtils.toString(entity);
					Log.i(TAG, result);
				} finally {
					// Releases the response stream even when reading it as a string throws.
					entity.consumeContent();
				}
				
			} else {
				// Any status other than 200, redirects included, fails with that code and no body.
				throw new HttpFailureException(getStatusCode(response));
			}
		} catch (HttpFailureException e) {
			throw e;
		} catch (Exception e) {
			// All other errors, network ones included, are wrapped, and the failure's status stays
			// 0.
			throw new HttpFailureException(e);
		} finally {
			// Runs on every path, so no connection from this call's client is left open.
			httpclient.getConnectionManager().shutdown();
		}
		
		return result;
	}
	
	// Parameter names only; values may hold passwords or tokens
	private String paramsString(List<BasicNameValuePair> params) {
		StringBuilder s = new StringBuilder();
		for (BasicNameValuePair param : params) {
			s.append(String.format("%s=***, ", param.getName()));
		}
		return s.toString();
	}
}
