/*
 * Shows a scrolling list of recipes chosen by an integer condition from the launching Intent, with
 * a footer row giving the filtered-recipe count. onCreate fills the header and info text, adds the
 * footer and scroll listener, then loadListDependsOnCondition picks a DAO cursor and count and
 * builds the adapter. bindView sets a thumbnail at once when it is in memory; otherwise it queues
 * the row's ImageView in two shared maps. runImageLoaders drains those maps into ImageManager on
 * scroll events. Turning the device to landscape stops image loading and opens CoverFlowActivity
 * with the ids of every loaded recipe, and tapping a row opens its details.
 */
package nl.belbetra.hoogvliet.app.Recipes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import nl.belbetra.data.MenuDao;
import nl.belbetra.hoogvliet.app.GroceryList.HoogvlietGroceryList;
import nl.belbetra.hoogvliet.app.HoogvlietBaseSensorListActivity;
import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.utils.ImageCache;
import nl.belbetra.hoogvliet.utils.ImageManager;
import nl.belbetra.hoogvliet.view.HeaderView;
import nl.belbetra.hoogvliet.view.cells.RecipeCellView;
import nl.belbetra.hoogvliet.view.cells.SelectionCellView;
import nl.belbetra.model.GroceryList;
import nl.belbetra.model.Menu;
import nl.belbetra.service.BelbeTraManager;

/**
 * List screen built on the sensor list base activity; it owns one cursor adapter and the
 * image-update queues shared by the scroll listener, bindView and runImageLoaders.
 */
public class HoogvlietRecipesListActivity extends HoogvlietBaseSensorListActivity
{
	/**
	 * Request code passed to startActivityForResult when the details screen is opened.
	 */
	private static final int DETAILS_SCREEN_CODE = 0;
	
	// Extra keys for passing parameters to loader activity
	public static final String EXTRA_HEADER_SUBTITLE = "header_subtitle"; 
	public static final String EXTRA_INFO_TEXT = "info_text"; 
    /**
     * Int extra selecting which MENU_COND_* query loadListDependsOnCondition runs; when absent it
     * reads as MENU_COND_UNKNOWN.
     */
    public static final String EXTRA_CONDITION = "recipes_condition";
	
	// Conditions for loading lists
    public static final int MENU_COND_UNKNOWN = 0;
    /**
     * Values 1 to 19 each have their own case in loadListDependsOnCondition's switch;
     * MENU_COND_UNKNOWN has none.
     */
    public static final int MENU_COND_NEW = 1;
    public static final int MENU_COND_DESSERT = 2;
    public static final int MENU_COND_LUNCH = 3;
    public static final int MENU_COND_VEGETARIAN = 4;
    public static final int MENU_COND_MAIN_MEAT = 5;
    public static final int MENU_COND_MAIN_FISH = 6;
    public static final int MENU_COND_MAIN_VEGETARIAN = 7;
    public static final int MENU_COND_STARTER = 8;
    public static final int MENU_COND_SIDE = 9;
    public static final int MENU_COND_CUISINE_HOLLAND = 10;
    public static final int MENU_COND_CUISINE_MEDITERRANEAN = 11;
    public static final int MENU_COND_CUISINE_EASTERN = 12;
    public static final int MENU_COND_CUISINE_CARIBBEAN = 13;
    public static final int MENU_COND_CUISINE_CHILDREN = 14;
    public static final int MENU_COND_PREPARATION_TIME = 15;
    public static final int MENU_COND_SEARCH_STRING = 16;
    public static final int MENU_COND_INGEDIENTS = 17; // for any recipes containing some articles
    public static final int MENU_COND_DISCOUNT_ARTICLE = 18;  // for recipes containing any discount article
    public static final int MENU_COND_WINE_CODES = 19;  // for recipes containing any of wine with concrete codes in general wines list
    
    // Extra keys for passing parameters
    public static final String EXTRA_ARTICLE_CODE = "ArticleCode";
    /**
     * These two keys are read only by the MENU_COND_INGEDIENTS case; the discount case reads
     * "article_code" and "article_subcode" instead.
     */
    public static final String EXTRA_ARTICLE_SUBCODE = "ArticleSubcode";
    public static final String EXTRA_SEARCH_STRING = "SearchString";
    /**
     * Boolean extra that defaults to true when absent and is passed as the last argument of
     * getMenusCursorWithArticleCode.
     */
    public static final String EXTRA_FILTER_RECIPES = "filter_recipes"; // for searching by article
    
	// Recipes adapter to fill list
	protected MenuCursorAdapter m_menuCursorAdapter = null;
    /**
     * Taken from BelbeTraManager in onCreate; if it is null, loadListDependsOnCondition builds no
     * adapter.
     */
    protected MenuDao m_daoMenu = null;
	
    // Footer
    private SelectionCellView footer = null;  
    /**
     * Set by setFilteredMenusTitle and reused as the subtitle of the grocery list opened from the
     * footer.
     */
    private String footerText = null;
    
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recipes_list);
        
        Intent objIntent = getIntent();
                
        // Set title from extra string
        String subtitle = objIntent.getStringExtra(EXTRA_HEADER_SUBTITLE);
        
        if (subtitle != null)
        {
        	HeaderView vHeader = (HeaderView) findViewById(R.id.recipes_list_header);
            vHeader.setSubtitle(subtitle);
        }
        
        // Set info text from extra
        TextView tvInfo = (TextView) findViewById(R.id.info_view_text);
        tvInfo.setText(objIntent.getStringExtra(EXTRA_INFO_TEXT));
        
        // Hide divider between elements of the list
        getListView().setDividerHeight(0);
        
        BelbeTraManager objDaoManager = BelbeTraManager.getInstance();
        m_daoMenu = objDaoManager.getMenuDao();
        
        // Create the list footer.
    	footer = new SelectionCellView(this,null);
    	// The footer sits after all recipe rows, so its list position equals the adapter count,
    	// which onListItemClick uses to tell it apart. It is added before setListAdapter, the
    	// order older ListView versions require.
    	getListView().addFooterView(footer);
    	
        // Placeholder shown in every row until its thumbnail arrives; its width and height are
        // also the target size for scaled thumbnails.
        m_bmDefaultImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.hv_logo);

        getListView().setOnScrollListener(new AbsListView.OnScrollListener()
        {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
			{
				// Run loading bitmaps from Data Base in according to position
				if (iScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || m_bListInitState)
				{
					runImageLoaders();
					m_bListInitState = false;
				}
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
				// Any explicit state change ends the one-shot initial pass.
				m_bListInitState = false;
				
				// Save the scroll state
				iScrollState = scrollState;
				
				// Run loading bitmaps from Data Base only on special phases 
				// to prevent lacking of UI thread
				switch (scrollState)
				{
					// Fling, idle and touch scroll all run the loaders, so every queued row is
					// served whenever the scroll state changes to one of them.
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						runImageLoaders();
						break;
				}
			}
 		});
        
        // Must run before setListAdapter because this call is what creates m_menuCursorAdapter.
        loadListDependsOnCondition(objIntent.getIntExtra(EXTRA_CONDITION, MENU_COND_UNKNOWN));
        setListAdapter(m_menuCursorAdapter);
    }
    
    /**
     * A new listener is created on every resume and disabled in onPause.
     */
    @Override
    protected void onResume()
    {
    	// Register orientation change listener 
        m_orientationListener = new OrientationEventListener(this)
        {
			@Override
			public void onOrientationChanged(int orientation)
			{
				// Switch to full-screen mode of showing images
				if(((orientation > 60) && (orientation < 120)) || 
	               ((orientation > 240) && (orientation < 300)))
				{
					// Disabling first stops further callbacks during the same tilt from starting
					// more cover-flow activities.
					disable();
					stopImageManagerProcess();
					
					Intent intent = new Intent(HoogvlietRecipesListActivity.this, CoverFlowActivity.class);
					// The ids of every loaded recipe go as a long[] in list order.
					intent.putExtra("RecipesList", getIdsOfAllLoadedRecipes());
					startActivity(intent);
				}
			}
		};
		
		if (m_orientationListener.canDetectOrientation()) 
		{
			m_orientationListener.enable();
		}
        
		super.onResume();
	}
    
    /**
     * Clears pending image requests, then polls up to 3 times at 100 ms, so it waits at most about
     * 300 ms and stops early once ImageManager reports its thread idle. Any exception, such as an
     * interrupted sleep, ends the wait.
     */
    private void stopImageManagerProcess()
    {
    	ImageManager.clearRequestsQueue();
		{
			// try to wait a little while for the loader thread to finish
			boolean leaveCycle = false;
			for (int i = 0; (i < 3) && !leaveCycle; i++)
			{
				try 
				{
					Thread.sleep(100);
					
    				if(!ImageManager.isThreadInProccessing())
    					leaveCycle = true;
    			} 
				catch (Exception e) {break;}
			}
		}
    }
    
    @Override
    protected void onPause()
    {
    	m_orientationListener.disable();
    	super.onPause();
    }
    
    @Override
    protected void onDestroy()
    {
    	// The list's cursor is released with the screen.
    	m_menuCursorAdapter.getCursor().close();
    	super.onDestroy();
    }
    
    /**
     * Hands every queued view to ImageManager together with its menu id, then removes the served
     * entries from both maps. The TreeMap makes requests go out in ascending list position.
     * Removal happens after the loops through the garbage lists, because removing from a map while
     * iterating its key set would throw ConcurrentModificationException.
     */
    private void runImageLoaders()
	{
		synchronized(this)
		{
			Set<Integer> keyset = m_listViwesToUpdate.keySet();
			
			for (Integer key : keyset)
			{
				ImageView tmpView = m_listViwesToUpdate.get(key);
				// m_mapViewsToUpdate maps the view to the menu id whose image it should show.
				ImageManager.loadSmallRecipeImage(tmpView, m_mapViewsToUpdate.get(tmpView));
				
				m_lstGarbageForServedViewKeys.add(key);
				m_lstGarbageForServedViews.add(tmpView);
			}
			
			// Do not clear of the list m_listViwesToUpdate here, 
			// because its contents possibly is still using
			for (ImageView imageView : m_lstGarbageForServedViews)
				m_mapViewsToUpdate.remove(imageView);

			m_lstGarbageForServedViews.clear();
			
			// Now it's safe to free this list
			for (Integer key : m_lstGarbageForServedViewKeys)
				m_listViwesToUpdate.remove(key);
			
			m_lstGarbageForServedViewKeys.clear();
		}
	}
	
	// On completing loading of the list and also after going back from menu details activity
	// call onWindowFocusChanged method for loading bitmaps from Data Base
	// and immediately display them
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// All queues are reset on regaining focus because the rows are about to be rebound, which
		// refills them.
		if (hasFocus)
		{
			m_bListInitState = true;
			
			m_lstGarbageForServedViewKeys.clear();
			m_lstGarbageForServedViews.clear();
			m_mapViewsToUpdate.clear();
			m_listViwesToUpdate.clear();
			
			// Load the changed raitings here, if any
			SharedPreferences settings = getSharedPreferences("RaitingChanges", Context.MODE_PRIVATE);
			boolean bRecipeRaitingWasChanged = settings.getBoolean("recipesRaitingChanged", false);
			
			// The details screen side signals rating changes through this shared-preference flag.
			// Requerying reloads the cursor so the "raiting DESC" order reflects the new values,
			// and the flag is reset so the next focus does not requery again.
			if (bRecipeRaitingWasChanged)
			{
				m_menuCursorAdapter.getCursor().requery();
		    	
				// Reset the flag
		    	SharedPreferences.Editor editor = settings.edit();
		    	editor.putBoolean("recipesRaitingChanged", false);
		    	editor.commit();
			}
			else
			{
				// With no rating change the rows are only rebound, which requeues their thumbnails
				// for the next onScroll pass.
				m_bListInitState = true;
				m_menuCursorAdapter.notifyDataSetChanged();
			}
		}
	}
	
	// If tapping to the item display recipe details activity
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		// Positions below the adapter count are recipe rows; the footer's position equals the
		// count.
		if (position < m_menuCursorAdapter.getCount())
		{
			Intent showDescription = new Intent(this, HoogvlietRecipeDetailsActivity.class);
	       
			// The position is also the index of this recipe in the id array, because the array is
			// filled by cursor position.
			showDescription.putExtra("current_recipe_order_No", position);
			showDescription.putExtra("recipes_list", getIdsOfAllLoadedRecipes());
			startActivityForResult(showDescription, DETAILS_SCREEN_CODE);
		}
		else
		{
			Intent intent = new Intent(this, HoogvlietGroceryList.class);
			intent.putExtra("list_type", GroceryList.GROCERY_TYPE_DONTWANT);
			intent.putExtra("subtitle",  footerText);
			startActivity(intent);
		}	
	}
	
	/**
	 * Builds an array indexed by cursor position, e.g. three rows give ids at indexes 0, 1 and 2.
	 * An empty cursor yields an empty array because moveToFirst leaves it after the last row. The
	 * cursor is left positioned after the last row.
	 */
	protected long[] getIdsOfAllLoadedRecipes()
	{
		Cursor cursor = m_menuCursorAdapter.getCursor();
		int nLoadedRecipes = cursor.getCount();
		long[] lstRecipesIds = new long[nLoadedRecipes];
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			lstRecipesIds[cursor.getPosition()] = cursor.getLong(m_menuCursorAdapter.idColumnIndex);
			cursor.moveToNext();
		}
		
		return lstRecipesIds;
	}
	
	/**
	 * Each case sets a cursor for the rows and a count for the footer text. The property-based
	 * cases sort by rating, highest first, then by name; the other cases leave ordering to their
	 * DAO methods.
	 */
	protected void loadListDependsOnCondition(int condition)
	{
		Cursor cursor = null;
		final String strOrderByCondition = "raiting DESC, name ASC";
		long filteredRecipes = 0;
		
		if (m_daoMenu != null)
		{
			switch (condition)
			{
				case MENU_COND_NEW: // new
				{
					cursor = m_daoMenu.getOrderedMenusCursorByProperty(strOrderByCondition, true, "isNew", "1");
					filteredRecipes = m_daoMenu.getNumberOfFilteredNewMenus();
					break;
				}
				
				case MENU_COND_DESSERT: // dessert
				{
					cursor = m_daoMenu.getOrderedMenusCursorByProperty(strOrderByCondition, true, "type", String.valueOf(Menu.MENU_TYPE_DESSERT));
					filteredRecipes = m_daoMenu.getNumberOfFilteredMenusWithProperties(strOrderByCondition, "type", String.valueOf(Menu.MENU_TYPE_DESSERT));
					break;
				}
				
				case MENU_COND_LUNCH: // lunch
				{
					cursor = m_daoMenu.getOrderedMenusCursorByProperty(strOrderByCondition, true, "type", String.valueOf(Menu.MENU_TYPE_LUNCH)); 
					filteredRecipes = m_daoMenu.getNumberOfFilteredMenusWithProperties(strOrderByCondition, "type", String.valueOf(Menu.MENU_TYPE_LUNCH));
					break;
				}
				
				case MENU_COND_VEGETARIAN:
				{
					cursor = m_daoMenu.getOrderedMenusCursorByProperty(strOrderByCondition, true, "style", String.valueOf(Menu.MENU_STYLE_VEGETARIAN));
					filteredRecipes = m_daoMenu.getNumberOfFilteredMenusWithProperties(strOrderByCondition, "style", String.valueOf(Menu.MENU_STYLE_VEGETARIAN));
					break;
				}
				
				case MENU_COND_MAIN_MEAT:
				{
					cursor = m_daoMenu.getMenusCursorByCategoryAndType("MEAT", Menu.MENU_TYPE_MAIN, true); // main meal
					filteredRecipes = m_daoMenu.getNumberOfFilteredMenusWithCategoryAndType("MEAT", Menu.MENU_TYPE_MAIN);
					break;
				}
				
				case MENU_COND_MAIN_FISH:
				{
					cursor = m_daoMenu.getMenusCursorByCategoryAndType("FISH", Menu.MENU_TYPE_MAIN, true); // main meal
					filteredRecipes = m_daoMenu.getNumberOfFilteredMenusWithCategoryAndType("FISH", Menu.MENU_TYPE_MAIN);
					break;
				}
				
				case MENU_COND_MAIN_VEGETARIAN:
				{
					cursor = m_daoMenu.getOrderedMenusCursorByProperty(strOrderByCondition, true, "style", String.valueOf(Menu.MENU_STYLE_VEGETARIAN), "type", String.valueOf(Menu.MENU_TYPE_MAIN));
					filteredRecipes = m_daoMenu.getNumberOfFilteredMenusWithProperties(strOrderByCondition, "style", String.valueOf(Menu.MENU_STYLE_VEGETARIAN), "type", String.valueOf(Menu.MENU_TYPE_MAIN));
					break;
				}
				
				case MENU_COND_STARTER:
				{
					cursor = m_daoMenu.getOrderedMenusCursorByProperty(strOrderByCondition, true, "type", String.valueOf(Menu.MENU_TYPE_STARTER));
					filteredRecipes = m_daoMenu.getNumberOfFilteredMenusWithProperties(strOrderByCondition, "type", String.valueOf(Menu.MENU_TYPE_STARTER));
					break;
				}
				
				case MENU_COND_SIDE:
				{
					cursor = m_daoMenu.getOrderedMenusCursorByProperty(strOrderByCondition, true, "type", String.valueOf(Menu.MENU_TYPE_SIDE));
					filteredRecipes = m_daoMenu.getNumberOfFilteredMenusWithProperties(strOrderByCondition, "type", String.valueOf(Menu.MENU_TYPE_SIDE));
					break;
				}
				
				case MENU_COND_CUISINE_HOLLAND:
				{
					cursor = m_daoMenu.getOrderedMenusCursorByProperty(strOrderByCondition, true, "style", String.valueOf(Menu.MENU_STYLE_DUTCH));
					filteredRecipes = m_daoMenu.getNumberOfFilteredMenusWithProperties(strOrderByCondition, "style", String.valueOf(Menu.MENU_STYLE_DUTCH));
					break;
				}
				
				case MENU_COND_CUISINE_MEDITERRANEAN:
				{
					cursor =  m_daoMenu.getOrderedMenusCursorByProperty(strOrderByCondition, true, "style", String.valueOf(Menu.MENU_STYLE_MEDITERRANEAN));
					filteredRecipes = m_daoMenu.getNumberOfFilteredMenusWithProperties(strOrderByCondition, "style", String.valueOf(Menu.MENU_STYLE_MEDITERRANEAN));
					break;
				}
				
				case MENU_COND_CUISINE_EASTERN:
				{
					cursor = m_daoMenu.getOrderedMenusCursorByProperty(strOrderByCondition, true, "style", String.valueOf(Menu.MENU_STYLE_ASIAN));
					filteredRecipes = m_daoMenu.getNumberOfFilteredMenusWithProperties(strOrderByCondition, "style", String.valueOf(Menu.MENU_STYLE_ASIAN));
					break;
				}
				
				case MENU_COND_CUISINE_CARIBBEAN:
				{
					cursor = m_daoMenu.getOrderedMenusCursorByProperty(strOrderByCondition, true, "style", String.valueOf(Menu.MENU_STYLE_CARIBIC));
					filteredRecipes = m_daoMenu.getNumberOfFilteredMenusWithProperties(strOrderByCondition, "style", String.valueOf(Menu.MENU_STYLE_CARIBIC));
					break;
				}
				
				case MENU_COND_CUISINE_CHILDREN:
				{
					cursor = m_daoMenu.getOrderedMenusCursorByProperty(strOrderByCondition, true, "style", String.valueOf(Menu.MENU_STYLE_KIDS));
					filteredRecipes = m_daoMenu.getNumberOfFilteredMenusWithProperties(strOrderByCondition, "style", String.valueOf(Menu.MENU_STYLE_KIDS));
					break;
				}
				
				case MENU_COND_PREPARATION_TIME:
				{
					Intent intent = getIntent();
					// Minute bounds come from the "minMinutes" and "maxMinutes" extras and default
					// to 0 when absent.
					int minMinutes = intent.getIntExtra("minMinutes", 0);
					int maxMinutes = intent.getIntExtra("maxMinutes", 0);
					
					cursor = m_daoMenu.getMenusWithPreporationTime(minMinutes, maxMinutes, true);
					filteredRecipes = m_daoMenu.getNumberOfFilteredMenusWithPreparationTime(minMinutes, maxMinutes);
					break;
				}
				
				case MENU_COND_SEARCH_STRING:
				{
					String searchString = getIntent().getStringExtra(EXTRA_SEARCH_STRING);
					cursor = m_daoMenu.getMenusCursorMatchingSearchString(searchString, true); 
					filteredRecipes = m_daoMenu.getNumberOfFilteredMenusMatchingSearchString(searchString);
					break;
				}
				
				case MENU_COND_INGEDIENTS:
				{
					Intent intent = getIntent();
					String articleCode = intent.getStringExtra(EXTRA_ARTICLE_CODE);
					String articleSubcode  = intent.getStringExtra(EXTRA_ARTICLE_SUBCODE);
					
					boolean filter = getIntent().getBooleanExtra(EXTRA_FILTER_RECIPES, true);
					cursor = m_daoMenu.getMenusCursorWithArticleCode(articleCode, articleSubcode, filter);
					filteredRecipes = m_daoMenu.getNumberOfFilteredMenusWithArticle(articleCode, articleSubcode);
					
					break;
				}
				
				case MENU_COND_DISCOUNT_ARTICLE:
				{
					Intent intent = getIntent();
					String articleCode = intent.getStringExtra("article_code");
					String articleSubcode  = intent.getStringExtra("article_subcode");
					cursor = m_daoMenu.getCursorWithRecipesForDiscountArticle(articleCode, articleSubcode, true);
					filteredRecipes = m_daoMenu.getNumberOfFilteredMenusWithDiscountArticle(articleCode, articleSubcode);
					
					break;
				}
				
				case MENU_COND_WINE_CODES:
				{
					Intent intent = getIntent();
					cursor = m_daoMenu.getCursorWithRecipesForWineCodes(intent.getIntArrayExtra("wine_codes"), true);
					
					// The footer count is the sum of per-code counts, e.g. codes {3, 7} with 2 and
					// 1 matches give 3, so a recipe matching both codes is counted twice.
					for (Integer nWineCode : intent.getIntArrayExtra("wine_codes"))
					{
						filteredRecipes += m_daoMenu.getNumberOfFilteredMenusWithWineCode(nWineCode);
					}
					
					break;
				}
			}
			
			// The footer text is set before the adapter exists; it does not depend on the cursor.
			setFilteredMenusTitle(filteredRecipes);

			m_menuCursorAdapter = new MenuCursorAdapter(this, cursor);
    		cursor.moveToFirst();
		}
	}

	/**
	 * Decoded once in onCreate and shared by all rows.
	 */
	private Bitmap m_bmDefaultImage = null;
	
	// Flags for updating images
	private boolean m_bListInitState = true;
	
	// Stuff for checking orientation change to call full-screen mode for listing images
	private OrientationEventListener m_orientationListener = null;
	
	// Lists for updating images in the list on displayed screen
	private ArrayList<ImageView> m_lstGarbageForServedViews = new ArrayList<ImageView>();
	private ArrayList<Integer> m_lstGarbageForServedViewKeys = new ArrayList<Integer>();
	/**
	 * Queued view to the menu id its image belongs to.
	 */
	private HashMap<ImageView, Long> m_mapViewsToUpdate = new HashMap<ImageView, Long>();
	/**
	 * List position to the queued view; a view appears under at most one position because bindView
	 * removes its earlier key first.
	 */
	private SortedMap<Integer, ImageView> m_listViwesToUpdate = new TreeMap<Integer, ImageView>();
	/**
	 * Starts as touch scroll so the first onScroll after creation runs the loaders.
	 */
	private int iScrollState = ListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
	
	// Override configuration change in order to reload the swapping list 
    // by calling full-screen mode for listing images
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    	// Landscape follows the same path as the orientation listener: stop image loading, then
    	// open cover flow with all loaded ids.
    	if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    	{
    		stopImageManagerProcess();
    		
    		Intent intent = new Intent(this, CoverFlowActivity.class);
    		intent.putExtra("RecipesList", getIdsOfAllLoadedRecipes());
        	startActivity(intent);								
    	}			
    	
    		// The configuration handed to the base class always reports portrait, whatever the
    		// device reported.
    		newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
    	
    	super.onConfigurationChanged(newConfig);
    }
    
	// Adapter
	public class MenuCursorAdapter extends CursorAdapter
	{
		// Column indexes taken from the cursor
		public int idColumnIndex = -1;
		/**
		 * The indexes stay -1 until the constructor reads them; getColumnIndex also returns -1 for
		 * a column the cursor lacks.
		 */
		public int nameColumnIndex = -1;
		public int styleColumnIndex = -1;
		public int timeColumnIndex = -1;
		public int typeColumnIndex = -1;
		public int raitingColumnIndex = -1;
		
    	public MenuCursorAdapter(Context context, Cursor c) 
    	{
    		super(context, c);
    		
    		// Get cursor column indexes from the input parameter
    		if (idColumnIndex == -1)
    		{
    			// The field initialisers run before this body, so the -1 check always passes here
    			// and the indexes are read once per adapter.
    			idColumnIndex = c.getColumnIndex("_id");
    			nameColumnIndex = c.getColumnIndex("name");
    			styleColumnIndex = c.getColumnIndex("style");
    			timeColumnIndex = c.getColumnIndex("time");
    			typeColumnIndex = c.getColumnIndex("type");
    			raitingColumnIndex = c.getColumnIndex("raiting");
    		}
    	}

    	@Override
    	public View newView(Context context, Cursor cursor, ViewGroup parent) 
    	{
    		// Only an empty cell is made here; bindView fills it for each row, including recycled
    		// cells.
    		return new RecipeCellView(HoogvlietRecipesListActivity.this);
    	}
    	
    	/**
    	 * Copies six columns of the cursor's current row into a new Menu; other Menu fields keep
    	 * their defaults.
    	 */
    	private Menu parseEntityToMenu(Cursor cursor)
    	{
    		Menu objMenu = new Menu();
																
    		objMenu.id = cursor.getLong(idColumnIndex);
			objMenu.name = cursor.getString(nameColumnIndex);
    		objMenu.style = cursor.getLong(styleColumnIndex);
    		objMenu.time = cursor.getLong(timeColumnIndex);
			objMenu.type = cursor.getLong(typeColumnIndex);
    		objMenu.raiting = cursor.getLong(raitingColumnIndex);

    		return objMenu;
    	}

    	@Override
    	public void bindView(View view, Context context, Cursor cursor) 
    	{
    		RecipeCellView cell = (RecipeCellView)view;
			Menu objMenu = parseEntityToMenu(cursor);
			
			ImageView ivRecipeImage = cell.getImage();
			// A recycled view may still be the target of a pending load for its old row, so it is
			// detached and reset to the placeholder before reuse.
			ImageManager.removeTargetView(ivRecipeImage);
    		cell.setImage(m_bmDefaultImage); 
    		
			int position = cursor.getPosition();
			// Image files are named by menu id, e.g. id 42 gives "42.jpg".
			String strImageName = String.format("%d.jpg", objMenu.id);
			
			// The small-image memory cache is tried first, then the large-image cache.
			Bitmap bmImageInMemory = ImageManager.tryToGetImageFromMemory(strImageName, ImageCache.IMAGE_TYPE_RECIPE_SMALL);
			if (bmImageInMemory == null)
				bmImageInMemory = ImageCache.getInstance().getImage(strImageName, ImageCache.IMAGE_TYPE_RECIPE_LARGE);
		
			// Linear search for an earlier position under which this same recycled view was
			// queued, so it can be dropped.
			Set<Integer> keyset = m_listViwesToUpdate.keySet();
			Integer prevPositionKey = -1;
			for (Integer key : keyset)
			{
				ImageView tmpView = m_listViwesToUpdate.get(key);
 
				if (tmpView.equals(ivRecipeImage))
				{
					prevPositionKey = key;
					break;
				}
			}
			
    		// If the image exist in the Cash it has been already displayed
    		// so it will be immediately set to the view
			if (bmImageInMemory != null)
			{
				// The cached bitmap is scaled to the placeholder's size so every row's thumbnail
				// has the same dimensions.
				cell.setImage(ImageManager.getScaledImage(bmImageInMemory,
    													 	 m_bmDefaultImage.getWidth(),
    													 	 m_bmDefaultImage.getHeight()));
				
				// A view that now has its image must leave both queues and the ImageManager queue,
				// or a later load could overwrite it.
				m_mapViewsToUpdate.remove(ivRecipeImage);
				
				if (prevPositionKey != -1)
					m_listViwesToUpdate.remove(prevPositionKey);
				
				// Remove view from the queue
				ImageManager.deleteViewFromQueue(ivRecipeImage);
			}
			else
			{
				// Store the view to the list,
				// later corresponding image from the Data Base will be set 
				m_mapViewsToUpdate.put(ivRecipeImage, objMenu.id); // -> (views, menu_id)
				
				if (prevPositionKey != -1)
					m_listViwesToUpdate.remove(prevPositionKey);
				
				// Queued under the current position; runImageLoaders loads it on the next
				// qualifying scroll event.
				m_listViwesToUpdate.put(new Integer(position), ivRecipeImage); // -> (position, views)
			}
			
    		cell.setTitleText(objMenu.name); // Set menu title
    		cell.setRating(objMenu.raiting); // Display recipe raiting value
    		cell.setDescriptionText(objMenu.getSubtitle(Menu.MENU_SHORT_SUBTITLE));
    		
    		// getCount counts only recipe rows, so the last recipe hides its terminator line above
    		// the footer.
    		if (position == getCount() - 1)
    			cell.setTerminatorLineVisibility(false);
    		else
    			cell.setTerminatorLineVisibility(true);
    	}
	}	
	
	/**
	 * Builds the footer text from the count: 0 gives the no-recipes string, 1 gives "1 " plus the
	 * singular string, and any other count, e.g. 5, gives "5 " plus the plural string.
	 */
	private void setFilteredMenusTitle(long numberOfFilteredMenus)
	{
		if (numberOfFilteredMenus == 0)
			footerText = getString(R.string.no_recipes_filtered);
		else if (numberOfFilteredMenus == 1)
			footerText = String.format("%d %s", numberOfFilteredMenus, getString(R.string.recipe_filtered));
		else
			footerText = String.format("%d %s", numberOfFilteredMenus, getString(R.string.recipes_filtered));

		footer.setText(footerText);
	}
}
