package nl.belbetra.hoogvliet.app.Information;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.IOException;

import nl.dornevio.android.util.FileUtil;
import nl.dornevio.android.util.StringUtil;
import nl.belbetra.hoogvliet.app.HoogvlietBaseSensorActivity;
import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.view.HeaderView;

/**
 * Embedded browser used for local assets and links in information activities.
 * 
 */
public class HVBrowserActivity extends HoogvlietBaseSensorActivity
{
	/**
	 * Intent extra keys. When both an asset name and a link are given, the asset wins and the link
	 * is ignored.
	 */
	public static final String EXTRA_ASSET_NAME = "asset_name";
	public static final String EXTRA_LINK = "link";
	public static final String EXTRA_HEADER_TEXT = "header_text";
	public static final String EXTRA_BACKGROUND_DRAWABLE_ID = "drawable_id";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hv_browser);

		// get a reference to the browser view inside our layout
		WebView webview = (WebView) findViewById(R.id.webview);
		
		// extract extra information that we need
		String assetName = getIntent().getStringExtra(EXTRA_ASSET_NAME);
		String link = getIntent().getStringExtra(EXTRA_LINK);
		String headerText = getIntent().getStringExtra(EXTRA_HEADER_TEXT);
		// -1 is the "no background" sentinel, so no background is set unless a resource id is
		// passed.
		int backgroundResourceId = getIntent().getIntExtra(EXTRA_BACKGROUND_DRAWABLE_ID, -1);
		
		// first set the correct header text if we have any
		if (headerText != null)
		{
			HeaderView header = (HeaderView)findViewById(R.id.header_view);
			header.setTitle(headerText);
		}

		// then decide which source to show on the screen
		if (assetName != null)
		{
			String htmlText = null;
			try
			{
				htmlText = StringUtil.InputStreamToString(getAssets().open(assetName));
			}
			catch (IOException e)
			{
				// print the stack trace for future investigation
				FileUtil.appendLog(e.getStackTrace());
				e.printStackTrace();
			}
			
			// load the local asset file in the browser
			webview.loadDataWithBaseURL(null, htmlText, "text/html", "utf-8", null);
		}
		else if (link != null)
		{
			// Only reached when no asset name was given.
			webview.loadUrl(link);
		}
		
		// optional background image
		if (backgroundResourceId != -1)
		{
			// The image goes on the frame, and the web view's own background is then made
			// transparent so the image can show through the page.
			FrameLayout frame = (FrameLayout)findViewById(R.id.frame_background);
			frame.setBackgroundResource(backgroundResourceId);
			
			// next, make the web view transparent
			webview.setBackgroundColor(Color.TRANSPARENT);
		}
    }
}
