/*
 * Shows one recipe out of a list of recipe ids passed in the intent and lets the user page through
 * the list, set the number of persons, plan cooking dates, open the ingredient, step, wine and
 * rating screens, and share the recipe by email, Twitter or Facebook. Every path that changes the
 * recipe shown (onCreate, the up and down buttons, a shake, or focus returning after a rating
 * change) goes through refreshActivityWithRecipe, which loads the Menu from MenuDao and refills
 * every view. That method reads m_lstRecipesIds and m_nCurrentRecipeOrderNo to enable the header
 * buttons, so callers set both before calling it. The persons and cooking-date spinners are built
 * in code and placed inside cells, and their listeners write selections back through the DAOs.
 */
package nl.belbetra.hoogvliet.app.Recipes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorEvent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import nl.belbetra.data.DiscountArticleDao;
import nl.belbetra.data.MenuDao;
import nl.belbetra.data.MenuDateDao;
import nl.belbetra.hoogvliet.app.Discounts.HoogvlietDiscountsDetailsActivity;
import nl.belbetra.hoogvliet.app.HoogvlietBaseSensorActivity;
import nl.belbetra.hoogvliet.app.Products.HoogvlietWineDetailsActivity;
import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.utils.ApplicationUtils;
import nl.belbetra.hoogvliet.utils.BackgroundImageDownloader;
import nl.belbetra.hoogvliet.utils.FacebookManager;
import nl.belbetra.hoogvliet.utils.ImageManager;
import nl.belbetra.hoogvliet.utils.RecipesShakerUtils;
import nl.belbetra.hoogvliet.utils.TwitterManager;
import nl.belbetra.hoogvliet.utils.WineUtils;
import nl.belbetra.hoogvliet.view.HeaderView;
import nl.belbetra.hoogvliet.view.RaitingStarView;
import nl.belbetra.hoogvliet.view.cells.RecipeDetailsCellView;
import nl.belbetra.model.DiscountArticle;
import nl.belbetra.model.GroceryItem;
import nl.belbetra.model.Menu;
import nl.belbetra.model.MenuDate;
import nl.belbetra.service.BelbeTraManager;

public class HoogvlietRecipeDetailsActivity extends HoogvlietBaseSensorActivity implements FacebookManager.PostRequestListener, FacebookManager.AuthListener {
	/**
	 * Request code for the grocery list screen; onActivityResult matches on it to confirm that
	 * items were added.
	 */
	private static final int GROCERY_LIST_REQUEST = 0;
	
	/**
	 * Extra key that carries a recipe id to every child screen this activity opens, and to the
	 * landscape screen.
	 */
	public static final String INTENT_EXTRA_MENU_ID = "menu_id";
	public static final String INTENT_EXTRA_WINE_CODE = "wine_code";
	
	/**
	 * Minimum gap in milliseconds between two handled options-menu selections; a second tap 400 ms
	 * after the first is ignored.
	 */
	private static final long MENU_TIMEOUT = 1000L;
	
	private DiscountArticleDao m_daoDiscountArticle = null;
	private MenuDao m_daoMenu = null;
	/**
	 * Recipe on screen, reloaded by refreshActivityWithRecipe and read by all click handlers and
	 * sharing methods.
	 */
	private Menu m_currentRecipe = null;
	/**
	 * Ids the user can page through; after a shake this becomes a one-element array holding the
	 * random recipe.
	 */
	private long[] m_lstRecipesIds = null;
	/**
	 * Index into m_lstRecipesIds of the recipe on screen.
	 */
	private int m_nCurrentRecipeOrderNo = -1;
	private MenuDateDao m_daoMenuDateDao = null;
	/**
	 * Backing list of m_cookingDateAdapter; onChooseCookingDate clears and refills this same
	 * object so the adapter sees the new entries.
	 */
	private ArrayList<String> m_lstCookingDates = new ArrayList<String>();

	protected RecipeDetailsCellView m_cellPersons = null;
	protected RecipeDetailsCellView m_cellCookingDate = null;
	protected RecipeDetailsCellView m_cellIngridients = null;
	protected RecipeDetailsCellView m_cellSteps = null;
	protected RecipeDetailsCellView m_cellWine = null;
	protected RecipeDetailsCellView m_cellRaiting = null;
	
	protected HeaderView m_hvHeader = null;

	protected TextView m_tvRecipeTitle = null;
	protected TextView m_tvRecipeSubtitle = null;
	protected TextView m_tvRecipeNote = null;
	protected ImageView m_ivRecipeImage = null;
	protected LinearLayout m_llNoteViewGroup = null;

	protected RaitingStarView m_svRaitingStar = null;
	
	protected Spinner m_svPersons = null;
	protected Spinner m_svCookingDate = null;

	ArrayAdapter<String> m_cookingDateAdapter = null;

	/**
	 * Stays false until the cooking-date spinner has delivered its first selection event, so that
	 * event changes no dates.
	 */
	private boolean m_bCookingDateSelectable = false;
	
	/**
	 * Decoded once; its width and height are the target size for every large recipe image load.
	 */
	private Bitmap m_bmDefaultLargeRecipeImage = null;
	/**
	 * Time in milliseconds of the last options-menu selection that was handled.
	 */
	private long menuItemSelectedTime = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recipe_details);
		
		m_bmDefaultLargeRecipeImage = BitmapFactory.decodeResource(getResources() ,R.drawable.hv_menu_default);

		BelbeTraManager objDaoManager = BelbeTraManager.getInstance();
		m_daoMenu = objDaoManager.getMenuDao();
		m_daoDiscountArticle = objDaoManager.getDiscountArticleDao();
		
		// The list and the index come from the "recipes_list" and "current_recipe_order_No"
		// extras; the index defaults to 0.
		m_lstRecipesIds = getIntent().getLongArrayExtra("recipes_list");
		m_nCurrentRecipeOrderNo = getIntent().getIntExtra("current_recipe_order_No", 0);
		m_daoMenuDateDao = objDaoManager.getMenuDateDao();

		m_cellPersons = (RecipeDetailsCellView) findViewById(R.id.recipe_descr_persons_cell);
		m_cellCookingDate = (RecipeDetailsCellView) findViewById(R.id.recipe_descr_cooking_date_cell);
		m_cellIngridients = (RecipeDetailsCellView) findViewById(R.id.recipe_descr_ingridients_cell);
		m_cellSteps = (RecipeDetailsCellView) findViewById(R.id.recipe_descr_steps_cell);
		m_cellWine = (RecipeDetailsCellView) findViewById(R.id.recipe_descr_wine_map_cell);
		m_cellRaiting = (RecipeDetailsCellView) findViewById(R.id.recipe_descr_raiting_cell);
		
		m_hvHeader = (HeaderView) findViewById(R.id.recipe_details_header);
		
		m_tvRecipeTitle = (TextView) findViewById(R.id.recipe_descr_title);
		m_tvRecipeSubtitle = (TextView) findViewById(R.id.recipe_descr_subtitle);
		m_tvRecipeNote = (TextView) findViewById(R.id.recipe_details_note_view);
		m_ivRecipeImage = (ImageView) findViewById(R.id.recipe_descr_image);
		m_llNoteViewGroup = (LinearLayout) findViewById(R.id.recipe_note_view_group);

		m_cellPersons.setNoteVisible(true);
		m_cellCookingDate.setNoteVisible(true);
		m_cellRaiting.setNoteVisible(true);
		
		m_svPersons = new Spinner(this);
		m_svPersons.setPrompt(getString(R.string.picker_header_persons));
		// Spinner position p stands for p + 1 persons, so the list's first entry means one person.
		ArrayAdapter<String> objPersonsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, MenuDao.getFormedPersonsList());
		objPersonsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_svPersons.setAdapter(objPersonsAdapter);
		m_svPersons.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Selecting position 2 shows "3", stores actualPersons as 3 and saves the recipe
				// through MenuDao.
				m_cellPersons.setNote(String.format("%d", position + 1));
				m_currentRecipe.actualPersons = (long) position + 1;
				m_daoMenu.update(m_currentRecipe);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing
			}
		});
		// The spinner is sized from its host cell and added into it, so tapping the cell can open
		// the spinner's picker.
		m_svPersons.setLayoutParams(new ViewGroup.LayoutParams(m_cellPersons.getWidth(),
				m_cellPersons.getHeight()));
		m_cellPersons.addView(m_svPersons);
		
		m_svCookingDate = new Spinner(this);
		m_svCookingDate.setPrompt(getString(R.string.picker_header_cooking_date));
		// The adapter wraps m_lstCookingDates directly; the list is empty until
		// onChooseCookingDate fills it.
		m_cookingDateAdapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_list_item_1, m_lstCookingDates);
		m_cookingDateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_svCookingDate.setAdapter(m_cookingDateAdapter);
		m_svCookingDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The first selection event comes from the spinner setup, not from the user
				if (m_bCookingDateSelectable) {
					String strSelectedRawName = (String) parent.getItemAtPosition(position);
					// Position 0 is a special entry: only when its text is "verwijder van agenda"
					// are all dates of the recipe deleted, otherwise picking it changes nothing.
					if (position == 0) {
						if (strSelectedRawName.compareTo("verwijder van agenda") == 0) {
							m_daoMenuDateDao.deleteAllRecipeCookingDates(m_currentRecipe.id);
						}
					} else {
						// Any other entry is parsed back into a Date and offered to the DAO as a
						// new cooking date for the current recipe.
						MenuDate cookingDate = new MenuDate();
						cookingDate.date = MenuDateDao.getCookingDateFromString(strSelectedRawName);
						cookingDate.menuId = m_currentRecipe.id;
						m_daoMenuDateDao.tryToInsertDate(cookingDate);
					}
					// Refreshes the cell summary after the agenda has changed.
					setNoteForCookingDateCell();
				} else {
					// Consumes the first event by opening the spinner for real user selections.
					m_bCookingDateSelectable = true;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing
			}
		});
		m_svCookingDate.setLayoutParams(new ViewGroup.LayoutParams(m_cellCookingDate.getWidth(),
				m_cellCookingDate.getHeight()));
		m_cellCookingDate.addView(m_svCookingDate);

		m_svRaitingStar = (RaitingStarView) findViewById(R.id.recipe_desr_raiting_star);
		m_svRaitingStar.showBigStar(true);
		
		// Id 0 is passed on when the stored index lies outside the list.
		long uCurrentRecipeId = 0; 
		if (m_nCurrentRecipeOrderNo >= 0 && m_nCurrentRecipeOrderNo < m_lstRecipesIds.length) {
			uCurrentRecipeId = m_lstRecipesIds[m_nCurrentRecipeOrderNo];
		}
		
		// The first full fill of the screen; the spinners must exist before this call because it
		// sets their selections.
		refreshActivityWithRecipe(uCurrentRecipeId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
			case GROCERY_LIST_REQUEST:
				// Only a successful grocery-list result shows the "added to list" notification.
				if (resultCode == RESULT_OK) {
					ApplicationUtils.showNotification(this, getString(R.string.recipe_groceries_on_added_to_list));
				}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// In landscape the same recipe id, list and index go to the landscape screen so it opens
		// at the same position, and this activity finishes; other changes only reach super.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { 
			Intent showLandscapeScreen = new Intent(this, HoogvlietRecipeDescriptionLandscapeActivity.class);
			showLandscapeScreen.putExtra(HoogvlietRecipeDetailsActivity.INTENT_EXTRA_MENU_ID, m_currentRecipe.id);
			showLandscapeScreen.putExtra("recipes_list", m_lstRecipesIds);
			showLandscapeScreen.putExtra("current_recipe_order_No", m_nCurrentRecipeOrderNo);
			startActivity(showLandscapeScreen);
			finish();
		}
		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// A rating screen marks changes with the "recipesRaitingChanged" flag in the
			// "RaitingChanges" preferences.
			SharedPreferences objPreferences = getSharedPreferences("RaitingChanges", MODE_PRIVATE); 
			boolean bRecipeRaitingWasChanged = objPreferences.getBoolean("recipesRaitingChanged", false);
			// When a rating changed, the whole recipe is reloaded so the rating note and star
			// update; otherwise only the large image is loaded again.
			if (bRecipeRaitingWasChanged && m_lstRecipesIds != null && m_nCurrentRecipeOrderNo >= 0) {
				refreshActivityWithRecipe(m_lstRecipesIds[m_nCurrentRecipeOrderNo]);
			} else {
				ImageManager.loadLargeRecipeImage(m_ivRecipeImage, m_currentRecipe.id, 
						m_bmDefaultLargeRecipeImage.getWidth(), m_bmDefaultLargeRecipeImage.getHeight());
			}
		}
	}
	
	@Override
	public void processSensorEvent(SensorEvent se) {
		// The three accelerometer axes are combined into one magnitude.
		float x = se.values[0];
        float y = se.values[1];
        float z = se.values[2];
        m_fAccelLast = m_fAccelCurrent;
        m_fAccelCurrent = (float) Math.sqrt(x*x + y*y + z*z);
        // The first reading has no previous value (0), so no delta is computed; with a previous
        // 9.8 and current 15.0 the delta is 5.2.
        if (m_fAccelLast != 0) {
        	float fDelta = Math.abs(m_fAccelCurrent - m_fAccelLast);
        	long uRandomRecipeId = RecipesShakerUtils.getRandomRecipeIdForSensorDelta(fDelta);
        	// Only a positive id from the shaker utility counts as a shake that picks a recipe.
        	if (0 < uRandomRecipeId) {
        		// The player releases itself when the sound completes, so each shake creates and
        		// frees its own player.
        		final MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.shake);
        		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                mp.start();
                // A one-element list at index 0 is both first and last, so refresh disables both
                // paging buttons.
                long[] lstRecipesIds = { uRandomRecipeId };
                m_lstRecipesIds = lstRecipesIds;
                m_nCurrentRecipeOrderNo = 0;
                refreshActivityWithRecipe(uRandomRecipeId);
            }
		}
	}

	public void onClickDownButton(View view) {
		// With five recipes and index 4, 5 < 5 fails and the screen stays on the last recipe.
		if (m_nCurrentRecipeOrderNo + 1 < m_lstRecipesIds.length) {
			++m_nCurrentRecipeOrderNo;
			refreshActivityWithRecipe(m_lstRecipesIds[m_nCurrentRecipeOrderNo]);
		}
	}
		
	public void onClickUpButton(View view) {
		// At index 0 the up button does nothing.
		if (m_nCurrentRecipeOrderNo - 1 >= 0) {
			--m_nCurrentRecipeOrderNo;
			refreshActivityWithRecipe(m_lstRecipesIds[m_nCurrentRecipeOrderNo]);
		}
	}

	public void onClickEditNote(View view) {
		// Editing the note opens the rating screen, the same as tapping the rating cell.
		this.onChooseRecipeRaiting(view);
	}

	public void onChoosePersons(View v) {
		// Opens the persons picker that onCreate placed inside the cell.
		m_svPersons.performClick();
	}
	
	public void onChooseCookingDate(View v) {
		Date currentDate = new Date();
		// Only dates after the present moment are fetched; the last one in the returned list
		// becomes the initial selection.
		ArrayList<MenuDate> lstAgendaDates = 
				(ArrayList<MenuDate>) m_daoMenuDateDao.
				getAllRecipeDatesAfterDate(m_currentRecipe.id, currentDate);
		Date lastAddedDate = null;
		if (lstAgendaDates.size() > 0) {
			MenuDate lastObjAddedDate = lstAgendaDates.get(lstAgendaDates.size() - 1);
			lastAddedDate = lastObjAddedDate.date;
		}
		m_lstCookingDates.clear();
		// The list is rebuilt from the DAO on every open, and the adapter is told so before the
		// selection is set.
		m_lstCookingDates.addAll(MenuDateDao.getFormedCookingDatesList(lstAgendaDates));
		m_cookingDateAdapter.notifyDataSetChanged();
		int nInitPosition = 0;
		if (lastAddedDate != null) {
			// The search starts at 1 because entry 0 is the special entry; each string is parsed
			// back to a Date and compared with the last planned date.
			for (int i = 1; i < m_lstCookingDates.size(); ++i) {
				String strDate = m_lstCookingDates.get(i);
				if (MenuDateDao.getCookingDateFromString(strDate).compareTo(lastAddedDate) == 0) {
					nInitPosition = i;
					break;
				}
			}
		}
		// With no planned date or no match the picker opens on entry 0; the selection is set
		// before performClick so the dialog opens on it.
		m_svCookingDate.setSelection(nInitPosition);
		m_svCookingDate.performClick();
	}
	
	public void onChooseRecipeIngredients(View v) {
		Intent showIngredients = new Intent(this, HoogvlietRecipeGroceryListActivity.class);
		showIngredients.putExtra(HoogvlietRecipeDetailsActivity.INTENT_EXTRA_MENU_ID, m_currentRecipe.id);
		// Started for a result so onActivityResult can confirm when ingredients reach the grocery
		// list.
		startActivityForResult(showIngredients, GROCERY_LIST_REQUEST);
	}

	public void onChooseRecipeSteps(View v) {
		Intent showSteps = new Intent(this, HoogvlietRecipeDescriptionActivity.class);
		showSteps.putExtra(HoogvlietRecipeDetailsActivity.INTENT_EXTRA_MENU_ID, m_currentRecipe.id);
		startActivity(showSteps);
		
	}

	public void onChooseWineDetails(View v) {
		String strWineCode = m_currentRecipe.wineCode;
		if (strWineCode != null) {
			Intent showWineDetails;
			// The wine code is stored as a string and parsed to an int for the lookups.
			int nWineCode = Integer.valueOf(strWineCode);
			List<DiscountArticle> lstDiscountArticlesForWineCode = m_daoDiscountArticle.
					getDiscountArticlesWithWineCode(nWineCode);
			final int nDiscountArticles = lstDiscountArticlesForWineCode.size();
			// When discount articles exist for the wine, their ids go to the discount screen
			// opened at the first; otherwise the plain wine screen gets the code.
			if (nDiscountArticles > 0) {
				showWineDetails = new Intent(this, HoogvlietDiscountsDetailsActivity.class);
				long[] lstDiscountArticlesIds = new long[nDiscountArticles];
				for (int i = 0; i < nDiscountArticles; ++i) {
					DiscountArticle article = lstDiscountArticlesForWineCode.get(i);
					lstDiscountArticlesIds[i] = article.id;
				}
				showWineDetails.putExtra("current_article_order_No", 0);
				showWineDetails.putExtra("articles_list", lstDiscountArticlesIds);
			} else {
				showWineDetails = new Intent(this, HoogvlietWineDetailsActivity.class);
				showWineDetails.putExtra(HoogvlietRecipeDetailsActivity.INTENT_EXTRA_WINE_CODE, nWineCode);
			}
			startActivity(showWineDetails);
		}
	}

	public void onChooseRecipeRaiting(View v) {
		Intent showRaiting = new Intent(this, HoogvlietRecipeRaitingActivity.class);
		showRaiting.putExtra(HoogvlietRecipeDetailsActivity.INTENT_EXTRA_MENU_ID, m_currentRecipe.id);
		startActivity(showRaiting);
	}

	protected void refreshActivityWithRecipe(long uRecipeId) {
		// Pending image requests for the previous recipe are dropped before the new one loads.
		ImageManager.clearRequestsQueue();

		// With three recipes and index 2 the down button is disabled and up enabled; a one-recipe
		// list disables both.
		boolean bLastIndex = (m_nCurrentRecipeOrderNo == m_lstRecipesIds.length - 1);
		boolean bFirstIndex = (m_nCurrentRecipeOrderNo == 0);
		m_hvHeader.setDownButtonEnabled(!bLastIndex);
		m_hvHeader.setUpButtonEnabled(!bFirstIndex);

		m_currentRecipe = m_daoMenu.findById(uRecipeId);

		m_hvHeader.setSubtitle(m_currentRecipe.name);

		// The old image is cleared so it does not stay visible while the new one loads.
		m_ivRecipeImage.setImageBitmap(null);
		ImageManager.loadLargeRecipeImage(m_ivRecipeImage, m_currentRecipe.id, 
				m_bmDefaultLargeRecipeImage.getWidth(), m_bmDefaultLargeRecipeImage.getHeight()); 

		Long uActualPersons = m_currentRecipe.actualPersons;
		int nPickerInitPosition = 0;
		// An actualPersons value from 1 up to the spinner's count maps to position value - 1, so 4
		// selects position 3; anything else falls back to position 0.
		if (uActualPersons > 0 && uActualPersons < m_svPersons.getCount() + 1) {
			nPickerInitPosition = uActualPersons.intValue() - 1;
		}
		m_svPersons.setSelection(nPickerInitPosition);

		m_tvRecipeTitle.setText(m_currentRecipe.name);
		m_tvRecipeSubtitle.setText(m_currentRecipe.getSubtitle(Menu.MENU_DETAILED_SUBTITLE));
		// The cell note shows the stored value as is, even when the spinner fell back to position
		// 0.
		m_cellPersons.setNote(uActualPersons.toString());

		m_cellSteps.setName(m_currentRecipe.recipe);

		setNoteForCookingDateCell();
		
		int nRaiting = m_currentRecipe.raiting.intValue();
		setNoteForRaitingCell(nRaiting);
		m_svRaitingStar.setRaiting(nRaiting);

		// The note block is shown only when the recipe has a note.
		if (m_currentRecipe.note != null) {
			m_llNoteViewGroup.setVisibility(View.VISIBLE);
			m_tvRecipeNote.setText(m_currentRecipe.note);
		} else {
			m_llNoteViewGroup.setVisibility(View.GONE);
		}
		
		// The wine cell is hidden when the recipe has no wine code.
		if (m_currentRecipe.wineCode != null) {
			int wineCode = Integer.valueOf(m_currentRecipe.wineCode);
			m_cellWine.setVisibility(View.VISIBLE);
			m_cellWine.setDetailsImage(WineUtils.getSmallWineCodeImage(wineCode, getResources()));
		} else {
			m_cellWine.setVisibility(View.GONE);
		}
	}

	private void setNoteForRaitingCell(int nRaiting) {
		// A rating of 4 with a maximum of 5 shows "4 sterren"; 0, a negative value or a value
		// above the maximum shows "niet beoordeeld".
		String strNote = nRaiting > 0 && HoogvlietRecipeRaitingActivity.getMaxRaitingValue() >= nRaiting
				? String.format("%d sterren", nRaiting)
				: "niet beoordeeld";
		m_cellRaiting.setNote(strNote);
	}

	private void setNoteForCookingDateCell() {
		ArrayList<MenuDate> lstCookingDates = 
				(ArrayList<MenuDate>) m_daoMenuDateDao.
				getAllRecipeDatesAfterDate(m_currentRecipe.id, new Date());
		String strNote;
		// Only future dates count: none shows "niet gekozen", one shows that date as text, more
		// than one shows "meerdere data".
		switch (lstCookingDates.size()) {
			case 0:
				strNote = "niet gekozen";
				break;
			case 1:
				MenuDate date = lstCookingDates.get(0);
				strNote = MenuDateDao.getStringFromCookingDate(date.date);
				break;
			default:
				strNote = "meerdere data";
				break;
		}
		m_cellCookingDate.setNote(strNote);
	}
	
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		getMenuInflater().inflate(R.menu.menu_share, menu);
		return true;
	} 

	@Override
	public boolean onPrepareOptionsMenu(android.view.Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Selections repeated within MENU_TIMEOUT are ignored
		boolean result = super.onOptionsItemSelected(item);
		long currentTime = new java.util.Date().getTime();
		// After a handled selection at time t, another at t + 800 ms is ignored and one at t +
		// 1200 ms is handled.
		if (currentTime - menuItemSelectedTime > MENU_TIMEOUT) {
			menuItemSelectedTime = currentTime;
	        switch (item.getItemId()) {
	        case R.id.send_via_email:
	        	sendRecipeViaEmail();
	            result = true;
	            break;
	        case R.id.send_via_twitter:
				TwitterManager.postMenu(m_currentRecipe, this);
	        	result = true;
	        	break;
	        case R.id.send_via_facebook:
	        	// With a valid session the post goes out now; otherwise this activity listens for
	        	// authorization, and onAuthSucceed posts afterwards.
	        	if (FacebookManager.getInstance().isSessionValid()) {
	        		postToFacebook();
	        	} else {
					FacebookManager.getInstance().addAuthListener(this);
					FacebookManager.getInstance().authorize(this);
	        	}
	        	break;
			default:
				result = super.onOptionsItemSelected(item);
	        }
		}
		return result;
	}

	private void postToFacebook() {
		// Without a wine the code stays 0 for the description lookup.
		int wineCode = 0;
		if (m_currentRecipe.wineCode != null) {
			wineCode = Integer.valueOf(m_currentRecipe.wineCode);
		}
		String wineDescription = WineUtils.getDescriptionForWineWithCode(wineCode, getResources());
		// A missing description becomes empty so the "${wineDescr}" placeholder is removed from
		// the message rather than left in it.
		if (wineDescription == null) {
			wineDescription = "";
		}
		String imageUrl = BackgroundImageDownloader.getImageUrlForMenuWithId(m_currentRecipe.id);
		String message = m_currentRecipe.getTextForFacebook().replace("${wineDescr}", wineDescription);
		Bundle params = new Bundle();
		params.putString(FacebookManager.KEY_MESSAGE, message);
		params.putString(FacebookManager.KEY_NAME, m_currentRecipe.getSubtitle(Menu.MENU_DETAILED_SUBTITLE));
		params.putString(FacebookManager.KEY_CAPTION, m_currentRecipe.name);
		// The same recipe image URL serves as both link and picture of the post.
		params.putString(FacebookManager.KEY_LINK, imageUrl);
		params.putString(FacebookManager.KEY_PICTURE, imageUrl);
		FacebookManager.getInstance().postToFeed(this, params);
		// Registers for the post result; both result callbacks remove this listener again.
		FacebookManager.getInstance().addPostRequestListener(this);
	}
	
	private void sendRecipeViaEmail() {
		// The body is built as HTML and converted with Html.fromHtml before it goes into the
		// intent.
		StringBuilder mailBody = new StringBuilder();
		mailBody.append(getString(R.string.email_header_recipe));
		mailBody.append("<br/><br/>");
		
		mailBody.append(String.format("<strong>%s</strong><br/>", m_currentRecipe.name));
		mailBody.append(m_currentRecipe.getSubtitle(Menu.MENU_DETAILED_SUBTITLE));
		mailBody.append("<br/><br/>");
		
		mailBody.append(String.format("<strong>%s</strong><br/>", getString(R.string.recipe_description_info)));
		mailBody.append(m_currentRecipe.recipe);
		mailBody.append("<br/><br/>");

		HashMap<GroceryItem, String> lstMenuIngredients = m_currentRecipe.getHashMapWithIngredientsAndTheirQuantities();
		final Set<GroceryItem> lstGroceryItems = lstMenuIngredients.keySet();
		// One line per ingredient with its quantity; the order follows the HashMap's iteration.
		for (GroceryItem item : lstGroceryItems) {
			mailBody.append(String.format(" o %s - %s<br />", item.name, lstMenuIngredients.get(item)));
		}
		
		if (m_currentRecipe.wineCode != null) {
			int wineCode = Integer.valueOf(m_currentRecipe.wineCode);
			mailBody.append(String.format("<br/><strong>%s</strong><br/>", 
					getString(R.string.wine_details_header_title)));
			mailBody.append(String.format("%s, %s (wijncode %s)<br/>", 
					WineUtils.getCategoryNameForWineWithCode(wineCode, getResources()),
					WineUtils.getNameForWineWithCode(wineCode, getResources()), 
					m_currentRecipe.wineCode));
		}
		
		mailBody.append("<br/>");
		mailBody.append(getString(R.string.email_footer));

		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		String subject = String.format("%s - %s", 
				getString(R.string.email_subject_recipe), m_currentRecipe.name);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.setType("plain/html");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, 
				Html.fromHtml(mailBody.toString()));
		
		// The recipe image is written into the media store and attached by its URI, which changes
		// the type to image/jpg.
		Bitmap bitmap = ImageManager.getRecipeImageForEmail(m_currentRecipe.id);
		if (bitmap != null) {
			try {
				String path = MediaStore.Images.Media.insertImage(
						getContentResolver(), bitmap, "recipe_email_image", null);
				Uri screenshotUri = Uri.parse(path);
				emailIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
				emailIntent.setType("image/jpg");
				
			} catch (Exception e) {
				// Recipe image cannot be sent
			}
		}
		// The chooser lets the user pick which app sends the email.
		startActivity(Intent.createChooser(emailIntent, getString(R.string.send_mail_via)));
	}
	
	@Override
	public void onPostRequestComplete(String response) {
		// The listener is removed first; the notification goes through runOnUiThread so it runs on
		// the main thread wherever the callback came from.
		FacebookManager.getInstance().removePostRequestListener(this);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ApplicationUtils.showNotification(HoogvlietRecipeDetailsActivity.this, getString(R.string.fb_post_success));
			}
		});
	}

	@Override
	public void onPostRequestFailed(final String error) {
		// Same removal as on success, then the error text is shown in an alert on the main thread.
		FacebookManager.getInstance().removePostRequestListener(this);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ApplicationUtils.showErrorAlert(HoogvlietRecipeDetailsActivity.this, "Error", error, false);
			}
		});
	}

	@Override
	public void onAuthSucceed() {
		// The listener is removed before posting so it is not left registered.
		FacebookManager.getInstance().removeAuthListener(this);
		postToFacebook();
	}

	@Override
	public void onAuthFail(String error) {
		// Left blank intentionally
	}

	@Override
	public void onLogoutBegin() {
		// Left blank intentionally
	}

	@Override
	public void onLogoutFinish() {
		// Left blank intentionally
	}

	@Override
	public void onUserDataReceived() {
		// Left blank intentionally
	}
}
