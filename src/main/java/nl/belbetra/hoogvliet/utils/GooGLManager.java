/*
 * Sends one long URL to the goo.gl shortener and returns the short one, blocking the calling
 * thread during the network call. The request goes to the base URL, taken from the
 * hoogvliet.shortener system property when it is set, followed by the fixed API path. Failures are
 * logged and turned into a null result instead of being thrown.
 */
package nl.belbetra.hoogvliet.utils;

import java.io.IOException;

import nl.dornevio.android.util.FileUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the goo.gl URL shortener: posts {"longUrl": ...} as JSON and reads the short URL
 * from the "id" of the answer. The system property hoogvliet.shortener may replace the base URL.
 */
public class GooGLManager
{

	private static final String GOO_GL_BASE_URL_PROPERTY 	= "hoogvliet.shortener";
	private static final String GOO_GL_BASE_URL 			= "https://www.googleapis.com";
	private static final String GOO_GL_API_PATH 			= "/urlshortener/v1/url";

	/**
	 * Returns null when the shortener can't be reached or gives no short URL.
	 */
	public static String getShortedUrlForLongUrl(String strLongUrl)
	{
		String strShortUrl = null;

		HttpClient 	httpClient 	= new DefaultHttpClient();
		// When the property is set, its value replaces only the base part; the API path is always
		// appended.
		HttpPost 	httpPost 	= new HttpPost(System.getProperty(GOO_GL_BASE_URL_PROPERTY, GOO_GL_BASE_URL) + GOO_GL_API_PATH);

		try
		{
			LogUtils.logInfo(GooGLManager.class.getName(), "Try to get short url for: \"%s\"", strLongUrl);
			JSONObject 		request = new JSONObject();
			request.put("longUrl", strLongUrl);

			StringEntity 	entity 	= new StringEntity(request.toString(), "UTF-8");
			entity.setContentType("application/json");
			httpPost.setEntity(entity);

			HttpResponse 	respons = httpClient.execute(httpPost);
			// Any status other than 200 leaves strShortUrl null, and nothing is logged.
			if( respons.getStatusLine().getStatusCode() == HttpStatus.SC_OK )
			{
				// optString with a null default gives null when the answer has no id.
				strShortUrl = new JSONObject(EntityUtils.toString(respons.getEntity(), "UTF-8")).optString("id", null);
				LogUtils.logInfo(GooGLManager.class.getName(), "Short url has got: \"%s\"", strShortUrl);
			}
		}
		catch (IOException e)
		{
			// Network and JSON failures go to both the file log and the error log, then fall
			// through to return null.
			FileUtil.appendLog( e.getStackTrace());
			LogUtils.logError(GooGLManager.class.getName(), e.getMessage());
		}
		catch (JSONException e)
		{
			FileUtil.appendLog( e.getStackTrace());
			LogUtils.logError(GooGLManager.class.getName(), e.getMessage());
		}

		return strShortUrl;
	}
}
