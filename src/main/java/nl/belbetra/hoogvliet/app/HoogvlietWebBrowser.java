/*
 * Hosts a WebView that loads the URI from the launching intent and checks each page start. A URL
 * under the authorization callback prefix is not passed on but read for its OAuth verifier, which
 * goes to TwitterManager before the screen closes. Any other URL loads normally, and with no data
 * URI the view stays blank.
 */
package nl.belbetra.hoogvliet.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import nl.dornevio.android.util.FileUtil;
import nl.belbetra.hoogvliet.utils.LogUtils;
import nl.belbetra.hoogvliet.utils.TwitterManager;

public class HoogvlietWebBrowser extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final WebView wvBrowser = new WebView(this);
		wvBrowser.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				
				String strCallbackUrl = "hoogvliet://authorized";

				if (url.startsWith(strCallbackUrl)) {
					
					LogUtils.logDebug( this.toString(), "Callback from author screen [URL: %s]", url);
					try {
						// Get OAuth verifier from url
						Uri uri = Uri.parse( url);
						String strVerifier = uri.getQueryParameter( "oauth_verifier");
						TwitterManager.setAccessTokenUsingVerifier( strVerifier);

						HoogvlietWebBrowser.this.finish();
					} catch (Exception e) {
						// On failure the stack trace is logged and finish is skipped, so the
						// screen stays open.
						FileUtil.appendLog(e.getStackTrace());
					}
				} else {
					super.onPageStarted(view, url, favicon);
				}
			}
		});

		setContentView(wvBrowser);
		Uri uri = getIntent().getData();
		if(uri != null){
			wvBrowser.loadUrl(uri.toString());
		}
	}

}
