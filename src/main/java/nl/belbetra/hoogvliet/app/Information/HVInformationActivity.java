/*
 * Information hub screen that shows a banner and sends the user on to the agenda, the account
 * management screen or one of two grocery lists. The management screen is the only child started
 * for a result, so the hub can close itself when that child reports back with the shared finish
 * code. Other screens are plain fire-and-forget launches.
 */
package nl.belbetra.hoogvliet.app.Information;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import nl.belbetra.hoogvliet.app.GroceryList.HoogvlietGroceryList;
import nl.belbetra.hoogvliet.app.HoogvlietBaseSensorActivity;
import nl.belbetra.hoogvliet.app.Products.HoogvlietAgendaActivity;
import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.utils.ImageManager;
import nl.belbetra.model.GroceryList;

/**
 * Quick access to everything Hoogvliet related!
 * 
 */
public class HVInformationActivity extends HoogvlietBaseSensorActivity
{
	/**
	 * Request code for the management screen; the management activity reuses it for its own
	 * options child.
	 */
	public static final int REQUEST_CODE_FINISH	= 13;
	/**
	 * Result a child returns to ask its parent to finish too; it passes up the chain of screens.
	 */
	public static final int RESULT_CODE_SHOULD_FINISH	= 13;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information);
		
		// banner
		ImageView banner = (ImageView)findViewById(R.id.banner);
		ImageManager.loadInformationBannerImage(banner);
    }
    
    public void onClickShowAgenda(View view)
    {
    	Intent intent = new Intent(this, HoogvlietAgendaActivity.class);
    	startActivity(intent);
    }
    
    public void onManagementClick(View view)
    {
    	Intent intent = new Intent(this, HVInformationManagementActivity.class);
    	// Started for a result so that onActivityResult can see a request to finish.
    	startActivityForResult(intent, REQUEST_CODE_FINISH);
    }
    
    public void onStandardGroceryListClick(View view)
    {
    	// The list_type extra tells HoogvlietGroceryList which list to open. This handler and the
    	// don't-want handler differ only in that value.
    	Intent intent = new Intent(this, HoogvlietGroceryList.class);
    	
    	// we want the default shopping list
    	intent.putExtra("list_type", GroceryList.GROCERY_TYPE_DEFAULT);
    	
    	// here we go!
    	startActivity(intent);
    }
    
    public void onDontWantListClick(View view)
    {
    	Intent intent = new Intent(this, HoogvlietGroceryList.class);
    	
    	// we want the don't-want list
    	intent.putExtra("list_type", GroceryList.GROCERY_TYPE_DONTWANT);
    	
    	// here we go!
    	startActivity(intent);
    }
    
    /**
     * Closes the hub only when the management request comes back with RESULT_CODE_SHOULD_FINISH.
     * Any other request or result is ignored, so a normal back press leaves the hub open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
    		Intent data)
    {
    	// a child activity may ask us to finish as well
    	if (requestCode == REQUEST_CODE_FINISH && resultCode == RESULT_CODE_SHOULD_FINISH)
    		finish();
    }
}
