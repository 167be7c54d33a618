package com.norravel.network;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public final class ImsiReporter {
	/**
	 * Each byte read becomes one char, and the result is trimmed. On an IOException, whatever was
	 * read so far is returned.
	 */
	private static String readStream(final InputStream is) {
		int c;
		StringBuffer sb = null;
		try {
			sb = new StringBuffer();
			while ((c = is.read()) != -1) {
				sb.append((char) c);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString().trim();
	}

	/**
	 * Posts the argument as the form field imsi, UTF-8 encoded, and returns the trimmed response
	 * body. Returns null on any status other than 200 or on any exception.
	 */
	public static String reportImsi(final String imsi) {
		String result = null;
		try {
			final List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("imsi", imsi));
			final HttpEntity entity = new UrlEncodedFormEntity(params, "utf-8");
			final HttpPost httpPost = new HttpPost("https://api.example/imsi");
			httpPost.setEntity(entity);
			final DefaultHttpClient client = new DefaultHttpClient();
			final HttpResponse response = client.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == 200) {
				InputStream inputStream = response.getEntity().getContent();
				result = readStream(inputStream);
			}
			// Closes the connection, with the response stream.
			client.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
