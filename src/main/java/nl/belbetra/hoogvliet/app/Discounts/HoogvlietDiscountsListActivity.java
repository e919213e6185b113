/*
 * Shows the current discount group's articles as a sectioned list, with a footer that leads to the
 * don't-want grocery list. onCreate reads the group and an article cursor through the
 * BelbeTraManager DAOs, and the inner adapter sorts the articles into sections taken from two
 * string arrays. getView shows a cached bitmap or queues the cell's ImageView, keyed by list
 * position, in m_listViwesToUpdate, with the article id kept in m_mapViewsToUpdate. Scroll
 * callbacks call runImageLoaders, which passes every queued view to ImageManager and empties both
 * maps. Regaining window focus clears the queues and rebinds every row.
 */
package nl.belbetra.hoogvliet.app.Discounts;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import nl.belbetra.data.DiscountArticleDao;
import nl.belbetra.data.DiscountArticleGroupDao;
import nl.belbetra.data.UnitDao;
import nl.belbetra.hoogvliet.app.GroceryList.HoogvlietGroceryList;
import nl.belbetra.hoogvliet.app.HoogvlietBaseSensorListActivity;
import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.utils.ImageCache;
import nl.belbetra.hoogvliet.utils.ImageManager;
import nl.belbetra.hoogvliet.view.HeaderView;
import nl.belbetra.hoogvliet.view.InfoView;
import nl.belbetra.hoogvliet.view.cells.DiscountCellView;
import nl.belbetra.hoogvliet.view.cells.SelectionCellView;
import nl.belbetra.model.DiscountArticle;
import nl.belbetra.model.DiscountArticleGroup;
import nl.belbetra.model.GroceryList;
import nl.belbetra.service.BelbeTraManager;

public class HoogvlietDiscountsListActivity extends HoogvlietBaseSensorListActivity
{
	/**
	 * Current discount group, which may be null; it supplies the info text dates and the header
	 * subtitle.
	 */
	private DiscountArticleGroup m_objDiscountGroup = null;
	private InfoView             m_ivDiscountGroupInfo = null;
	private UnitDao              m_daoUnit = null;
	
	private DiscountsAdapter     m_discountsAdapter = null;
	private SelectionCellView    footer = null;
	private String			     footerText = null;
	
	private Bitmap               m_bmDefaultImage = null;
	
	/**
	 * Stays true until the first scroll state change, or until the first onScroll that starts
	 * loaders. This lets the first onScroll after (re)binding serve the queue without any touch.
	 * onWindowFocusChanged sets it back to true.
	 */
	private boolean              m_bListInitState = true;
	
	/**
	 * Scratch lists used by runImageLoaders to remove served entries only after iterating, since
	 * removing from a map while iterating its keySet would throw ConcurrentModificationException.
	 */
	private ArrayList<ImageView> m_lstGarbageForServedViews = new ArrayList<ImageView> ();
	private ArrayList<Integer>   m_lstGarbageForServedViewKeys = new ArrayList<Integer> ();
	/**
	 * Maps each queued ImageView to the article id that ImageManager.loadSmallDiscountImage should
	 * load into it.
	 */
	private HashMap<ImageView, Long> m_mapViewsToUpdate = new HashMap<ImageView, Long> ();
	/**
	 * Formatted quantity strings keyed by article id; filled after the adapter has collected its
	 * articles and read by getShortDescriptionForArticle.
	 */
	private HashMap<Long, String> m_mapArticlesQuantityStrings = null;
	
	/**
	 * Views waiting for an image, keyed by list position; the TreeMap makes runImageLoaders serve
	 * them in ascending position order.
	 */
	private SortedMap<Integer, ImageView> m_listViwesToUpdate = new TreeMap<Integer, ImageView>();
	
	/**
	 * Last scroll state reported to the listener; onScroll only starts loaders while this is touch
	 * scroll, unless m_bListInitState is set.
	 */
	private int iScrollState = AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL; 
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discounts_list);
        
        // Placeholder for every discount cell; its width and height are also the size that cached
        // images are scaled to.
        m_bmDefaultImage = BitmapFactory.decodeResource(getResources(), R.drawable.hv_logo);
        
        ListView lvDiscountsTable  = getListView();
        
        lvDiscountsTable.setDividerHeight (0);
        // Init & set list's footer.
        footer = new SelectionCellView(this, null);
        // The footer sits after all adapter rows, so its position equals
        // m_discountsAdapter.getCount(); onListItemClick relies on this.
        lvDiscountsTable.addFooterView(footer);

        BelbeTraManager    objDaoManager = BelbeTraManager.getInstance();
        DiscountArticleGroupDao daoDiscountGroup = objDaoManager.getDiscountArticleGroupDao();
        m_objDiscountGroup = daoDiscountGroup.getCurrentDiscountGroup();
        m_daoUnit = objDaoManager.getUnitDao();
        
        // Set header's group title.
        m_ivDiscountGroupInfo = (InfoView)findViewById(R.id.discount_list_info_view);
        m_ivDiscountGroupInfo.setTextSize(12);
        
        // If m_objDiscountGroup is available and has any valid information.
        if(m_ivDiscountGroupInfo != null)
        {
            if( m_objDiscountGroup != null && m_objDiscountGroup.fromDate !=  null && m_objDiscountGroup.toDate != null)
            {
                // Get the string for discount group dates.
                String groupInfo = new StringBuilder(getString(R.string.discounts_list_base_group_info)).append("\n").toString();
                // Pattern gives the day number and full month name; the info text becomes the base
                // info, a newline, "<from> t/m <to>.", a newline, and the max-offers text.
                SimpleDateFormat dateFormatter = new SimpleDateFormat("d MMMM");
                String fromDateText = dateFormatter.format(m_objDiscountGroup.fromDate);
                String toDateText = dateFormatter.format(m_objDiscountGroup.toDate);
                String maxOffersText = getString(R.string.discount_max_4_offers_per_customer);
                
                // Set the info string.
                m_ivDiscountGroupInfo.setText(groupInfo + fromDateText + " t/m " + toDateText + ".\n" + maxOffersText);
            }
            else m_ivDiscountGroupInfo.setText(getString(R.string.discounts_list_default_info)); 
        }
        
        // Set the group subtitle if any.
        if( m_objDiscountGroup != null && m_objDiscountGroup.label != null )
        {
            HeaderView hvDiscountsHeader = (HeaderView)findViewById(R.id.discount_list_header);
            hvDiscountsHeader.setSubtitle(m_objDiscountGroup.label);
        }
        
        lvDiscountsTable.setOnScrollListener(new AbsListView.OnScrollListener ()
	    {
		  @Override public void onScrollStateChanged(AbsListView view, int scrollState) 
	      { 
			  // Any state change ends the init state, so later onScroll calls only load during
			  // touch scrolling.
			  m_bListInitState = false;
			  iScrollState = scrollState;
			  // Fling, idle and touch scroll all serve the queue, so every state change loads the
			  // images queued so far.
			  switch(scrollState)
			  {
			    case OnScrollListener.SCROLL_STATE_FLING:
	            	  runImageLoaders();
	                  break;
	            case OnScrollListener.SCROLL_STATE_IDLE:
	            	  runImageLoaders();
	                  break;
	            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
	            	  runImageLoaders();
	                  break;
				}
	      }

		    @Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) 
			{
		    	// onScroll fires for every scroll step; loading here is limited to touch scrolling
		    	// or a single pass after (re)binding.
		    	if(iScrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || m_bListInitState)
	    	    {
	    	    	runImageLoaders();
	    	    	m_bListInitState = false;
	    	    }
			}

	    });
        
        // init DiscountArticleDao, get all discounts from db and set the list's adapter.
        DiscountArticleDao daoDiscountArticle = objDaoManager.getDiscountArticleDao();
        // The cursor is closed right after collecting, so the adapter works only on the parsed
        // DiscountArticle objects.
        Cursor cursor = daoDiscountArticle.getDiscountedArticlesOfFormula("HOOGVLIET", null, null, true);
        m_discountsAdapter = new DiscountsAdapter(this);
        m_discountsAdapter.collectArticles(cursor);
        cursor.close();
        
        // Count shown in the footer and passed on as the don't-want list's subtitle.
        long filteredDiscounts = daoDiscountArticle.getNumberOfFilteredDiscountArticles("HOOGVLIET", null, null);
        
        setFooterTitle(filteredDiscounts);
        
        ArrayList<DiscountArticle> lstArticles = m_discountsAdapter.getListOfArticles();
        // Must run after collectArticles, which creates the article list, and before
        // setListAdapter, so getView finds the quantity strings.
        m_mapArticlesQuantityStrings = m_daoUnit.getFormattedQuantityStringsForDsicountArticles(lstArticles);
        setListAdapter(m_discountsAdapter);
    }
    
    // run image retrieval threads for all views in views queue.
    private void runImageLoaders ()
    {
    	// Locks on the activity while it iterates and empties both queues.
    	synchronized(this)
    	{
	    	Set<Integer> keyset = m_listViwesToUpdate.keySet();
		    for(Integer key : keyset)
		    {
		    	ImageView tmpView = m_listViwesToUpdate.get(key);
		    	ImageManager.loadSmallDiscountImage(tmpView, m_mapViewsToUpdate.get(tmpView));
		    	// Served keys and views are only recorded here; they are removed after the loop.
		    	m_lstGarbageForServedViewKeys.add(key);
		    	m_lstGarbageForServedViews.add(tmpView);
		    }
		    for(ImageView imageView : m_lstGarbageForServedViews)
		    	m_mapViewsToUpdate.remove(imageView);
		    m_lstGarbageForServedViews.clear();
		    for(Integer key : m_lstGarbageForServedViewKeys)
		    	m_listViwesToUpdate.remove(key);
		    m_lstGarbageForServedViewKeys.clear();
    	}
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
    	if( hasFocus )
    	{
    		// Clears every queue; rebinding through notifyDataSetChanged re-queues the visible
    		// views, and the init flag makes the next onScroll load them.
    		m_lstGarbageForServedViewKeys.clear();
    		m_lstGarbageForServedViews.clear();
    		m_mapViewsToUpdate.clear();
    		m_listViwesToUpdate.clear();
    		m_bListInitState = true;
    		
    		// Notify adapter so the list views are rebound.
    		m_discountsAdapter.notifyDataSetChanged ();
    	}
    }

    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
    	// If clicked item is a discount article an not a footer view.
    	if( position < m_discountsAdapter.getCount() )
    	{
    		Object item = m_discountsAdapter.getItem(position);
    		if(item instanceof DiscountArticle)
    		{
	    		Intent showDetails = new Intent(this, HoogvlietDiscountsDetailsActivity.class);
	    		// Index in the flat article list, not the row position. With section A of 3
	    		// articles and section B of 2, rows are 0 header A, 1–3 A, 4 header B, 5–6 B;
	    		// tapping row 5 gives B's first article, index 3.
	    		showDetails.putExtra("current_article_order_No", m_discountsAdapter.getListOfArticles().indexOf(item));
	    		showDetails.putExtra("articles_list", getIdsOfAllLoadedDiscountArticles());
	    		startActivity(showDetails);
    		}
    	}
    	// Everything was clicked, but not a discount article - must be footer view.
    	else
        {
    		// Create intent for the 'don't want' list activity.
    		Intent intent = new Intent(this, HoogvlietGroceryList.class);
    		// The footer opens the don't-want grocery list, using the footer text as its subtitle.
    		intent.putExtra("list_type", GroceryList.GROCERY_TYPE_DONTWANT);
    		intent.putExtra("subtitle", footerText);
    		// Call the activity.
            startActivity(intent);
        }
    }
    
    /**
     * Ids in m_articles order, the same order as the index sent as current_article_order_No, so
     * the details screen can locate the tapped article.
     */
    protected long[] getIdsOfAllLoadedDiscountArticles()
    {
		ArrayList<DiscountArticle> artiles = m_discountsAdapter.getListOfArticles();
    	int nLoadedArticles = artiles.size();
    	long[] lstDiscountArticlesIds = new long[nLoadedArticles];
    	
    	for(int i=0; i<nLoadedArticles; i++) 
    		lstDiscountArticlesIds[i] = artiles.get(i).id;
    	
		return lstDiscountArticlesIds;
	}
    
    /**
     * Returns "byLine, quantity" when both exist, otherwise whichever one exists, or null when
     * neither does.
     */
    public String getShortDescriptionForArticle(DiscountArticle article)
    {
    	String strShortDescription = null;
    	String strQuantity = m_mapArticlesQuantityStrings.get(article.id);
    	String strByLine = article.byLine;
    	
    	if(strQuantity != null)
    	{
    		if( strByLine != null ) strShortDescription = String.format("%s, %s", strByLine, strQuantity);
    		else strShortDescription = strQuantity;
    	}
    	else if( strByLine != null )  strShortDescription = strByLine;
    	
    	return strShortDescription;
    }
    
    /**
     * Flattens the sections into rows: each section key gives one header row, holding its display
     * name, followed by its articles, in resource order. Every section gets a header row, even an
     * empty one.
     */
    private class DiscountsAdapter extends BaseAdapter
    {
    	/**
    	 * Cursor column indices set by prepareForParsing; they stay -1 until it runs, which is
    	 * also what getColumnIndex returns for a missing column.
    	 */
    	public int idColumnIndex = -1;
		public int nameColumnIndex = -1;
		public int priceColumnIndex = -1;
		public int discountPriceColumnIndex = -1;
		public int byLineColumnIndex = -1;
		public int hasNameIconColumnIndex = -1;
		public int quantity1ColumnIndex = -1;
		public int quantity2ColumnIndex = -1;
		public int unitCode1ColumnIndex = -1;
		public int unitCode2ColumnIndex = -1;
		public int propertiesColumnIndex = -1;
		private ArrayList<DiscountArticle> m_articles;
		/**
		 * Section key to the display name shown in its header row.
		 */
		private HashMap<String, String> m_sections;
		/**
		 * Section key to that section's articles, in cursor order.
		 */
		private HashMap<String, ArrayList<DiscountArticle>> m_sortedArrays;
		/**
		 * Section keys from discount_sections_keys; their order sets the row order.
		 */
		private ArrayList<String> m_sectionKeys;
		private Context context;
    	
		public DiscountsAdapter(Context context) 
		{
			this.context = context;
		}
		
		private void prepareForParsing (Cursor cursor)
	    {
	    	idColumnIndex = cursor.getColumnIndex("_id");
			nameColumnIndex = cursor.getColumnIndex("name");
			priceColumnIndex = cursor.getColumnIndex("price");
			discountPriceColumnIndex = cursor.getColumnIndex("dicountPrice");
			byLineColumnIndex = cursor.getColumnIndex("byLine");
			hasNameIconColumnIndex = cursor.getColumnIndex("hasNameIcon");
			quantity1ColumnIndex = cursor.getColumnIndex("quantity1");
			quantity2ColumnIndex = cursor.getColumnIndex("quantity2");
			unitCode1ColumnIndex = cursor.getColumnIndex("unitCode1");
			unitCode2ColumnIndex = cursor.getColumnIndex("unitCode2");
			propertiesColumnIndex = cursor.getColumnIndex("properties");
	    }
	    
	    private DiscountArticle parseEntityToDiscountArticle (Cursor cursor)
	    {
	    	// Create & populate discount article
			DiscountArticle objDiscountArticle = new DiscountArticle();
			objDiscountArticle.id = cursor.getLong(idColumnIndex);
			objDiscountArticle.name = cursor.getString(nameColumnIndex);
			objDiscountArticle.price = cursor.getDouble(priceColumnIndex);
			objDiscountArticle.dicountPrice = cursor.getDouble(discountPriceColumnIndex);
			objDiscountArticle.byLine = cursor.getString(byLineColumnIndex);
			objDiscountArticle.hasNameIcon = new Long(cursor.getLong(hasNameIconColumnIndex));
			objDiscountArticle.quantity1 = cursor.getDouble(quantity1ColumnIndex);
			objDiscountArticle.quantity2 = cursor.getDouble(quantity2ColumnIndex);
			objDiscountArticle.unitCode1 = cursor.getString(unitCode1ColumnIndex);
			objDiscountArticle.unitCode2 = cursor.getString(unitCode2ColumnIndex);
			objDiscountArticle.properties = cursor.getString(propertiesColumnIndex);
			
			return objDiscountArticle;
	    }
	    
	    public ArrayList<DiscountArticle> getListOfArticles ()
	    {
	    	return m_articles;
	    }
	    
	    /**
	     * Keys must be collected first, because the section map and the sorted arrays are both
	     * built from them. m_articles is the sections concatenated in key order, so its indices
	     * follow the row order with the headers left out.
	     */
	    public void collectArticles (Cursor cursor)
	    {
	    	collectSectionsKeys();
	    	collectSectionsMap();
	    	collectSortedArrays();
	    	
	    	m_articles = new ArrayList<DiscountArticle> ();
	    	// An empty cursor skips parsing; getCount still counts one header row per section.
	    	if ( cursor.getCount() > 0)
			{
		    	prepareForParsing(cursor);
		    	
	    		cursor.moveToFirst();
		        do
		        {
		        	DiscountArticle objDiscountArticle = parseEntityToDiscountArticle(cursor);
		        	String section = objDiscountArticle.getPropertySection();
		        	ArrayList<DiscountArticle> sectionArticles = m_sortedArrays.get(section);
		        	if( sectionArticles != null ) sectionArticles.add(objDiscountArticle);
		        	else
		        	{
		        		// Articles of unknown sections go to the last section.
		        		ArrayList<DiscountArticle> lastSectionArticles = m_sortedArrays.get(m_sectionKeys.get(m_sectionKeys.size() - 1));
		        		lastSectionArticles.add(objDiscountArticle);
		        	}
		        }
		        while (cursor.moveToNext());
			}
	    	
	    	for(String key : m_sectionKeys)
	    	{
	    		ArrayList<DiscountArticle> sectionArticles = m_sortedArrays.get(key);
	    		m_articles.addAll(sectionArticles);
	    	}
	    }
	    
	    private void collectSortedArrays ()
	    {
	    	// Every key gets an empty list, so the lookup in collectArticles finds a list for each
	    	// known section.
	    	m_sortedArrays = new HashMap<String, ArrayList<DiscountArticle>> (m_sectionKeys.size());
	    	for(String key : m_sectionKeys)
	    		m_sortedArrays.put(key, new ArrayList<DiscountArticle>());
	    }
	    
	    private void collectSectionsKeys ()
	    {
	    	String[] keys = context.getResources().getStringArray(R.array.discount_sections_keys);
	    	m_sectionKeys = new ArrayList<String>(keys.length);
			for(String key : keys)
				m_sectionKeys.add(key);
	    }
		
	    private void collectSectionsMap ()
	    {
	    	m_sections = new HashMap<String, String> (m_sectionKeys.size());
	    	// Values are paired with keys by index, so the values array needs at least as many
	    	// entries as the keys array.
	    	String[] sectionValues = context.getResources().getStringArray(R.array.discount_sections_values);
	    	int count = m_sectionKeys.size();
	    	for(int i=0; i<count; i++)
	    	{
	    		String key = m_sectionKeys.get(i);
	    		String value = sectionValues[i];
	    		m_sections.put(key, value);
	    	}
	    }
	    
		@Override
		public int getCount() 
		{
			// Article rows plus one header row per section; the list footer is not counted.
			return m_articles.size() + m_sectionKeys.size();
		}
		
		@Override
		public boolean isEnabled(int position) 
		{
			Object item = getItem(position);
		    // Header rows are disabled so they cannot be tapped.
		    return (item instanceof String) ? false : super.isEnabled(position);
		}
		
	    @Override
		public Object getItem(int position) 
	    {
	    	// Walks the sections, skipping one header and its articles each time. With A of 3 and
	    	// B of 2, position 5: the first pass moves idx to 1, then i=4 is not below 3, so idx
	    	// becomes 4; the second pass moves idx to 5, and i=0 returns B's first article.
	    	// Positions past the end return null.
	    	int idx = 0;
	        int sectionnum = 0;
	        Object result = null;
	        int size = m_sectionKeys.size();
	        // Each section takes one header row followed by its articles.
	        while (result == null && idx <= position && sectionnum < size) 
	        {
	        	String sectionKey = m_sectionKeys.get(sectionnum);
	        	sectionnum++;
	        	if (idx == position) return m_sections.get(sectionKey);
	        	idx++;
	        	ArrayList<DiscountArticle> sectionArray = m_sortedArrays.get(sectionKey);
	        	int sectionsize = sectionArray.size();
	        	int i = position - idx;
	        	if (i < sectionsize) return sectionArray.get(i);
	        	idx += sectionsize;
	        }
	        return null;
		}

		@Override
		public long getItemId(int position) 
		{
			// The row position doubles as the item id.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			Object item = getItem(position);
		    if( item instanceof DiscountArticle )
		    {
		    	DiscountArticle objDiscountArticle = (DiscountArticle)item;
		    	
		    	DiscountCellView cellView;
		    	// Only DiscountCellView instances are reused; header rows always get a new
		    	// TextView.
		    	if (convertView != null && convertView instanceof DiscountCellView) 
	            	cellView = (DiscountCellView)convertView;
	            else cellView = new DiscountCellView(context);
		    	// If previous view had image retrieval scheduled - dismiss it.
		    	ImageView ivDiscountImage = cellView.getImageView();
		    	// A recycled cell may still have a load pending for its previous article, so that
		    	// load is dropped.
		    	ImageManager.removeTargetView(ivDiscountImage);
		    	
		    	// Try to get correspoinding image ( or default image ) from memory.
		    	cellView.setImage(m_bmDefaultImage);
		    	// Image files are named after the article id, for example id 1234 becomes
		    	// "1234.jpg".
		    	String strImageName = String.format("%d.jpg", objDiscountArticle.id);
		    	Bitmap bmImageInMemory = ImageManager.tryToGetImageFromMemory(strImageName, ImageCache.IMAGE_TYPE_DISCOUNT_SMALL);
		    	// Falls back to the large cached image, which is scaled down below.
		    	if( bmImageInMemory == null )
		    		bmImageInMemory = ImageCache.getInstance().getImage(strImageName, ImageCache.IMAGE_TYPE_DISCOUNT_LARGE);
		    	
		        // Get image view key from views queue ( if the view exists in queue ).
		        Set<Integer> keyset = m_listViwesToUpdate.keySet();
		        Integer prevPositionKey = -1;
		        // Finds the position this view was queued under earlier, so the entry can be
		        // dropped or re-keyed.
		        for(Integer key : keyset)
			    {
			    	ImageView tmpView = m_listViwesToUpdate.get(key);
			    	if( tmpView.equals(ivDiscountImage) )
			    	{
			    		prevPositionKey = key;
			    		break;
			    	}
			    }
			    // If image was found in cache - show it, otherwise queue the view for loading.
	            if(bmImageInMemory != null)
	            {
	                // Cached image scaled to the placeholder's size; the view is then removed from
	                // this activity's queues and from ImageManager's queue.
	                cellView.setImage(ImageManager.getScaledImage(bmImageInMemory, m_bmDefaultImage.getWidth(), m_bmDefaultImage.getHeight()));
	                m_mapViewsToUpdate.remove(ivDiscountImage);
	                if(prevPositionKey != -1) m_listViwesToUpdate.remove(prevPositionKey);
	                ImageManager.deleteViewFromQueue(ivDiscountImage);
	            }
	            else
	            {
	            	m_mapViewsToUpdate.put(ivDiscountImage, objDiscountArticle.id);
	            	if(prevPositionKey != -1) m_listViwesToUpdate.remove(prevPositionKey);
	            	// The old key is removed before the new one is added, so this view is queued
	            	// once, under its current position.
	            	m_listViwesToUpdate.put(new Integer(position), ivDiscountImage);
	            }
			        
			    cellView.setName(objDiscountArticle.name);
			    cellView.setDescription(getShortDescriptionForArticle(objDiscountArticle));
			    cellView.setOldPrice(objDiscountArticle.price);
			    cellView.setNewPrice(objDiscountArticle.dicountPrice);
			    cellView.setHoogvlietIconVisibility(objDiscountArticle.hasNameIcon != 0);
			    
			    boolean isLastInSection = false;
			    // An article is last in its section when indexOf finds it at the final index of
			    // any section list.
			    for(ArrayList<DiscountArticle> section : m_sortedArrays.values())
			    {
			    	int index = section.indexOf(objDiscountArticle);
			    	if(index >= 0 && index == section.size() - 1)
			    	{
			    		isLastInSection = true;
			    		break;
			    	}
			    }
			    
			    // The divider line is hidden on the last row of each section and on the last row
			    // of the adapter.
			    if(position != getCount() - 1 && !isLastInSection) cellView.setTerminatorLineVisibility(true);
			    else cellView.setTerminatorLineVisibility(false);

			    return cellView;
		    }
		    else
		    {
		    	// Header rows are built new on every call, with white text on the section header
		    	// color.
		    	TextView tv = new TextView(context);
			    tv.setBackgroundResource(R.color.section_header);
			    tv.setPadding(10, 0, 0, 0);
			    tv.setTextColor(Color.WHITE);
			    tv.setTextSize(14);
			    String name = (String)item;
			    tv.setText(name);
			    return tv;
		    }
		}
    }

	/**
	 * 0 gives the no-discounts text; 1 gives "1 " plus the singular text; any other count, such as
	 * 3, gives "3 " plus the plural text. footerText is kept for the don't-want list subtitle.
	 */
	private void setFooterTitle (long numberOfFilteredDiscounts)
    {
		if(numberOfFilteredDiscounts == 0) footerText = getString(R.string.no_discounts_filtered);
		else if(numberOfFilteredDiscounts == 1) 
			footerText = String.format("%d %s", numberOfFilteredDiscounts, getString(R.string.discount_filtered));
		else footerText = String.format("%d %s", numberOfFilteredDiscounts, getString(R.string.discounts_filtered));

    	footer.setText(footerText);
    }
}
