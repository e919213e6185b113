/*
 * Shows one recipe in landscape behind three radio-button tabs: description text, image and
 * ingredients. Exactly one of the three matching views is visible at a time. The recipe comes from
 * the "recipes_list" and "current_recipe_order_No" extras when both are present, and otherwise
 * from "menu_id". refreshActivityWithRecipe loads the recipe, resets the ingredient state, starts
 * the image load and returns to the description tab. The ingredient list is only built the first
 * time its tab is chosen after each refresh. The screen is kept on from onResume to onPause.
 * Turning to portrait hands the same recipe to a portrait screen, and a shake swaps in a random
 * recipe.
 */
package nl.belbetra.hoogvliet.app.Recipes;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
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
import nl.belbetra.hoogvliet.utils.ImageManager;
import nl.belbetra.hoogvliet.utils.RecipesShakerUtils;
import nl.belbetra.hoogvliet.view.cells.RecipeGroceryCellLandscapeView;
import nl.belbetra.model.GroceryItem;
import nl.belbetra.model.GroceryList;
import nl.belbetra.model.Menu;
import nl.belbetra.model.MenuIngredient;
import nl.belbetra.service.BelbeTraManager;

/**
 * Activity for the recipes in the landscape mode
 * 
 */
public class HoogvlietRecipeDescriptionLandscapeActivity extends HoogvlietBaseSensorListActivity {

	/**
	 * The tab constants are the radio-button view ids that the checked-change listener receives as
	 * checkedId.
	 */
	private static final int RECIPE_TAB_DESCRIPTION = R.id.recipe_description_tab_text;
	private static final int RECIPE_TAB_IMAGE = R.id.recipe_description_tab_image;
	private static final int RECIPE_TAB_INGREDIENTS = R.id.recipe_description_tab_ingredients;

	/* actual recipe displayed */
	private Menu m_Menu = null;
	/** Dao for recipes */
	private MenuDao m_daoMenu = null;

	/* list of grocery items used in the ingredients list */
	private ArrayList<GroceryItem> m_lstGroceryItems =
			new ArrayList<GroceryItem>();
	/**
	 * map of quantity strings for the list of the ingredients for the current
	 * recipe
	 */
	private HashMap<GroceryItem, String> m_mapManReadableQty = null;

	/* UI components */
	private TextView m_tvRecipeDescription = null;
	private TextView m_tvInfoText = null;
	private ScrollView m_svRecipeImageScroll = null;
	private ScrollView m_svRecipeDescriptionScroll = null;
	private ImageView m_ivRecipeImage = null;
	private ListView m_lvIngredients = null;
	private RadioGroup m_rgTabBar = null;
	/** Wake lock keeping the screen on */
	private PowerManager.WakeLock m_wakeLock = null;
	
	/** recipe orders lists for shake gesture */
	private long[] m_lstRecipesIds = null;
	/**
	 * Index into m_lstRecipesIds of the recipe shown, or -1 when the recipe came from "menu_id".
	 */
	private int    m_nCurrentRecipeOrderNo = -1;
	
	/**
	 * Called when the activity is first created.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.recipe_description_landscape);
		PowerManager powerManager =  (PowerManager)getSystemService(Context.POWER_SERVICE);
		// The flags keep the screen fully bright, turn it on when the lock is acquired, and leave
		// it on for a moment after release.
		m_wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK |
			    PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, getLocalClassName());
		
		// get the menu id from the intent
		Intent intent = getIntent();
		long uMenuId = -1;
		// get current recipe if the list is passed
		m_lstRecipesIds = intent.getLongArrayExtra("recipes_list");
		m_nCurrentRecipeOrderNo = intent.getIntExtra("current_recipe_order_No", -1);
		// The list is used only when both extras are present; otherwise "menu_id" is read, and its
		// -1 default means no recipe is loaded at all.
		if (m_lstRecipesIds != null && m_nCurrentRecipeOrderNo != -1)
		{
			// list of recipes passed, get from the current
			uMenuId = m_lstRecipesIds[m_nCurrentRecipeOrderNo];			
		}
		else {
			uMenuId = intent.getLongExtra("menu_id", -1);	
		}
		// retrieve data access object
		m_daoMenu = BelbeTraManager.getInstance().getMenuDao();

		// retrieve UI widgets and attach the actions
		m_tvRecipeDescription = (TextView) findViewById(R.id.recipe_steps_text);
		m_tvInfoText = (TextView) findViewById(R.id.info_view_text);
		m_ivRecipeImage = (ImageView) findViewById(R.id.recipe_descr_image);
		m_svRecipeImageScroll = (ScrollView) findViewById(R.id.recipe_descr_image_scroll);
		m_svRecipeDescriptionScroll = (ScrollView) findViewById(R.id.recipe_steps_scroll);
		m_lvIngredients = getListView();
		m_rgTabBar = (RadioGroup) findViewById(R.id.recipe_description_tab_bar);
		// The anonymous adapter below needs the activity as its Context, so a final copy is
		// captured here.
		final Context activity = this;
		m_rgTabBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Exactly one of the three content views stays visible; an id matching no tab
				// hides all three.
				m_svRecipeDescriptionScroll
						.setVisibility(checkedId == RECIPE_TAB_DESCRIPTION ? View.VISIBLE
								: View.GONE);
				m_lvIngredients
						.setVisibility(checkedId == RECIPE_TAB_INGREDIENTS ? View.VISIBLE
								: View.GONE);
				m_svRecipeImageScroll
						.setVisibility(checkedId == RECIPE_TAB_IMAGE ? View.VISIBLE
								: View.GONE);
				switch (checkedId) {
				case RECIPE_TAB_INGREDIENTS:
					// A null map means the list has not been built for the current recipe.
					// refreshActivityWithRecipe resets the map to null, so the next choice of this
					// tab rebuilds the list.
					if (m_mapManReadableQty == null)
					{
						BelbeTraManager objDaoManager = BelbeTraManager.getInstance();
						// get ingredients for recipe
						MenuIngredientDao daoIngredientMenu = objDaoManager.getMenuIngredientDao();
						ArrayList<MenuIngredient> lstMenuIgredients =
								(ArrayList<MenuIngredient>) daoIngredientMenu.findByProperties("menuId",
										(m_Menu != null ? m_Menu.id : 0));
						GroceryListDao daoGroceryList = objDaoManager
								.getGroceryListDao();
						GroceryList objGroceryList = daoGroceryList
								.getShopGroceryList();

						// If the shop list, the ingredients or the recipe is missing, the map
						// stays null. The adapter then shows an empty list, and the build is
						// retried on the next visit to the tab.
						if (objGroceryList != null
								&& lstMenuIgredients != null && m_Menu != null) {
							// create the grocery items
							m_lstGroceryItems
									.addAll(GroceryItemDao
											.transformIngredientToGroceryArray(
													lstMenuIgredients,
													objGroceryList.id,
													m_Menu.persons,
													m_Menu.actualPersons));

							// Every row starts unmarked; the selected flag here only drives the
							// strike toggle of this screen.
							for (GroceryItem grItem : m_lstGroceryItems) {
								grItem.isSelected = false;
							}
							// get the formatted quantity strings
							UnitDao daoUnit = objDaoManager.getUnitDao();
							m_mapManReadableQty = daoUnit
									.getFormattedQuantityStringsForGroceryItems(m_lstGroceryItems);
						}

						ArrayAdapter<GroceryItem> adapterRecipeIngredients = new ArrayAdapter<GroceryItem>(
								activity, R.layout.recipe_grocery_cell,
								m_lstGroceryItems) {
							@Override
							public View getView(int position, View convertView,
									ViewGroup parent) {
								RecipeGroceryCellLandscapeView cell = (RecipeGroceryCellLandscapeView) (convertView == null ? new RecipeGroceryCellLandscapeView(
										getContext())
										: convertView);
								GroceryItem objGroceryItem = getItem(position);
								cell.setSelected(objGroceryItem.isSelected);
								cell.setIngredientName(objGroceryItem.name);
								cell.setIngredientQuantity(m_mapManReadableQty
										.get(objGroceryItem));

								// The last row hides its terminator line, so no separator hangs
								// below the list.
								if (position == getCount() - 1)
									cell.setTerminatorLineVisibility(false);
								else
									cell.setTerminatorLineVisibility(true);

								return cell;
							}
						};
						setListAdapter(adapterRecipeIngredients);
						m_lvIngredients
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {

										GroceryItem grItem = (GroceryItem) parent
												.getItemAtPosition(position);
										// A tap flips the item's mark and updates only the tapped
										// cell instead of redrawing the list.
										grItem.isSelected = !grItem.isSelected;
										((RecipeGroceryCellLandscapeView) view)
												.setSelected(grItem.isSelected);
									}
								});
					}
				// The ingredients case falls through to this break, so no other tab needs extra
				// work.
				default:
					break;
				}
			}
		});

		// if there is a menu id, fill out the form
		if (uMenuId != -1) {
			refreshActivityWithRecipe(uMenuId);
		}

	}

	@Override
	protected void onResume() {
		// The wake lock is acquired on resume and released on pause, so each acquire is matched by
		// one release.
		m_wakeLock.acquire();
		super.onResume();
	}
	@Override
	protected void onPause() {
		m_wakeLock.release();
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) 
		{
			Intent showDetails = null;
			// With a list and index, the portrait details screen receives the same list and
			// position. Otherwise the portrait description gets "menu_id", and gets no id at all
			// when no recipe was loaded.
			if (m_lstRecipesIds != null && m_nCurrentRecipeOrderNo >= 0)
			{
				showDetails = new Intent(
						HoogvlietRecipeDescriptionLandscapeActivity.this,
						HoogvlietRecipeDetailsActivity.class);
				showDetails.putExtra("current_recipe_order_No", m_nCurrentRecipeOrderNo);
				showDetails.putExtra("recipes_list", m_lstRecipesIds);
			}
			else {
				showDetails = new Intent(
						HoogvlietRecipeDescriptionLandscapeActivity.this,
						HoogvlietRecipeDescriptionActivity.class);
				if (m_Menu != null)
				{
					showDetails.putExtra("menu_id", m_Menu.id);
				}
			}
			startActivity(showDetails);
			// The screen closes so that only the portrait screen remains after rotation.
			finish();
		}
		super.onConfigurationChanged(newConfig);
	}
	@Override
	public void processSensorEvent(SensorEvent se) {
		float x = se.values[0];
		float y = se.values[1];
		float z = se.values[2];

		m_fAccelLast = m_fAccelCurrent;
		// The acceleration magnitude is tracked across events in fields of the base class, the
		// same way as on the cover flow screen.
		m_fAccelCurrent = (float) Math.sqrt( (x * x) + (y * y) + (z * z));
		// The first reading only sets m_fAccelLast; only later readings produce a delta.
		if (m_fAccelLast != 0)
		{
			float fDelta = Math.abs(m_fAccelCurrent - m_fAccelLast);
			long uRandomRecipeId = RecipesShakerUtils.getRandomRecipeIdForSensorDelta(fDelta);
			if (0 < uRandomRecipeId)
			{
				// Replacing the list with the single random id at index 0 makes a later rotation
				// to portrait carry that recipe.
				long[] lstRecipesIds = { uRandomRecipeId };
				// reload the current activity
				m_lstRecipesIds = lstRecipesIds;
				m_nCurrentRecipeOrderNo = 0;
				refreshActivityWithRecipe(uRandomRecipeId);	
			}
		}		
	}
	/**
	 * Helper function for reloading the recipe 
	 * @param uMenuId
	 */
	private void refreshActivityWithRecipe(long uMenuId) {
		// retrieve data from local storage
		m_Menu = m_daoMenu.findById(uMenuId);
		// The ingredients tab builds the new recipe's list on its next opening.
		m_lstGroceryItems.clear();
		// The shared list is cleared and the quantity map nulled, so the ingredients tab builds
		// the new recipe's list on its next opening.
		m_mapManReadableQty = null;
		// The description and title are updated at once. The image is cleared, then loaded for the
		// display's width and height, and checking the description tab runs the listener to show
		// that tab unless it is already checked.
		m_tvRecipeDescription.setText(m_Menu.recipe);
		m_tvInfoText.setText(m_Menu.name);
		m_lvIngredients.setDividerHeight(0);
		
		// clear the iamge
		m_ivRecipeImage.setImageBitmap(null);
		
		// figure out the size
		Display display = getWindowManager().getDefaultDisplay(); 
		// and loead the image
		ImageManager.loadLargeRecipeImage(m_ivRecipeImage, 
				uMenuId,
				display.getWidth() ,
				display.getHeight());

		// back to the default tab with the text description
		m_rgTabBar.check(RECIPE_TAB_DESCRIPTION);
	}
}
