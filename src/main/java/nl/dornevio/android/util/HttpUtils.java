/*
 * Issues HTTP GET and POST requests through HttpURLConnection and returns the response as a stream
 * or a string. Each public method catches IOException, logs it at error level via LogUtil and
 * returns null, so callers must check for null. When IS_DEBUG is on, requests and responses go to
 * logcat and a fully read response is replaced by an in-memory stream.
 */
package nl.dornevio.android.util;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	private static final String TAG = "HttpUtils";

	private static final Boolean IS_DEBUG = false;

	private static InputStream getRequestInputStreamWithoutDebug(String getUrl) throws IOException {
		if (HttpUtils.IS_DEBUG) {
			Log.d("HTTP", "Get Request: '" + getUrl + "'");
		}
		URL url = new URL(getUrl);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("GET");
		connection.setDoOutput(false);
		connection.connect();
		// getInputStream throws an IOException for error status codes such as 404, which the
		// public methods turn into null.
		return connection.getInputStream();
	}

	public static InputStream getRequestInputStream(String getUrl) {
		InputStream is;
		try {
			is = HttpUtils.getRequestInputStreamWithoutDebug(getUrl);
			if (HttpUtils.IS_DEBUG) {
				// Converting to a string consumes the original stream, so it is replaced by a copy
				// of the text to keep the returned stream readable.
				String s = StringUtil.InputStreamToString(is);
				Log.d("HTTP", "Response: '" + s + "'");
				is = new ByteArrayInputStream(s.getBytes());
			}
		} catch (IOException e) {
			LogUtil.log(Log.ERROR, TAG, "Failed to retrieve input stream from URL: " + getUrl, e);
			is = null;
		}
		return is;
	}

	public static String getRequest(String getUrl) {
		String s;
		try {
			InputStream is = HttpUtils.getRequestInputStreamWithoutDebug(getUrl);
			s = StringUtil.InputStreamToString(is);
			if (HttpUtils.IS_DEBUG) {
				Log.d("HTTP", "Response: '" + s + "'");
			}
		} catch (IOException e) {
			LogUtil.log(Log.ERROR, TAG, "Failed to retrieve string from URL: " + getUrl, e);
			s = null;
		}
		return s;
	}

	public static InputStream postRequestInputStream(String postUrl, Object postData) {
		InputStream inputStream;
		try {
			if (HttpUtils.IS_DEBUG) {
				Log.d("HTTP", "Post Request: '" + postUrl + "' \nwith data: '" + postData + "'");
			}
			URL url = new URL(postUrl);
			// The body is postData.toString() in the default charset; a null postData throws
			// NullPointerException, which the IOException handler does not catch.
			byte[] postBytes = postData.toString().getBytes();
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestProperty("Content-type", "application/xml");
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Length", "" + postBytes.length);
			// Method and headers must be set before getOutputStream, which opens the connection;
			// after that they can no longer be changed.
			OutputStream out = connection.getOutputStream();
			out.write(postBytes);
			out.flush();
			out.close();
			connection.connect();
			inputStream = connection.getInputStream();
			if (HttpUtils.IS_DEBUG) {
				String s = StringUtil.InputStreamToString(inputStream);
				Log.d("HTTP", "Response: '" + s + "'");
				inputStream = new ByteArrayInputStream(s.getBytes());
			}
		} catch (IOException e) {
			LogUtil.log(Log.ERROR, TAG, "Failed to post to URL: " + postUrl, e);
			inputStream = null;
		}
		return inputStream;
	}

}
