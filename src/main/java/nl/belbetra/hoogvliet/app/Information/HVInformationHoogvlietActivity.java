/*
 * Screen with information about Hoogvliet. Its buttons open store selection, start a phone call to
 * customer service or show the about page. The about page opens in HVBrowserActivity from a
 * bundled HTML asset, with a header and a background drawable.
 */
package nl.belbetra.hoogvliet.app.Information;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import nl.belbetra.hoogvliet.app.HoogvlietBaseSensorActivity;
import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.utils.ImageManager;

/**
 * The place to gather more information about Hoogvliet.
 * 
 */
public class HVInformationHoogvlietActivity extends HoogvlietBaseSensorActivity
{
	/**
	 * Number prefixed with "tel:" when building the dial URI.
	 */
	private static final String CUSTOMER_SUPPORT_NUMBER = "0123456789"; 
	
	@Override
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_hoogvliet);
		
		// banner
		ImageView banner = (ImageView)findViewById(R.id.banner);
		ImageManager.loadInformationBannerImage(banner);
    }
	
	public void onStoresClick(View view)
	{
		Intent intent = new Intent(this, HVShopSelectionActivity.class);
        startActivity(intent);
	}
	
	public void onCustomerServiceClick(View view)
	{
			String strURI = "tel:" + CUSTOMER_SUPPORT_NUMBER;
			// ACTION_DIAL opens the phone dialer with the number filled in. The user still has to
			// place the call.
			Intent intent = new Intent(android.content.Intent.ACTION_DIAL, Uri.parse(strURI));
			startActivity(intent);
	}
	
	public void onAboutHoogvlietClick(View view)
	{
		// simply start a browser with the given asset
    	Intent intent = new Intent(this, HVBrowserActivity.class);
    	
    	// we want to show this webpage inside our special browser window object
    	intent.putExtra(HVBrowserActivity.EXTRA_ASSET_NAME, "aboutHoogvliet.html");
    	intent.putExtra(HVBrowserActivity.EXTRA_HEADER_TEXT, getString(R.string.about_hoogvliet));
    	// When this drawable id is present, HVBrowserActivity sets it as the frame background and
    	// makes the web view transparent. If it is left out, the default of -1 skips that step.
    	intent.putExtra(HVBrowserActivity.EXTRA_BACKGROUND_DRAWABLE_ID, R.drawable.hv_hoogvliet_about_bg);
    	
    	// here we go!
    	startActivity(intent);
	}
}
