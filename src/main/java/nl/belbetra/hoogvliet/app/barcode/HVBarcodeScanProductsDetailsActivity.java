/*
 * Edits one scanned product picked from the scan list. It takes the product at the index passed in
 * the intent and lets the user change its name, quantity and package unit. It then writes the
 * edited object back in place, removes the original, or leaves without saving. Quantity and
 * package are chosen in managed dialogs built in onCreateDialog, whose handlers update the edited
 * object and refresh the quantity text.
 */
package nl.belbetra.hoogvliet.app.barcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;

import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.view.HeaderView;
import nl.belbetra.model.Unit;
import nl.belbetra.service.BelbeTraManager;

public class HVBarcodeScanProductsDetailsActivity extends Activity {

	public static final int RESULT_CANCEL = 0;	
	public static final int RESULT_REMOVE = 1;
	public static final int RESULT_UPDATE = 2;
	public static final int RESULT_ADD	  = 3;
	
	/**
	 * Its value holds a position in the container's list, not a grocery item id.
	 */
	public static final String EXTRA_SCANNED_ITEM_INDEX = "grocery_item_id";
	
	private Product m_productItem = null;
	
	private EditText m_etItemName = null;
	private TextView m_tvItemQuantity = null;
		
	private static final int DIALOG_CHANGE_QUANTITY = 0;
	private static final int DIALOG_CHANGE_PACKAGE = 1;	
	
	private String[] m_quantityArray = null;
	private String[] m_packageArray = null;
	
	private HashMap<String, Unit> m_unitHash = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grocery_details);

	    Button saveButton = (Button) findViewById(R.id.header_ok_button);
	    saveButton.setMinimumWidth(80);
	    saveButton.setMinimumHeight(30);
	    saveButton.setText(getString(R.string.save));
	    saveButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_btn_selector));
	    
	    HeaderView hView = (HeaderView) findViewById(R.id.header_view);
	    hView.setOkButtonVisible(true);
	    	    
	    findViewById(R.id.add_to_standard_list).setVisibility(View.GONE);
	    findViewById(R.id.recipes_with_article).setVisibility(View.GONE);
	    
	    int productIndex = getIntent().getExtras().getInt(EXTRA_SCANNED_ITEM_INDEX);
		// Edits are made on the object returned by copy(), which is only put into the shared list
		// by onClickOkButton.
		m_productItem = HVBarcodeScanProductsContainer.list().get(productIndex).copy();
		
		m_etItemName = (EditText) findViewById(R.id.grocery_ingredient_name);
		m_tvItemQuantity = (TextView) findViewById(R.id.grocery_ingredient_quantity);
		
		m_etItemName.setText(m_productItem.name());
		m_tvItemQuantity.setText(m_productItem.amount());
	}
	
	public void onClickChangeQuantity(View view) {
		showDialog(DIALOG_CHANGE_QUANTITY);
	}
	
	public void onClickChangePackage(View view) {
		showDialog(DIALOG_CHANGE_PACKAGE);
	}
	
	public void onClickRemove(View view) {
		int productIndex = getIntent().getExtras().getInt(EXTRA_SCANNED_ITEM_INDEX);
		// Removing shifts later entries down by one, so indexes handed out earlier for those rows
		// no longer match.
		HVBarcodeScanProductsContainer.list().remove(productIndex);
        finish();
	}
	
	public void onClickOkButton(View view) {
		m_productItem.setName(m_etItemName.getText().toString());
		
		int productIndex = getIntent().getExtras().getInt(EXTRA_SCANNED_ITEM_INDEX);
		// Removing and then inserting at the same index replaces the entry in place, which keeps
		// the row order of the scan list.
		HVBarcodeScanProductsContainer.list().remove(productIndex);
		HVBarcodeScanProductsContainer.list().add(productIndex, m_productItem);
		
		finish();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog = null;
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    // A value of -1 leaves no row checked when the current value is not found among the
	    // choices.
	    int selectedItem = -1;
	
	    switch (id) {
	    	case DIALOG_CHANGE_QUANTITY:
	    		m_quantityArray = BelbeTraManager.getInstance().getGroceryItemDao().getQuantityList(m_productItem.unitCode());
		
			    // Find quantity index
			    for (int i = 0 ; i < 28 ;i++) {					            		
			        // The 28 choices run 1 to 9, then 10 to 90, then 100 to 900, then 1000. Index
			        // i gives (i%9+1)*10^(i/9), so i=12 gives 4*10=40 and i=27 gives 1*1000. A
			        // count such as 15 matches none of them and leaves selectedItem at -1.
			        if (m_productItem.count() == (int)((i%9+1) * Math.pow(10,i/9))) {
			        	selectedItem = i;
			        	break;
			        }
			    }
		
			    builder.setTitle(R.string.picker_title_change_quantity);
	        	builder.setSingleChoiceItems(m_quantityArray, selectedItem, new DialogInterface.OnClickListener() {          
					@Override
					public void onClick(DialogInterface dialog, int which) {     
			            // The picked row is turned back into a count with the same formula, so row
			            // 9 becomes 1*10=10.
			            m_productItem.setCount((int)((which%9+1) * Math.pow(10,which/9)));
		            	m_tvItemQuantity.setText(m_productItem.amount());	
		            	dismissDialog(DIALOG_CHANGE_QUANTITY);
					}
	        	});
			    
	        	dialog = builder.create();
	        	dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	    			@Override
	    			public void onDismiss(DialogInterface dialog) {
	    				// Removing the dialog on dismiss makes showDialog rebuild it next time, so
	    				// the current count is preselected again.
	    				removeDialog(DIALOG_CHANGE_QUANTITY);
	    			}
	    		});
	        	
	            break;
		    case DIALOG_CHANGE_PACKAGE:
		    	m_unitHash = BelbeTraManager.getInstance().getUnitDao().getUnitList();
		    			    	
		    	// The unit names are the map's keys, sorted alphabetically so the rows have a
		    	// stable order. Both the preselection and the click handler look units up by these
		    	// keys.
		    	m_packageArray = new String[m_unitHash.keySet().size()];
		    	m_packageArray = m_unitHash.keySet().toArray(m_packageArray);
		    	Arrays.sort(m_packageArray);
		    	
		    	for (int i=0; i<m_packageArray.length; i++) {
		    		Unit unit = m_unitHash.get(m_packageArray[i]);
		    		// The match is on unit code, while the rows display the map keys.
		    		if (unit.code.equals(m_productItem.unitCode())) {
		    			selectedItem = i;
		    			break;
		    		}
		    	}
		        	        	
		        builder.setTitle(R.string.picker_title_change_package);
		        builder.setSingleChoiceItems(m_packageArray, selectedItem, new DialogInterface.OnClickListener() {         	            
		        	public void onClick(DialogInterface dialog, int which) {
		            	Unit unit = m_unitHash.get(m_packageArray[which]);
		            	m_productItem.setUnitCode(unit.code);
		            	m_tvItemQuantity.setText(m_productItem.amount());
		            	// This dialog has no dismiss listener that removes it. After the first
		            	// build the activity reuses it, including the row that was preselected at
		            	// that time.
		            	dialog.dismiss();
		        	}
		        });
		
	        	dialog = builder.create();        
	            break;
	        default:
	            dialog = null;
	    }
	    
	    return dialog;
	}

}
