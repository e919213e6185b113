package nl.belbetra.hoogvliet.app.GroceryList;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import nl.belbetra.data.GroceryItemDao;
import nl.belbetra.data.GroceryListDao;
import nl.belbetra.hoogvliet.app.HoogvlietBaseSensorActivity;
import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.app.Recipes.HoogvlietRecipesListActivity;
import nl.belbetra.hoogvliet.view.HeaderView;
import nl.belbetra.hoogvliet.view.cells.SelectionCellView;
import nl.belbetra.model.Article;
import nl.belbetra.model.GroceryItem;
import nl.belbetra.model.GroceryList;
import nl.belbetra.model.Unit;
import nl.belbetra.service.BelbeTraManager;

/**
 * Class showing the overview screen for an grocery list article
 */
public class HoogvlietGroceryDetails extends HoogvlietBaseSensorActivity {

	/**
	 * GroceryItem id intent id, for adding to bundle
	 */
	public static final String EXTRA_GROCERY_ITEM_ID = "grocery_item_id";
	/**
	 * GroceryItem name intent id, for adding to bundle
	 */
	public static final String EXTRA_GROCERY_ITEM_NAME = "grocery_item_name";
	/**
	 * Article id intent id, for adding to bundle
	 */
	public static final String EXTRA_ARTICLE_ID = "article_id";
	/**
	 * Intent id to add to change button on main screen to other title
	 */
	public static final String EXTRA_TOP_BUTTON_TITLE = "button_title";

	/**
	 * Returncode when we should canel the calling class
	 */
	public static final int RESULT_CANCEL = 0;
	/**
	 * Returncode when we should remove this item from the calling class grocery list
	 */
	public static final int RESULT_REMOVE = 1;
	/**
	 * Returncode when we should update this item in the calling class grocery list
	 */
	public static final int RESULT_UPDATE = 2;
	/**
	 * Returncode when we should add this item to the calling class grocery list
	 */
	public static final int RESULT_ADD = 3;
	
	/**
	 * Ids passed to showDialog, dismissDialog and removeDialog; onCreateDialog switches on them.
	 */
	private static final int DIALOG_CHANGE_QUANTITY = 0;
	private static final int DIALOG_CHANGE_PACKAGE = 1;
	
	private GroceryItem m_groceryItem = null;
	private EditText m_etItemName = null;
	private TextView m_tvItemQuantity = null;
	private String[] m_quantityArray = null;
	private String[] m_packageArray = null;
	private HashMap<String, Unit> m_unitHash = null;
	
	/**
	 * Set the contentview, initialize clickable components.
	 * If the parent class has supplied en id, the supplied grocerycomponent will be opened in view/edit mode.
	 * If no other id is supplied we assume we need too add a new component so we get a fresh grocery component and open this in view/edit mode.
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grocery_details);
		
		Button saveButton = (Button)findViewById(R.id.header_ok_button);
		saveButton.setMinimumWidth(80);
		saveButton.setMinimumHeight(30);

		String buttonTitle= getIntent().getStringExtra(EXTRA_TOP_BUTTON_TITLE);
		if(buttonTitle != null)
			saveButton.setText(buttonTitle);
		else
			saveButton.setText(getString(R.string.add));
		
		saveButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.gradient_btn_selector));
        HeaderView hView = (HeaderView)findViewById(R.id.header_view);
        hView.setOkButtonVisible(true);
		
		// An item already on the default list gets no "add to standard list" option.
		if(HoogvlietGroceryList.getCurrentGroceryListType().equals(GroceryList.GROCERY_TYPE_DEFAULT)) {
			this.findViewById(R.id.add_to_standard_list).setVisibility(View.GONE);
		}
		
		// Id 0 means no stored item was given. A new item is built and the remove button reads
		// cancel, since there is nothing stored to remove.
		long groceryItemId = getIntent().getLongExtra(EXTRA_GROCERY_ITEM_ID, 0);
		if (groceryItemId == 0) {
			m_groceryItem = prepareNewGroceryItem();
			SelectionCellView btnRemove = (SelectionCellView)findViewById(R.id.button_remove);
			btnRemove.setText(getString(R.string.cancel));
		}
		else {
			m_groceryItem = BelbeTraManager.getInstance().getGroceryItemDao().findById(groceryItemId);
    		
		}
		
		m_etItemName = (EditText)findViewById(R.id.grocery_ingredient_name);
		m_tvItemQuantity = (TextView)findViewById(R.id.grocery_ingredient_quantity);
		
		m_etItemName.setText(m_groceryItem.name);
		m_tvItemQuantity.setText(getReadableItemQuantity(m_groceryItem));

		SelectionCellView cell = (SelectionCellView)findViewById(R.id.recipes_with_article);
		// The recipes cell stays disabled unless the item has an article code and at least one
		// recipe uses it. The count is shown in the title, e.g. "... (3)".
		if (m_groceryItem.articleCode != null) {

			long recipesCount = BelbeTraManager.getInstance().getMenuDao().getNumberOfRecipesWithIngredient(m_groceryItem.articleCode, 
					m_groceryItem.articleSubcode, false);
			if (recipesCount > 0) {
				String cellTitle = String.format("%s (%d)",
						getString(R.string.recipes_with_article),
						recipesCount);
				cell.setText(cellTitle);
			}
			else {
				cell.setEnabled(false);
			}
		}
		else {
			cell.setEnabled(false);
		}
	}

	private GroceryItem prepareNewGroceryItem() {
		// This is only called if no grocery item id is supplied. We have to initialize
		// values with feasible values:
		// As name we use value supplied by suggestions provider.
		// if no article id is supplied then we set 'PIECE' as unitname 
		// 1.0 as quantity and the listid according to the current grocery list type.
		GroceryListDao daoGroceryList;
		String name;
		long articleId;
		GroceryItem groceryItem;

		daoGroceryList = BelbeTraManager.getInstance().getGroceryListDao();

		name = getIntent().getStringExtra(HoogvlietGroceryDetails.EXTRA_GROCERY_ITEM_NAME);
		articleId = getIntent().getLongExtra(EXTRA_ARTICLE_ID, 0);
    	groceryItem = new GroceryItem();
    	groceryItem.formulaCode = HoogvlietGroceryList.getCurrentGroceryListType();
		// A new item belongs to the list of the current list type.
		groceryItem.listId = daoGroceryList.getGroceryList(HoogvlietGroceryList.getCurrentGroceryListType()).id; 	
		// Article id 0 means free text: the item keeps the typed name with 1 PIECE. Otherwise
		// name, codes, unit and quantity come from the article.
		if (articleId == 0) {
	    	groceryItem.name = name;
	    	groceryItem.quantity = 1.0;
	    	groceryItem.unitCode = "PIECE";
		}
		else {
			Article article = BelbeTraManager.getInstance().getArticleDao().findById(articleId);
			groceryItem.articleCode = article.code;
			groceryItem.articleSubcode = article.subcode;
	    	groceryItem.name = article.name;
	    	groceryItem.articleId = article.id;
	    	groceryItem.unitCode = article.defaultUnit;
	    	groceryItem.quantity = article.defaultQuantity;
		}
		return groceryItem;
	}
 
	/**
	 * Called when the quantity is pressed in add/edit view. Show the dialog to change the quantity 
	 * @param view
	 */
	public void onClickChangeQuantity(View view) {
		showDialog(DIALOG_CHANGE_QUANTITY);
	}
	
	/**
	 * Called when the package is pressed in add/edit view. Show the dialog to change the package
	 * @param view
	 */
	public void onClickChangePackage(View view) {
		showDialog(DIALOG_CHANGE_PACKAGE);
	}
	
	/**
	 * Called when the recipes with this grocery cell is pressed.
	 * Open the recipes with this article popup
	 * @param view
	 */
	public void onClickRecipesWithArticle(View view) {
		Intent intent = new Intent(this, HoogvlietRecipesListActivity.class);
		String subtitle = String.format("%s %s", getString(R.string.with), m_groceryItem.name);
		intent.putExtra("ArticleCode", m_groceryItem.articleCode);
		intent.putExtra("ArticleSubcode", m_groceryItem.articleSubcode);
		intent.putExtra("recipes_condition", HoogvlietRecipesListActivity.MENU_COND_INGEDIENTS);
		intent.putExtra("header_subtitle", subtitle);
		intent.putExtra("info_text", getString(R.string.recipes_new_info));
		
		startActivity(intent);		
	}

	/**
	 * Remove button clicked handler. Removes the grocery item,
	 * then sets the result to cancel or remove to caller and finishes
	 * @param view
	 */
	public void onClickRemove(View view) {
		ArrayList<GroceryItem> itemsToRemove = new ArrayList<GroceryItem>();
		itemsToRemove.add(m_groceryItem);
		BelbeTraManager.getInstance().getGroceryItemDao().removeItems(itemsToRemove);

		int result;
		// We have an cancel action if this isn't already on persistent storage
		if (m_groceryItem.id == null) {
			result = RESULT_CANCEL;
		}
		else {
			result = RESULT_REMOVE;
		}

		// When hosted inside a parent activity, the result must be set on the parent for the
		// caller to receive it.
		if (getParent() == null) {
        	setResult(result);
		} else {
        	getParent().setResult(result);
		}
		finish();
	}

	private String getReadableItemQuantity(GroceryItem item) {
		// The DAO formats in bulk, so the single item is wrapped in a list and looked up again in
		// the returned map.
		ArrayList<GroceryItem> list = new ArrayList<GroceryItem>();
		list.add(item);
		HashMap<GroceryItem, String> map = BelbeTraManager.getInstance().getUnitDao().getFormattedQuantityStringsForGroceryItems(list);
		return map.get(item);
	}
	/**
	 * Create the dialogs used to select the quantity or the package. For the quantity we use a set of fixed values : {1,...,1000}
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		Dialog dialog = null;
		
    	int selectedItem = -1;
		switch (id) {
		case DIALOG_CHANGE_QUANTITY:
			m_quantityArray = BelbeTraManager.getInstance().getGroceryItemDao().getQuantityList(m_groceryItem.unitCode);
		
			// Index i maps to (i%9+1)*10^(i/9). For example 0→1, 8→9, 9→10, 17→90, 18→100,
			// 27→1000: 28 values. The match uses exact double equality. A quantity outside this
			// set leaves selectedItem at -1, so nothing is preselected.
			for (int i=0; i<28; ++i) {
	    		if (m_groceryItem.quantity == (i%9+1) * Math.pow(10, i/9)) {
	    			selectedItem = i;
	    			break;
	    		}
	    	}
	    	builder.setTitle(R.string.picker_title_change_quantity);
	    	builder.setSingleChoiceItems(m_quantityArray, selectedItem, new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) {
	    			// The picked index is converted with the same formula, so the order of
	    			// m_quantityArray must follow it.
	    			m_groceryItem.quantity = (which%9+1) * Math.pow(10, which/9);
	    			m_tvItemQuantity.setText(getReadableItemQuantity(m_groceryItem));
	    			dismissDialog(DIALOG_CHANGE_QUANTITY);
	    		}
	    	});
	    	dialog = builder.create();
	    	dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				public void onDismiss(DialogInterface dialog) {
					// Dropping the dialog on dismiss makes the next showDialog rebuild it. It then
					// re-reads the quantity list for the current unit code and reselects the
					// current quantity.
					removeDialog(DIALOG_CHANGE_QUANTITY);
				}
			});
	    	break;

		case DIALOG_CHANGE_PACKAGE:
			m_unitHash = BelbeTraManager.getInstance().getUnitDao().getUnitList();
			m_packageArray = new String[m_unitHash.keySet().size()];
			m_packageArray = m_unitHash.keySet().toArray(m_packageArray);
			// Unit names are shown sorted. A picked index maps back to its Unit through the name
			// key, not through map order.
			Arrays.sort(m_packageArray);
	    	for(int i=0; i< m_packageArray.length; ++i) {
	    		Unit unit = m_unitHash.get(m_packageArray[i]);
	    		// If no unit matches the item's unit code, selectedItem stays -1 and nothing is
	    		// preselected.
	    		if(unit.code.equals(m_groceryItem.unitCode)) {
	    			selectedItem = i;
	    			break;
	    		}
	    	}
	    	builder.setTitle(R.string.picker_title_change_package);
	    	builder.setSingleChoiceItems(m_packageArray, selectedItem, new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) {
	    			Unit unit = m_unitHash.get(m_packageArray[which]);
	    			m_groceryItem.unitCode = unit.code;
	    			m_tvItemQuantity.setText(getReadableItemQuantity(m_groceryItem));
	        	    dialog.dismiss();
	    		}
	    	});
	    	dialog = builder.create();
	    	break;
    	}
    	return dialog;
	}

	/**
	 * OkButton clicked handler. Called when OkButton is pressed.
	 * Get the itemname from the editview and set on groceryitem, then update or add the groceryitem.
	 * Then set the result to update to caller and finish
	 * @param view
	 */
	public void onClickOkButton(View view) {
		
		m_groceryItem.name = m_etItemName.getText().toString();
		// An item without an id is not stored yet, so it is inserted instead of updated. The
		// caller receives RESULT_UPDATE in both cases.
		if (m_groceryItem.id != null) {
			BelbeTraManager.getInstance().getGroceryItemDao().update(m_groceryItem);
		}
		else {			// add to list
			GroceryItemDao daoGrcoeryItem = BelbeTraManager.getInstance().getGroceryItemDao();
			daoGrcoeryItem.refreshTableDataWithGroceryItem(m_groceryItem, 
					true,
					false,
					false,
					false,
					null);
		}
		
		if (getParent() == null) {
        	setResult(RESULT_UPDATE);
		} else {
        	getParent().setResult(RESULT_UPDATE);
		}
		finish();
	}

	public void onClickAddToStandardList(View view) {
		GroceryItem groceryItem;
		GroceryItemDao daoGroceryItem;
		GroceryListDao daoGroceryList;
		
		daoGroceryList = BelbeTraManager.getInstance().getGroceryListDao();
		// A separate item is built for the default list. The id is not copied and the current item
		// stays in its own list.
		groceryItem = new GroceryItem();
		groceryItem.articleCode = m_groceryItem.articleCode;
		groceryItem.articleId = m_groceryItem.articleId;
		groceryItem.articleSubcode = m_groceryItem.articleSubcode;
		groceryItem.CategoryCode = m_groceryItem.CategoryCode;
		groceryItem.name = m_groceryItem.name;
		groceryItem.quantity = m_groceryItem.quantity;
		groceryItem.unitCode = m_groceryItem.unitCode;
		groceryItem.wineCode = m_groceryItem.wineCode;
		groceryItem.listId = daoGroceryList.getDefaultGroceryList().id; 	
		groceryItem.formulaCode = daoGroceryList.getDefaultGroceryList().type;
		
		daoGroceryItem = BelbeTraManager.getInstance().getGroceryItemDao();
		daoGroceryItem.refreshTableDataWithGroceryItem(groceryItem);
		showNotification(getString(R.string.item_was_added_to_the_standard_list));
	}
	private void showNotification(String textInfo) {
		
		LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.recipe_grocery_add_noification,
                                       null);

        TextView notificationText = (TextView) layout.findViewById(R.id.notification_text);
        notificationText.setText(textInfo);

        // The toast uses its own inflated layout instead of the default text toast, shown centred
        // vertically for the long duration.
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
	}

}
