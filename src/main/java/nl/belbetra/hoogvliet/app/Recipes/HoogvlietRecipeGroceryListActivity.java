/*
 * Shows the ingredients of the menu named by the "menu_id" intent extra as a checklist of grocery
 * items and copies the ticked ones into the shop grocery list. onCreate loads the menu and its
 * ingredients and turns them into grocery items using the recipe's persons and actualPersons. It
 * also builds a map of display quantities keyed by those same item objects, and the adapter reads
 * that map for every row. Tapping a row flips the item's isSelected flag. onClickAddToGrocery
 * saves only the flagged items, returns RESULT_OK and closes the screen.
 */
package nl.belbetra.hoogvliet.app.Recipes;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import nl.dornevio.android.util.LogUtil;
import nl.belbetra.data.GroceryItemDao;
import nl.belbetra.data.GroceryListDao;
import nl.belbetra.data.MenuDao;
import nl.belbetra.data.MenuIngredientDao;
import nl.belbetra.data.UnitDao;
import nl.belbetra.hoogvliet.app.HoogvlietBaseSensorListActivity;
import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.view.HeaderView;
import nl.belbetra.hoogvliet.view.InfoView;
import nl.belbetra.hoogvliet.view.cells.RecipeGroceryCellView;
import nl.belbetra.model.GroceryItem;
import nl.belbetra.model.GroceryList;
import nl.belbetra.model.Menu;
import nl.belbetra.model.MenuIngredient;
import nl.belbetra.service.BelbeTraManager;

public class HoogvlietRecipeGroceryListActivity extends HoogvlietBaseSensorListActivity {

	private static final boolean IS_DEBUG = true;
	protected final String TAG = this.getClass().getName();
	
	private ArrayAdapter<GroceryItem> m_adapterRecipeIngredients = null;
	private ArrayList<GroceryItem> m_lstGroceryItems = null;
	private HashMap<GroceryItem, String> m_mapManReadableQty = null;	
	private Menu m_currentMenu = null;
	
	private HeaderView m_hvHeaderSubtitle = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.log(Log.DEBUG, TAG,"start onCreate with menu_id=" + getIntent().getLongExtra("menu_id", 0));
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.recipe_grocery_list);
		
		if (m_lstGroceryItems == null) {
			LogUtil.log(Log.DEBUG, TAG,"m_lstGroceryItems is null");
		} else {	
			LogUtil.log(Log.DEBUG, TAG,"m_lstGroceryItems not null and has " + m_lstGroceryItems.size() + " items");			
		}
		
		// The adapter below wraps this exact list object, so the items added after the
		// grocery-list query appear without a separate notify call.
		m_lstGroceryItems = new ArrayList<GroceryItem>();
		InfoView vInfo = (InfoView) findViewById(R.id.info_view);
		vInfo.setTextSize(12);
		
		getListView().setDividerHeight(0);

		BelbeTraManager objDaoManager = BelbeTraManager.getInstance();
		MenuDao daoMenu = objDaoManager.getMenuDao();
		m_currentMenu = daoMenu.findById(getIntent().getLongExtra("menu_id", 0));
		
		// Set recipe name as sub-header
		m_hvHeaderSubtitle = (HeaderView) findViewById(R.id.header_view);
		m_hvHeaderSubtitle.setSubtitle(m_currentMenu.name);
		
		
		// query for menu ingredients
		MenuIngredientDao daoIngredientMenu = objDaoManager.getMenuIngredientDao();
		ArrayList<MenuIngredient> lstMenuIgredients = (ArrayList<MenuIngredient>)daoIngredientMenu.findByProperties("menuId", m_currentMenu.id);
		
		// query for grocery items
		GroceryListDao daoGroceryList = objDaoManager.getGroceryListDao();
		// When no shop grocery list exists, the list stays empty and the quantity map stays null.
		// getView is then never called, so the null map is never read.
		GroceryList objGroceryList = daoGroceryList.getShopGroceryList();
		if (objGroceryList != null) {
			// Each ingredient becomes a grocery item tied to the shop list's id. The recipe's
			// persons and actualPersons are passed on for the conversion.
			m_lstGroceryItems.addAll(GroceryItemDao.transformIngredientToGroceryArray(lstMenuIgredients, objGroceryList.id, m_currentMenu.persons, m_currentMenu.actualPersons));

			LogUtil.log(Log.DEBUG, TAG,"After query in m_lstGroceryItems " + m_lstGroceryItems.size() + " items");
			
			UnitDao daoUnit = objDaoManager.getUnitDao();
			// The map is keyed by GroceryItem, so the getView lookup only finds a quantity for
			// these same instances or for items equal to them under equals/hashCode.
			m_mapManReadableQty = daoUnit.getFormattedQuantityStringsForGroceryItems(m_lstGroceryItems);
		}
						
		m_adapterRecipeIngredients = new ArrayAdapter<GroceryItem> (HoogvlietRecipeGroceryListActivity.this, R.layout.recipe_grocery_cell, m_lstGroceryItems) {
				@Override
				public View getView (int position, View convertView, ViewGroup parent) {
					
					// Recycled rows are reused. The cast holds because this adapter only ever
					// creates RecipeGroceryCellView rows.
					RecipeGroceryCellView cell = (RecipeGroceryCellView)(convertView == null? new RecipeGroceryCellView(getContext()): convertView);
					
					GroceryItem objGroceryItem = getItem(position);
					
					cell.setSelected(objGroceryItem.isSelected);
					cell.setIngredientName(objGroceryItem.name);
					cell.setIngredientQuantity(m_mapManReadableQty.get(objGroceryItem));
					
					// control terminator line
					if (position == getCount()-1) {
						cell.setTerminatorLineVisibility(false);
					} else {
						cell.setTerminatorLineVisibility(true);
					}
					
					return cell;
				}
		};
		
		setListAdapter(m_adapterRecipeIngredients);

		// set on item click listener
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			// The flag is changed on the shared item object, so onClickAddToGrocery sees it and
			// getView restores it when the row is rebound. The tapped view is updated directly
			// instead of refreshing the adapter.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// get active grocery item
				GroceryItem grItem = (GroceryItem)parent.getItemAtPosition(position);
				
				// set selection flag
				grItem.isSelected = !grItem.isSelected;
				
				((RecipeGroceryCellView)view).setSelected(grItem.isSelected);
			}
			
		});
		
	}
	
	/**
	 * Walks every loaded item and saves only the selected ones, passing the current menu id with
	 * each. Unselected items are left out entirely.
	 */
	public void onClickAddToGrocery(View view) {
		GroceryItemDao daoGrocery = BelbeTraManager.getInstance().getGroceryItemDao();
		
		for(GroceryItem grItem : m_lstGroceryItems){
			if(grItem.isSelected){
				daoGrocery.refreshTableDataWithGroceryItem(grItem, false, false, false, false, m_currentMenu.id);
			}
		}
		
		// When this activity runs inside a parent activity, the result has to be set on the parent
		// so that it reaches the caller.
		if (getParent() == null) {
			setResult(Activity.RESULT_OK);
		} else {	
			getParent().setResult(Activity.RESULT_OK);	// if activity is a child in an activity group
		}
		finish();		
	}
	
	/**
	 * These lifecycle overrides only call the superclass and log the transition.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		LogUtil.log(Log.DEBUG, TAG,"onStart");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		LogUtil.log(Log.DEBUG, TAG,"onStop");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		LogUtil.log(Log.DEBUG, TAG,"onRestart");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		LogUtil.log(Log.DEBUG, TAG,"onDestroy");
	}
	
}
