package nl.belbetra.hoogvliet.app.Products;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.CaptureActivity;

import nl.belbetra.hoogvliet.app.GroceryList.HoogvlietGroceryList;
import nl.belbetra.hoogvliet.app.HoogvlietBaseSensorActivity;
import nl.belbetra.hoogvliet.app.Information.HVInformationAppActivity;
import nl.belbetra.hoogvliet.app.Information.HVInformationHoogvlietActivity;
import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.app.barcode.HVBarcodeScanProductsContainer;
import nl.belbetra.hoogvliet.utils.ImageManager;

/** Base activity for products screen. */
public class HoogvlietProductsActivity extends HoogvlietBaseSensorActivity {
	
	ImageView m_ivProductsBanner = null;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.products_base_screen);
        
        m_ivProductsBanner = (ImageView) findViewById(R.id.products_banner);
        // The banner image is loaded by ImageManager into the view from the layout.
        ImageManager.loadProductsBannerImage(m_ivProductsBanner);
    }
    
	/** This method runs after click on "Cooking Tips" button */
	public void onClickShowCookingTips(View view) {
		
		Intent intent = new Intent(this, HoogvlietCookingTipsListActivity.class);
		startActivity(intent);
	}
	
	/** This method runs after click on "Wine Map" button */
	public void onClickShowWineMap(View view) {
		
		Intent intent = new Intent(this, HoogvlietWineMapActivity.class);
		startActivity(intent);
	}
	
	/** This method runs after user click on "Hoogvliet" named button */
	public void onAboutHoogvlietClick(View view) {
		Intent intent = new Intent(this, HVInformationHoogvlietActivity.class);
		startActivity(intent);
	}
	
	/** This method runs after user click on "About this app" named button */
	public void onAboutThisAppClick(View view) {
		Intent intent = new Intent(this, HVInformationAppActivity.class);
		startActivity(intent);
	}
	
	/** This method runs after click on barcode scanner button. */
	public void onClickShowBarcodeScannerScreen(View view) {
		// Clears the previous scan results before a new scan session starts.
		HVBarcodeScanProductsContainer.resetList();
		
		// The grocery list is started first, without animation, and the scanner is started on top
		// of it. Leaving the scanner therefore returns to the grocery list.
		Intent showGroceryList = new Intent(this, HoogvlietGroceryList.class);
		showGroceryList.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(showGroceryList);
		
		Intent intent = new Intent(this, CaptureActivity.class);
		startActivity(intent);
	}
}
