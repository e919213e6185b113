/*
 * Turns a piece of text into a URL by posting it to a short-text web service and reading the URL
 * back from the reply. The service address is read from the system property "hoogvliet.shorttext"
 * and falls back to a fixed address, so it can be changed without editing code. The method returns
 * null when the text is null, when the request fails, or when the reply is not accepted.
 */
package nl.belbetra.hoogvliet.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import nl.dornevio.android.util.FileUtil;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ShortTextManager
{

	/**
	 * The form field that carries the text; the request body is URL-encoded as shorttext=<text>.
	 */
	private static final String SHORT_TEXT_POST_KEY = "shorttext";
	private static final String SHORT_TEXT_API_URL_PROPERTY = "hoogvliet.shorttext";
	private static final String SHORT_TEXT_API_URL = "http://shortText.com/api.aspx";

	public static String getShortTextUrlForText(String strText)
	{
		String strUrl   = null;

		if( strText != null )
		{
			HttpClient 			httpClient 	= new DefaultHttpClient();
			// A new client and request are built on every call, so calls share no connection
			// state.
			HttpPost 			httpPost 	= new HttpPost(System.getProperty(SHORT_TEXT_API_URL_PROPERTY, SHORT_TEXT_API_URL));
	
			try
			{
				LogUtils.logInfo(ShortTextManager.class.getName(), "Try to get url for text:\r\n", strText);
				List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>(2);
		        nameValuePairs.add( new BasicNameValuePair( SHORT_TEXT_POST_KEY, strText ) );
		        
		        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		        
		        HttpResponse respons 				= httpClient.execute(httpPost);
		        boolean		 isRequiredContentType 	= false;

		        // Only the first Content-Type header is checked, and a substring match accepts
		        // both "text/plain" and "plain/text", including values with parameters such as
		        // "text/plain; charset=utf-8".
		        Header[] headers = respons.getHeaders("Content-Type");
		        if(headers != null && headers.length> 0 )
		        {
		        	String contentType = headers[0].getValue();
		        	if( contentType.contains("plain/text") || contentType.contains("text/plain") )
		        	{
		        		isRequiredContentType = true;
		        	}
		        }
		        
		        // Any status other than 200, or a reply of another type, leaves strUrl null even
		        // if the reply has a body.
		        if( respons.getStatusLine().getStatusCode() == HttpStatus.SC_OK  && isRequiredContentType )
		        {
		            BufferedReader 	br 				= new BufferedReader(new InputStreamReader(respons.getEntity().getContent()));
		            StringBuffer 	urlAsHTML 		= new StringBuffer();
		            String 			strContentLine  = null;
		            
		            do
		            {
		            	strContentLine = br.readLine();
	            		if( strContentLine != null )
	            		{
	            			urlAsHTML.append(strContentLine);
	            		}
	            		else
	            			break;
		            }
		            while( true );

		            br.close();
		            		            
		            strUrl = urlAsHTML.toString();
		            
		            if( strUrl != null )
		            {
		            	LogUtils.logInfo(ShortTextManager.class.getName(), "Short url has got: \"%s\"", strUrl);
		            }
		        }
			}
			catch (ClientProtocolException e)
			{
				// Protocol and I/O failures are logged and swallowed, and null is returned.
				FileUtil.appendLog( e.getStackTrace());
				LogUtils.logError(ShortTextManager.class.getName(), e.getMessage());
			}
			catch (IOException e)
			{
				FileUtil.appendLog( e.getStackTrace());
				LogUtils.logError(ShortTextManager.class.getName(), e.getMessage());
			}
		}

		return strUrl;
	}
}
