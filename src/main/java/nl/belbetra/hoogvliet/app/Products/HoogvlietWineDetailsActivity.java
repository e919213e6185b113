/*
 * Shows the details of one wine, identified by the "wine_code" intent extra, with the texts and
 * images that WineUtils returns for that code. onCreate gets the DAOs and the shop grocery list
 * from BelbeTraManager, caches the view references and fills them once. The shown recipe count
 * enables or disables the recipes cell. onClickShowRecipes opens the recipe list filtered to this
 * one code. onClickAddToGrocery adds one bottle of this wine to the shop grocery list and confirms
 * it with a toast.
 */
package nl.belbetra.hoogvliet.app.Products;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import nl.belbetra.data.GroceryItemDao;
import nl.belbetra.data.GroceryListDao;
import nl.belbetra.data.MenuDao;
import nl.belbetra.hoogvliet.app.HoogvlietBaseSensorActivity;
import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.app.Recipes.HoogvlietRecipesListActivity;
import nl.belbetra.hoogvliet.utils.WineUtils;
import nl.belbetra.hoogvliet.view.cells.SelectionCellView;
import nl.belbetra.model.GroceryItem;
import nl.belbetra.model.GroceryList;
import nl.belbetra.service.BelbeTraManager;

/** Shows the details of one wine from the wine map. */
public class HoogvlietWineDetailsActivity extends HoogvlietBaseSensorActivity {
	
	private TextView m_tvWineCategoryName = null;
	
	private TextView m_tvWineDescription = null;
	
	private TextView m_tvWineSuggestions = null;
	
	private ImageView m_ivLogoImage = null;
	
	private ImageView m_ivWineGlass = null;
	
	private ImageView m_ivWineCodeImage = null;
	
	/**
	 * Disabled when no recipe uses this wine code.
	 */
	private SelectionCellView m_cellShowRecipes = null;
	
	private MenuDao m_daoMenu = null;
	
	private GroceryItemDao m_daoGrocery = null;
	
	/**
	 * The shop grocery list read in onCreate; its id becomes the listId of any wine added here.
	 */
	private GroceryList m_objGroceryList = null;
	
	/**
	 * Stays -1 when the intent carries no "wine_code" extra. Both click handlers read it to know
	 * which wine is shown.
	 */
	private int m_nWineCode = -1;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wine_details_screen);
		
		BelbeTraManager objDaoManager = BelbeTraManager.getInstance();
		m_daoMenu = objDaoManager.getMenuDao();
		m_daoGrocery = objDaoManager.getGroceryItemDao();
		GroceryListDao daoGroceryList = objDaoManager.getGroceryListDao();
				
		m_objGroceryList = daoGroceryList.getShopGroceryList();
		
		// View references must be cached before updateActivityForWineCode writes to them.
		saveViewsReferences();
		m_nWineCode = getIntent().getIntExtra("wine_code", -1);
		updateActivityForWineCode(m_nWineCode);
	}
	
	private void saveViewsReferences() {
		m_tvWineCategoryName = (TextView) findViewById(R.id.wine_details_category_name);
		m_tvWineDescription = (TextView) findViewById(R.id.wine_details_description);
		m_tvWineSuggestions = (TextView) findViewById(R.id.wine_details_suggestions);
		m_ivLogoImage = (ImageView) findViewById(R.id.wine_details_logo_image);
		m_ivWineGlass = (ImageView) findViewById(R.id.wine_details_wineglass_image);
		m_ivWineCodeImage = (ImageView) findViewById(R.id.wine_details_winecode_image);
		m_cellShowRecipes = (SelectionCellView) findViewById(R.id.wine_details_show_recipes_cell);
	}

	/** Fills the views with the data of the wine with the given code. */
	private void updateActivityForWineCode(int wineCode) {
		// A code of 0 or less, including the missing-extra default -1, leaves every view as the
		// layout defines it.
		if (wineCode > 0) {
			Resources resources = getResources();
			int nCategoryColorResourceId = WineUtils.getCategoryColorForWineWithCode(wineCode);
			m_tvWineCategoryName.setTextColor(getResources().getColor(nCategoryColorResourceId));
			m_tvWineCategoryName.setText(WineUtils.getCategoryNameForWineWithCode(wineCode, resources));
			m_tvWineDescription.setText(WineUtils.getDescriptionForWineWithCode(wineCode, resources));
			m_tvWineSuggestions.setText(WineUtils.getSuggestionsForWineWithCode(wineCode, resources));
			m_ivLogoImage.setImageBitmap(WineUtils.getLogoImageForWineWithCode(wineCode, resources));
			m_ivWineGlass.setImageBitmap(WineUtils.getWineglassImageForWineWithCode(wineCode, resources));
			m_ivWineCodeImage.setImageBitmap(WineUtils.getMediumWineCodeImage(wineCode, resources));
			
			String strRecipeCellText = getString(R.string.discounts_details_button_name_recipes_for_wine);
			// The count with false as the second argument drives both the label and whether the
			// cell is enabled.
			long uRecipes = m_daoMenu.getNumberOfRecipesWithWineCode(wineCode, false);
			// For example, 3 recipes give the label "<text> (3)". With 0 recipes the plain text is
			// kept and the cell is disabled.
			if (0 < uRecipes) {
				strRecipeCellText = String.format("%s (%d)", 
							 					  strRecipeCellText, 
							 					  uRecipes);
			}
			m_cellShowRecipes.setEnabled(0 < uRecipes);
			m_cellShowRecipes.setText(strRecipeCellText);
		}
	}

	public void onClickShowRecipes(View view) {
		if (m_nWineCode > 0) {
			Intent goToArticleRecipes = new Intent(this, HoogvlietRecipesListActivity.class);
			Resources resources = getResources();
			String strWineName = WineUtils.getNameForWineWithCode(m_nWineCode, resources);
			String strWineCategoryName = WineUtils.getCategoryNameForWineWithCode(m_nWineCode, resources);
			// The subtitle reads "category, name", the same order as the format arguments.
			String strHeaderSubtitle = String.format("%s, %s",
													 strWineCategoryName,
													 strWineName);
			goToArticleRecipes.putExtra("header_subtitle", strHeaderSubtitle);
			goToArticleRecipes.putExtra("info_text", getString(R.string.recipes_new_info));
			// Filter the recipes by wine code
			goToArticleRecipes.putExtra("recipes_condition", HoogvlietRecipesListActivity.MENU_COND_WINE_CODES);
			// The recipe list takes an array of codes; here it holds only the shown wine.
			int[] lstExtraWineCodes = new int[]{m_nWineCode};
			goToArticleRecipes.putExtra("wine_codes", lstExtraWineCodes);
			startActivity(goToArticleRecipes);
		}
	}
	
	public void onClickAddToGrocery(View v) {
		// Items for add to grocery list
		GroceryItem grItem = new GroceryItem();
		// The name is read back from the category text view, so it is whatever
		// updateActivityForWineCode put there, or the layout text if that method skipped.
		grItem.name = m_tvWineCategoryName.getText().toString();
		grItem.quantity = 1.0;
		grItem.unitCode = "BOTTLE";
		grItem.wineCode = String.valueOf(m_nWineCode);
		grItem.formulaCode = "HOOGVLIET";
		grItem.articleCode = "WIJN";
		// The subcode comes from the wine code, while the other article and category codes are
		// fixed for every wine.
		grItem.articleSubcode = WineUtils.getArticleSubcodeForWineWithCode(m_nWineCode);
		grItem.CategoryCode = "DRYGRO";
		grItem.listId = m_objGroceryList.id;
		
		// Add this item to grocery list
		m_daoGrocery.refreshTableDataWithGroceryItem(grItem, true, false, false, false, null);
		
		// The toast uses an inflated custom layout, so its message is set on that layout's text
		// view rather than through Toast.makeText.
		View layout = getLayoutInflater().inflate(R.layout.recipe_grocery_add_noification,null);
		TextView notificationText = (TextView) layout.findViewById(R.id.notification_text);
		notificationText.setText(getString(R.string.wine_was_added));
		Toast toast = new Toast(this);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}
}
