/*
 * Shows a month calendar of cooking dates and, under it, the list of recipes planned for the
 * selected day. updateCookingDates loads the menu dates for the calendar's visible range into a
 * map from day millis to menu ids. updateRecipesAdapterForDate looks the selected day up in that
 * map, swaps a matching cursor into MenuCursorAdapter and caches the row ids for the details
 * screen. Thumbnails are loaded lazily: bindView queues cells whose image is not in memory, and
 * runImageLoaders, driven by scroll events, starts their loads and empties the queues. Day and
 * month clicks share a one-second throttle, and regaining window focus reloads everything.
 */
package nl.belbetra.hoogvliet.app.Products;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import nl.belbetra.data.MenuDao;
import nl.belbetra.data.MenuDateDao;
import nl.belbetra.hoogvliet.app.HoogvlietBaseSensorListActivity;
import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.app.Recipes.HoogvlietRecipeDetailsActivity;
import nl.belbetra.hoogvliet.utils.ImageCache;
import nl.belbetra.hoogvliet.utils.ImageManager;
import nl.belbetra.hoogvliet.utils.LogUtils;
import nl.belbetra.hoogvliet.view.AgendaDayView;
import nl.belbetra.hoogvliet.view.AgendaMonthView;
import nl.belbetra.hoogvliet.view.cells.RecipeCellView;
import nl.belbetra.model.Menu;
import nl.belbetra.model.MenuDate;
import nl.belbetra.service.BelbeTraManager;

public class HoogvlietAgendaActivity extends HoogvlietBaseSensorListActivity{
    /**
     * Month directions handled by onClickAgendaNavigationItem.
     */
    private enum AgendaNavigationItems{
        NEXT,
        PREVIOUS,        
    };
    /**
     * Minimum gap in milliseconds between two accepted day or month clicks, measured against
     * menuItemSelectedTime.
     */
    private final static long MENU_TIMEOUT = 1000; // 1 sec
    
    private MenuDateDao m_daoMenuDates = null;
    private ArrayList<MenuDate> m_lstMonthCookingDates = new ArrayList<MenuDate>();
    private ArrayList<Long> m_lstSelectedRecipeIds = null;
    /**
     * Row ids in cursor order, passed with the clicked position to the details screen; while null,
     * list clicks are ignored.
     */
    private long[] m_lstIdsForDetailsScreen = null;
    /**
     * Key is the menu date's time in milliseconds and value is every menu id on that date.
     * updateRecipesAdapterForDate looks keys up by exact millisecond value, so a selected date
     * only matches when it has the same millis as the stored one.
     */
    private HashMap<Long, ArrayList<Long> > m_mapCookingDates = new HashMap<Long, ArrayList<Long> >();
    protected MenuCursorAdapter m_menuCursorAdapter = null;
    protected MenuDao m_daoMenu = null; 
    private Bitmap m_bmDefaultImage = null;
    /**
     * While true, the next onScroll runs the image loaders whatever the scroll state; it is
     * cleared after that run or on any scroll state change.
     */
    private boolean m_bListInitState = true;

    private AgendaMonthView m_vCookingCalendar = null;
    private ListView m_lvRecipes = null;
    private TextView m_tvNoRecipes = null;   
    
    /**
     * Scratch lists used by runImageLoaders to collect served entries, because entries cannot be
     * removed from the maps while iterating their key set.
     */
    private ArrayList<ImageView> m_lstGarbageForServedViews = new ArrayList<ImageView>();
    private ArrayList<Integer> m_lstGarbageForServedViewKeys = new ArrayList<Integer>();

    /**
     * Image view of a recycled cell mapped to the recipe id whose thumbnail it still waits for.
     */
    private HashMap<ImageView, Long> m_mapViewsToUpdate = new HashMap<ImageView, Long>();
    /**
     * Pending views keyed by list position; the TreeMap makes runImageLoaders start loads in
     * ascending position order.
     */
    private SortedMap<Integer, ImageView> m_listViwesToUpdate = new TreeMap<Integer, ImageView>();
    /**
     * Starts as TOUCH_SCROLL, so onScroll events run the loaders until the first state change
     * arrives.
     */
    private int iScrollState = OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
    /**
     * Time of the last accepted day or month click, shared by both handlers so one throttle covers
     * both.
     */
    private long menuItemSelectedTime = 0;
    
    public class MenuCursorAdapter extends CursorAdapter {         
        public int idColumnIndex = -1;
        public int nameColumnIndex = -1;
        public int styleColumnIndex = -1;
        public int timeColumnIndex = -1;
        public int typeColumnIndex = -1;
        public int raitingColumnIndex = -1;
        
        public MenuCursorAdapter(Context context, Cursor c) {                        
            super(context, c);    
            
            // Indexes are read from the first cursor and reused for every cursor given later
            // through changeCursor, so those cursors must have the same columns.
            if(idColumnIndex == -1){                
                idColumnIndex = c.getColumnIndex("_id");
                nameColumnIndex = c.getColumnIndex("name");
                styleColumnIndex = c.getColumnIndex("style");
                timeColumnIndex = c.getColumnIndex("time");
                typeColumnIndex = c.getColumnIndex("type");
                raitingColumnIndex = c.getColumnIndex("raiting");                                                          
            }
        }
        
        /**
         * Walks every row and collects its _id in cursor order, e.g. three rows give an array of
         * three ids. Returns null for an empty cursor, which onListItemClick treats as nothing to
         * open.
         */
        public long[] getRecipeIds(){            
            Cursor cursor = getCursor();
            int nCurrentPosition = cursor.getPosition();
            long[] lstRecipeIds = null;
            int nSize = cursor.getCount();
            if(nSize > 0){
                lstRecipeIds = new long[nSize];                               
                boolean bShouldMoveToNext = cursor.moveToFirst();
                for(int i = 0; bShouldMoveToNext; i++){
                    lstRecipeIds[i] = cursor.getLong(idColumnIndex);
                    bShouldMoveToNext = cursor.moveToNext();
                }                
                // Restores the position found on entry, so walking the rows does not move the
                // cursor away from its starting row.
                cursor.moveToPosition(nCurrentPosition);
            }
            return lstRecipeIds;
        }
        
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return new RecipeCellView(HoogvlietAgendaActivity.this);
        }
        
        /**
         * Copies the cursor's current row into a Menu using the indexes resolved in the
         * constructor.
         */
        private Menu parseEntityToMenu(Cursor cursor){        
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
        public void bindView(View view, Context context, Cursor cursor) {                                  
            RecipeCellView cell = (RecipeCellView)view;      
            final Menu objMenu = parseEntityToMenu(cursor);                       
            
            final ImageView ivRecipeImage = cell.getImage();
            
            // remove the recycled view from any pending image load job
            ImageManager.removeTargetView(ivRecipeImage);
            // Placeholder shown until a real thumbnail is available; its size is also the target
            // size for scaling.
            cell.setImage(m_bmDefaultImage);
            int position = cursor.getPosition();
            // A load starts right away as well, besides the deferred queue filled below.
            ImageManager.loadSmallRecipeImage(ivRecipeImage, objMenu.id);                                      
                
            // The cache file name is the recipe id plus ".jpg", e.g. id 42 gives "42.jpg".
            String strImageName = String.format("%d.jpg", objMenu.id);           
            Bitmap bmImageInMemory = ImageManager.tryToGetImageFromMemory(strImageName, ImageCache.IMAGE_TYPE_RECIPE_SMALL);
            if(bmImageInMemory == null)
                bmImageInMemory = ImageCache.getInstance().getImage(strImageName, ImageCache.IMAGE_TYPE_RECIPE_LARGE); 
            
            // Linear search for the key under which this recycled view is already queued, since
            // the TreeMap is keyed by position and not by view.
            Set<Integer> keyset = m_listViwesToUpdate.keySet();
            Integer prevPositionKey = -1;
            ImageView tmpView;
            for (Integer key : keyset){
                tmpView = m_listViwesToUpdate.get(key);
                if(tmpView.equals(ivRecipeImage)){
                    prevPositionKey = key;
                    break;
                }                                
            }           
                      
            // Image available now: show it scaled and drop the view from every pending queue so no
            // later load overwrites it.
            if (bmImageInMemory != null) {                   
                cell.setImage(ImageManager.getScaledImage(bmImageInMemory, 
                     m_bmDefaultImage.getWidth(), m_bmDefaultImage.getHeight()));                       
           
                m_mapViewsToUpdate.remove(ivRecipeImage); 
                if(prevPositionKey != -1)
                    m_listViwesToUpdate.remove(prevPositionKey);
                ImageManager.deleteViewFromQueue(ivRecipeImage);
            }else{
                // Image not in memory: queue the view under its new position; removing the old key
                // first keeps each view in the queue once.
                m_mapViewsToUpdate.put(ivRecipeImage, objMenu.id);
                if(prevPositionKey != -1) // existing ImageView, update its position
                     m_listViwesToUpdate.remove(prevPositionKey);
                m_listViwesToUpdate.put(new Integer(position), ivRecipeImage); 
            }                        
            cell.setTitleText(objMenu.name);
            cell.setRating(objMenu.raiting);
            cell.setDescriptionText(objMenu.getSubtitle(Menu.MENU_SHORT_SUBTITLE));            
            // The last row hides its terminator line; every other row shows it.
            int nCount = getCount();
            if(position == nCount - 1)
                cell.setTerminatorLineVisibility(false);
            else
                cell.setTerminatorLineVisibility(true);
        } 
    }
                   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agenda_base_screen);        
        
        
        BelbeTraManager objDaoManager = BelbeTraManager.getInstance();
        m_daoMenuDates = objDaoManager.getMenuDateDao();
        m_daoMenu = objDaoManager.getMenuDao();

        // Initializing calendar date for current date
        GregorianCalendar calendarDate = new GregorianCalendar();
        calendarDate.setTime(new Date());
        
        m_vCookingCalendar = (AgendaMonthView)findViewById(R.id.agenda_calendar_view);
        m_vCookingCalendar.setCurrentMonthAndYear(calendarDate.get(Calendar.MONTH), 
                calendarDate.get(Calendar.YEAR));
        
        // The list is not filled here; onWindowFocusChanged loads cooking dates and recipes for
        // this selected date.
        m_vCookingCalendar.setSelectedDate(calendarDate.getTime());
       
        m_tvNoRecipes = (TextView)findViewById(R.id.agenda_norecipes_text_view);
        // Placeholder bitmap whose width and height also set the size every loaded thumbnail is
        // scaled to.
        m_bmDefaultImage = BitmapFactory.decodeResource(getResources(), 
                R.drawable.hv_logo);
                       
        m_lvRecipes = getListView();
        m_lvRecipes.setDividerHeight(0); // hide recipes dividers
        m_lvRecipes.setOnScrollListener(new OnScrollListener(){
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                        int visibleItemCount, int totalItemCount) {
                    // onScroll fires often, so loaders run only while the user drags, or once
                    // after the list was refilled.
                    if (iScrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || m_bListInitState){
                        runImageLoaders();
                        m_bListInitState = false;
                    }
                }

                @Override
                public void onScrollStateChanged(AbsListView view,
                        int scrollState) {
                    m_bListInitState = false; //once the animation is started it's not for first scroll operation, it's for user scrolling
                    // set the current scroll state
                    iScrollState = scrollState;

                    // Every listed state runs the loaders, so each scroll state change flushes the
                    // pending queue.
                    switch (scrollState) {
                        case OnScrollListener.SCROLL_STATE_FLING:
                        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        case OnScrollListener.SCROLL_STATE_IDLE:
                            runImageLoaders();
                            break;
                    }
                }                                               
            }
        );      
    }           

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // The position indexes m_lstIdsForDetailsScreen, which lists ids in the same order as the
        // list rows.
        if(m_lstIdsForDetailsScreen != null){
            Intent showDescription = new Intent(this, HoogvlietRecipeDetailsActivity.class);
            showDescription.putExtra("current_recipe_order_No", position);
            showDescription.putExtra("recipes_list", m_lstIdsForDetailsScreen);
            startActivity(showDescription);
        }
    }    
    
    /**
     * Starts a deferred load for each queued view in ascending position order, then empties both
     * queues. Removal happens after the loop, because removing from the maps while iterating their
     * key set would break the iterator.
     */
    private void runImageLoaders(){
        synchronized(this){
            Set<Integer> keyset = m_listViwesToUpdate.keySet();
            Integer tmpKey;
            ImageView tmpView;                
            for (Iterator<Integer> i = keyset.iterator(); i.hasNext(); ) {
                tmpKey  = i.next(); 
                tmpView = m_listViwesToUpdate.get(tmpKey);     
                ImageManager.loadSmallRecipeImage(tmpView, m_mapViewsToUpdate.get(tmpView));                        
                
                m_lstGarbageForServedViewKeys.add(tmpKey);
                m_lstGarbageForServedViews.add(tmpView);                               
            }  
            for (ImageView vRecipeImage : m_lstGarbageForServedViews) {
               m_mapViewsToUpdate.remove(vRecipeImage); 
            }            
            m_lstGarbageForServedViews.clear();            
            
            for (Integer key : m_lstGarbageForServedViewKeys) {
               m_listViwesToUpdate.remove(key);
            }            
            m_lstGarbageForServedViewKeys.clear();           
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        if(hasFocus) {
            // Focus regained: the pending queues are reset, then dates and recipes are reloaded
            // for the selected date.
            m_bListInitState = true;                        
            m_lstGarbageForServedViewKeys.clear();            
            m_lstGarbageForServedViews.clear();
            m_mapViewsToUpdate.clear();                   
            m_listViwesToUpdate.clear(); 
            
            updateCookingDates();
            updateRecipesAdapterForDate(m_vCookingCalendar.getSelectedDate());
            
            if(m_menuCursorAdapter != null){
                // The flag is reset before refreshing, so the list is redrawn once per reported
                // rating change.
                SharedPreferences settings = getSharedPreferences("RaitingChanges", Context.MODE_PRIVATE);
                boolean bRecipeRaitingWasChanged = settings.getBoolean("recipesRaitingChanged", false);
                if(bRecipeRaitingWasChanged){
                    Editor editor = settings.edit();
                    editor.putBoolean("recipesRaitingChanged", false);
                    editor.commit();
                    
                    m_bListInitState = true;
                    m_menuCursorAdapter.notifyDataSetChanged();
                    // Ids are taken again so the details screen gets the current row order.
                    m_lstIdsForDetailsScreen = m_menuCursorAdapter.getRecipeIds();
                }
            }
        }
    }
    
    public void onClickAgendaDay(View view) {    	
        m_bListInitState = true; // the user wants to see something new,
        // so lets kick the image loaders at least once during this run;
        
        long currentTime = (new Date()).getTime();
        // Clicks within 1000 ms of the last accepted day or month click are ignored; with the last
        // one at 5000 ms, a click at 5800 is dropped and one at 6001 is handled.
        if(currentTime - menuItemSelectedTime > MENU_TIMEOUT){
        	menuItemSelectedTime = currentTime;
	        AgendaDayView vAgendaDay = (AgendaDayView)view;
	        
	        GregorianCalendar agendaCalendarDate = new GregorianCalendar();
	        GregorianCalendar currentCalendarDate = new GregorianCalendar();
	        Date date = vAgendaDay.getDate();
	                
	        if(date.getTime()!= 0){ // 0 - the day view has no date
	            agendaCalendarDate.setTime(date); // user selected date
	            currentCalendarDate.setTime(m_vCookingCalendar.getMonthAndYearDate()); // date for current calendar view	                
	            
	            LogUtils.logInfo("Agenda", "Did click on agenda day with date: %d.%d.%d", 
	                agendaCalendarDate.get(Calendar.DAY_OF_MONTH), 
	                agendaCalendarDate.get(Calendar.MONTH) + 1,
	                agendaCalendarDate.get(Calendar.YEAR)
	            );
	            
	            // Month and year of the clicked day are compared with the month the calendar
	            // shows, since a day cell can belong to a neighbouring month.
	            int  nAgendaMonth = agendaCalendarDate.get(Calendar.MONTH),
	                 nAgendaYear = agendaCalendarDate.get(Calendar.YEAR),
	                         
	                 nCalendarMonth = currentCalendarDate.get(Calendar.MONTH),
	                 nCalendarYear = currentCalendarDate.get(Calendar.YEAR);            
	            
	            boolean bShouldUpdateCookingDates = false;
	            // A clicked day after the shown month moves the calendar forward one month; with
	            // month index 11 shown and month 0 of the following year clicked, the greater year
	            // takes this branch.
	            if( (nAgendaMonth > nCalendarMonth && nCalendarYear == nAgendaYear ) 
	                || nCalendarYear < nAgendaYear )
	            {   
	                m_vCookingCalendar.goToNextMonth();
	                bShouldUpdateCookingDates = true;
	            }
	            else if( (nAgendaMonth < nCalendarMonth && nCalendarYear == nAgendaYear ) 
	                || nCalendarYear > nAgendaYear )
	            {
	                m_vCookingCalendar.goToPreviousMonth();
	                bShouldUpdateCookingDates = true;
	            }
	            // Cooking dates are reloaded only when the month changed; otherwise the map still
	            // covers the clicked day.
	            if(bShouldUpdateCookingDates)
	                updateCookingDates();
	            m_vCookingCalendar.setSelectedDate(agendaCalendarDate.getTime());
	            // The list is filled by looking up the clicked day's millis in m_mapCookingDates.
	            updateRecipesAdapterForDate(agendaCalendarDate.getTimeInMillis());
	        }
        }
    }
        
    public void onClickPreviousMonth(View view){
        onClickAgendaNavigationItem(view, AgendaNavigationItems.PREVIOUS);
    }
    
    public void onClickNextMonth(View view){
        onClickAgendaNavigationItem(view, AgendaNavigationItems.NEXT);  
    }
    
    private void onClickAgendaNavigationItem(View v, AgendaNavigationItems item){
        long currentTime = (new Date()).getTime();
        if(currentTime - menuItemSelectedTime > MENU_TIMEOUT){
        	menuItemSelectedTime = currentTime;
	        boolean bShouldUpdateAgenda = true;  
	        switch(item){
	            case NEXT:
	                m_vCookingCalendar.goToNextMonth();
	                break;
	            case PREVIOUS:
	                m_vCookingCalendar.goToPreviousMonth();
	                break;
	            default:
	                bShouldUpdateAgenda = false;
	                break;
	        }
	        
	        if(bShouldUpdateAgenda){
	            LogUtils.logInfo("Agenda", "Updating agenda...");
	            // After moving the month, selection jumps to the date returned by
	            // getMonthAndYearDate.
	            Date newDate = m_vCookingCalendar.getMonthAndYearDate(); // date of the current agenda month            
	            m_vCookingCalendar.setSelectedDate(newDate);
	            // Dates are reloaded for the new visible range before the list lookup below, which
	            // reads that map.
	            updateCookingDates();             
	            
	            GregorianCalendar calendarDate = new GregorianCalendar();                    
	            calendarDate.setTime(newDate);
	            
	            LogUtils.logInfo("Agenda", "Next date: %d.%d.%d", 
	                calendarDate.get(Calendar.DAY_OF_MONTH), 
	                calendarDate.get(Calendar.MONTH) + 1,
	                calendarDate.get(Calendar.YEAR)
	            );
	            updateRecipesAdapterForDate(calendarDate.getTimeInMillis());            
	        }
        }
    }
    
    /**
     * Rebuilds m_mapCookingDates from the menu dates between the calendar's first and last shown
     * date and marks each of those dates on the calendar. The map is cleared first, so entries
     * from the previous range do not remain.
     */
    public void updateCookingDates(){
        m_mapCookingDates.clear();
        Date fromDate = m_vCookingCalendar.getFirstDate();
        Date toDate = m_vCookingCalendar.getLastDate();
        m_lstMonthCookingDates = m_daoMenuDates.getMenuDatesFromDateInterval(fromDate, toDate);            
        for(MenuDate objMenuDate : m_lstMonthCookingDates){
            GregorianCalendar menuDate = new GregorianCalendar();
            menuDate.setTime(objMenuDate.date);
            m_vCookingCalendar.setCookingDate(menuDate.getTime()); // update agenda calendar cooking dates 
            // Menu dates with the same millis share one entry, e.g. two with ids 7 and 9 give a
            // key mapped to [7, 9].
            ArrayList<Long> lstRecipesForDate = m_mapCookingDates.get(menuDate.getTimeInMillis());
            if(lstRecipesForDate == null)
                lstRecipesForDate = new ArrayList<Long>();
            lstRecipesForDate.add(objMenuDate.menuId); // add new id
            m_mapCookingDates.put(menuDate.getTimeInMillis(), lstRecipesForDate);
        } 
    }
    
    public void updateRecipesAdapterForDate(long uDate){
        // A null result means no menu on that date, which shows the no-recipes text and clears the
        // ids used by list clicks.
        m_lstSelectedRecipeIds = m_mapCookingDates.get(uDate);
        if(m_lstSelectedRecipeIds != null) {            
            Cursor cursor = m_daoMenu.getCursorForRecipeIds(m_lstSelectedRecipeIds);              
            
            int nRecipes = cursor.getCount();                        
            // If the recipe ids match no rows, the adapter keeps its current cursor and the new
            // one is closed.
            if(nRecipes != 0){
                // The cursor is moved to its first row before being handed to the adapter.
                cursor.moveToFirst();
                if(m_menuCursorAdapter == null){
                    m_menuCursorAdapter = new MenuCursorAdapter(this, cursor);  
                    setListAdapter(m_menuCursorAdapter);
                }else{
                    // changeCursor closes the previous cursor, so only the newest one stays open.
                    m_menuCursorAdapter.changeCursor(cursor);                    
                    m_menuCursorAdapter.notifyDataSetChanged();
                }
                // Ids are refreshed so detail clicks follow the new cursor's row order.
                m_lstIdsForDetailsScreen = m_menuCursorAdapter.getRecipeIds();
            }else{
                cursor.close();
            }
            
            m_lvRecipes.setVisibility(View.VISIBLE);
            m_tvNoRecipes.setVisibility(View.INVISIBLE);
        }else{
            m_lvRecipes.setVisibility(View.INVISIBLE);
            m_tvNoRecipes.setVisibility(View.VISIBLE);
            m_lstIdsForDetailsScreen = null;
        }
    }
}
