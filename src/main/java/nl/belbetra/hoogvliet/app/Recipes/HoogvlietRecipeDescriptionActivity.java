package nl.belbetra.hoogvliet.app.Recipes;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import nl.belbetra.data.GroceryItemDao;
import nl.belbetra.data.GroceryListDao;
import nl.belbetra.data.MenuDao;
import nl.belbetra.data.MenuIngredientDao;
import nl.belbetra.data.UnitDao;
import nl.belbetra.hoogvliet.app.HoogvlietBaseSensorListActivity;
import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.view.cells.RecipeGroceryCellView;
import nl.belbetra.model.GroceryItem;
import nl.belbetra.model.GroceryList;
import nl.belbetra.model.Menu;
import nl.belbetra.model.MenuIngredient;
import nl.belbetra.service.BelbeTraManager;

/**
 * @brief Recipe desciption screen
 * 
 */
public class HoogvlietRecipeDescriptionActivity extends HoogvlietBaseSensorListActivity {

	/**
	 * map of quantity strings for the list of the ingredients for the current
	 * recipe
	 */
	private HashMap<GroceryItem, String> m_mapManReadableQty = null;
	/**
	 * Stays 0 when the intent has no "menu_id" extra.
	 */
	private long m_uMenuId = 0;
	
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.recipe_description_portrait);
		
		// setup the list for ingredients and the static info
		ListView vRecipeIngredientsList = getListView();
		// Ingredient rows are drawn without dividers.
		vRecipeIngredientsList.setDividerHeight(0);

		LayoutInflater objViewInflanter  =
			(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// add the static header
		vRecipeIngredientsList.addHeaderView(
						objViewInflanter.inflate(R.layout.recipe_description_header, null));

		// get the menuId
		m_uMenuId = this.getIntent().getLongExtra("menu_id", 0);
		// The ingredient lookup takes the id as text, e.g. 42 becomes "42".
		String strMenuId = String.format("%d", m_uMenuId);
		
		// retrieve data
		BelbeTraManager objDaoManager = BelbeTraManager.getInstance();
		MenuDao daoMenu = objDaoManager.getMenuDao();
		Menu menu = daoMenu.findById(this.getIntent().getLongExtra("menu_id", 0));
		// Without a stored recipe, e.g. no "menu_id" from a landscape screen without one, there
		// is nothing to describe.
		if (menu == null) {
			finish();
			return;
		}
		
		// set up the info of the recipe
		TextView tvSubtitle = (TextView) findViewById(R.id.header_subtitle);
		tvSubtitle.setText(menu.name);

		TextView tvRecipeDescription = (TextView) findViewById(R.id.recipe_steps_text);
		tvRecipeDescription.setText(menu.recipe);

		GroceryListDao daoGroceryList = objDaoManager.getGroceryListDao();
		GroceryList objGroceryList = daoGroceryList.getShopGroceryList();

		MenuIngredientDao daoIngredientMenu = objDaoManager.getMenuIngredientDao();
		ArrayList<MenuIngredient> lstIngredients =
			(ArrayList<MenuIngredient>) daoIngredientMenu.findByProperties("menuId", strMenuId);

		// create the grocery items list from the ingredients menu
		ArrayList<GroceryItem> lstGroceryItems = (ArrayList<GroceryItem>) GroceryItemDao
				.transformIngredientToGroceryArray(lstIngredients,
						objGroceryList.id, menu.persons, menu.actualPersons);

		// get the unique table of quantity strings
		UnitDao daoUnit = objDaoManager.getUnitDao();
		// The quantity text is keyed by the GroceryItem objects in lstGroceryItems. The adapter
		// below looks items up with those same objects.
		m_mapManReadableQty = daoUnit.getFormattedQuantityStringsForGroceryItems(lstGroceryItems);
		
		ArrayAdapter<GroceryItem> objRecipeIngredientsAdapter =
			new ArrayAdapter<GroceryItem>(this, R.layout.recipe_grocery_cell, lstGroceryItems) {

				/*
				 * (non-Javadoc)
				 * 
				 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
				 * android.view.ViewGroup)
				 */
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					if (convertView == null) {
						// The checkmark is hidden only when a cell is created. Recycled cells keep
						// it hidden.
						convertView = new RecipeGroceryCellView(getContext());
						// hide the checkmark
						((RecipeGroceryCellView) convertView).setCheckmarkImageVisibility(false);
					}

					RecipeGroceryCellView cell = (RecipeGroceryCellView) convertView;

					// get the grocery item
					GroceryItem objGroceryItem = getItem(position);

					cell.setIngredientName(objGroceryItem.name);
					cell.setIngredientQuantity(m_mapManReadableQty.get(objGroceryItem));

					return cell;
				}

				public boolean isEnabled(int position)
				{ 
					// Ingredient rows cannot be clicked or selected here.
					return false; 
				}
			};

		setListAdapter(objRecipeIngredientsAdapter);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Turning to landscape opens the landscape screen with only the menu id. This screen then
		// finishes so it does not remain behind it.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) 
		{
			Intent showLandscapeScreen = new Intent(HoogvlietRecipeDescriptionActivity.this,
					HoogvlietRecipeDescriptionLandscapeActivity.class);
			showLandscapeScreen.putExtra("menu_id", m_uMenuId);
			startActivity(showLandscapeScreen);
			// finish this activity
			finish();
		}
		super.onConfigurationChanged(newConfig);
	}
}
