/*
 * Sends a blocking HTTP GET, or a POST with a form body, and returns the response body as a
 * string. Both paths share execute and catch every exception the same way.
 */
package com.syvitia.android.clashofmafias;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Plain HTTP calls whose answer the callers only log. On failure the text of the exception is
 * returned in place of the response.
 */
public class NetTool {

	/**
	 * Posts data, an already form-encoded "a=1&b=2" string, as the request body.
	 */
	public static String httpPost(String url, String data)
	{
		try
		{
			HttpPost post = new HttpPost(url);
			// The body is encoded as UTF-8, so non-ASCII values in an already encoded form string
			// keep their bytes.
			StringEntity entity = new StringEntity(data, "UTF-8");
			entity.setContentType("application/x-www-form-urlencoded");
			post.setEntity(entity);
			return execute(post);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Callers get the exception's text instead of a body, with nothing marking it as an
			// error. Only someone reading the log can tell the two apart.
			return e.toString();
		}
	}

	public static String executeHttpGet(String url)
	{
		try
		{
			return execute(new HttpGet(url));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return e.toString();
		}
	}

	private static String execute(HttpUriRequest request) throws Exception
	{
		// A new client is built for every call, so requests share no connection or cookie state.
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse response = httpClient.execute(request);
		return EntityUtils.toString(response.getEntity());
	}
}
