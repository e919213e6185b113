/*
 * Lists the products collected by barcode scanning and lets the user open each one for editing,
 * scan again, cancel, or add them all to a grocery list. The scanned products live in the static
 * container class, not in this activity. For that reason the adapter reads the container for every
 * row, and onResume refreshes the list after other screens have changed it. Back and Cancel both
 * clear the container. Adding writes one grocery item per product through the DAO and then clears
 * it.
 */
package nl.belbetra.hoogvliet.app.barcode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.CaptureActivity;
import com.google.zxing.client.android.camera.CameraManager;

import nl.belbetra.data.GroceryItemDao;
import nl.belbetra.hoogvliet.app.HoogvlietBaseSensorActivity;
import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.utils.ApplicationUtils;
import nl.belbetra.model.GroceryItem;
import nl.belbetra.service.BelbeTraManager;

public class HVBarcodeScanProductsActivity extends HoogvlietBaseSensorActivity implements AdapterView.OnItemClickListener {

	/**
	 * Set in onCreate to the most recently created instance; the code here never clears it.
	 */
	private static HVBarcodeScanProductsActivity _instance;
	
	private ListView scanProductsList;
	
	/**
	 * Written only through isScannerOnTop(boolean), never by this class itself. While it is true,
	 * the scan-again button does nothing.
	 */
	private boolean isScannerOnTop = false;
	
	public void isScannerOnTop(boolean value) {
		isScannerOnTop = value;
	}
	
	public static HVBarcodeScanProductsActivity getInstance() {
		return _instance;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_instance = this;
		
		// The camera manager is initialised with the application before any scanner can be started
		// from this screen.
		CameraManager.init(getApplication());   
		
	    setContentView(R.layout.barcode_scan_product_list);
	    
	    scanProductsList =  (ListView) findViewById(R.id.scan_products_list);	    
	    scanProductsList.setDividerHeight(0);
	    if (scanProductsList != null) {
	    	scanProductsList.setAdapter(new EfficientAdapter(this));
	    }
	    scanProductsList.setOnItemClickListener(this);
	}	
    
	@Override
    protected void onResume() {
        // Runs again on return from the details screen, which edits or removes entries in the
        // shared container. The button state and the rows are therefore recomputed here.
        super.onResume();
	
        Button addToListButton = (Button) findViewById(R.id.add_to_list_button);
        // Adding is only possible once at least one product has been scanned; zero products leave
        // the button disabled.
        if (HVBarcodeScanProductsContainer.size() > 0) {
        	addToListButton.setEnabled(true);
        } else {
        	addToListButton.setEnabled(false);
        }	    
        
    	((BaseAdapter)scanProductsList.getAdapter()).notifyDataSetInvalidated(); 
    }
	
	@Override
    protected void onPause() {
        super.onPause();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Leaving with back discards the scanned products before the default handling closes
			// the screen.
			HVBarcodeScanProductsContainer.resetList();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	public void onClickScanOnceMore(View view) {
		if (!isScannerOnTop) {
			Intent intent = new Intent(this, CaptureActivity.class);
			startActivity(intent);
		}
	}
	
	public void onClickCancel(View view) {
		HVBarcodeScanProductsContainer.resetList();
		finish();
	}
	
	public void onClickAddToList(View view) {
		for (Product prod : HVBarcodeScanProductsContainer.list()) {
			GroceryItem item = new GroceryItem();
			// Every item goes to the list id the container holds. That id is 1 unless
			// setGroceryListType found a list of the requested type.
			item.listId = HVBarcodeScanProductsContainer.getGroceryListId();
			item.formulaCode = prod.formulaCode();
			item.name = prod.name();
			item.unitCode = prod.unitCode();
			// The integer scan count becomes the quantity, so a product scanned three times is
			// stored with quantity 3.0.
			item.quantity = (double)prod.count();
			item.barcode = prod.barCode();
			
			BelbeTraManager manager = BelbeTraManager.getInstance();
			// If the manager or its DAO is missing, the product is skipped silently and the loop
			// moves on to the next one.
			if (manager != null) {
				GroceryItemDao groceryDao = manager.getGroceryItemDao();
				if (groceryDao != null) {
			        groceryDao.refreshTableDataWithGroceryItem(
			        		item, 
			        		false,
			        		true, 
			        		true, 
			        		false, 
			        		0L);
				}
			}
		}
		
		// Count before the list is cleared
		int addedCount = HVBarcodeScanProductsContainer.size();
		HVBarcodeScanProductsContainer.resetList();
		
		String notificationText = getString(R.string.recipe_grocery_on_added_to_list);
		// One product gives the singular message; two or more give the plural one.
		if (addedCount > 1) {
			notificationText = getString(R.string.recipe_groceries_on_added_to_list);
		}
		ApplicationUtils.showNotification(this, notificationText);

		finish();
	}

	@Override
	public void onClickHomeButton(View view) {
		ApplicationUtils.goToHomeScreen(this, this);
	}
	
	/**
	 * Rows mirror the static container directly: the count is its current size and each row reads
	 * the product at its position. The container therefore must not shrink between getCount and
	 * getView.
	 */
	private static class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            // Cache the LayoutInflater to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
        }        
        
		@Override
		public int getCount() {
            return HVBarcodeScanProductsContainer.size();
		}

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the product. Code that needs the product reads it
            // from the container.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid unnecessary calls
            // to findViewById() on each row.
            ViewHolder holder;

            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.product_scan_cell, null);

                // Creates a ViewHolder and store references to the two children views
                // We need to call findViewById() on cellLayout only once
                holder = new ViewHolder();
                holder.productNameTextView = (TextView) convertView.findViewById(R.id.product_name_text);
                holder.productCountTextView = (TextView) convertView.findViewById(R.id.product_count_text);

                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextViews.
                holder = (ViewHolder) convertView.getTag();
            }

            // Bind the data efficiently with the holder
            Product currentProduct = HVBarcodeScanProductsContainer.list().get(position);
            holder.productNameTextView.setText(currentProduct.name());
            holder.productCountTextView.setText(currentProduct.amount()); 
            
            return convertView;
        }
        
        static class ViewHolder {
        	TextView productNameTextView;
        	TextView productCountTextView;
        }
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, HVBarcodeScanProductsDetailsActivity.class);
		// The row position is passed as the index into the container, so it stays valid only while
		// the list order is unchanged.
		intent.putExtra(HVBarcodeScanProductsDetailsActivity.EXTRA_SCANNED_ITEM_INDEX, position);
		startActivity(intent);
	}
}
