/*
 * Supplies the suggestion rows for the search box. An empty query replays recent searches from the
 * base class's store, which SearchActivity fills, as ACTION_SEARCH rows whose data is the saved
 * text. Non-empty text lists matching menus from the menu DAO as ACTION_VIEW rows whose data is
 * "query|menuId", which SearchActivity.doView splits. Shortcut-refresh URIs yield a null cursor
 * and unknown URIs throw. Insert, delete and update are passed straight to the base class.
 */
package nl.belbetra.hoogvliet.app;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import nl.belbetra.service.BelbeTraManager;

public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider
{
	/**
	 * The same authority feeds the UriMatcher, setupSuggestions and SearchActivity's
	 * SearchRecentSuggestions, so all of them must use this one value.
	 */
	public static String AUTHORITY = "com.ai.android.search.custom.searchsuggestionprovider";
    
    static final private int SEARCH_SUGGEST = 0;
    
    static final private int SHORTCUT_REFRESH = 1;
    
    /**
     * Built during static initialisation and reads AUTHORITY, which is declared above it and so is
     * already set.
     */
    static final private UriMatcher m_UriMatcher = buildUriMatcher();
    
    /**
     * The column order must match the array order produced by createRow: id, text, action, data.
     */
    static final private String[] COLUMNS = {"_id", // must include this column
        "suggest_text_1", 
        SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
        SearchManager.SUGGEST_COLUMN_INTENT_DATA};
    
    /**
     * Both the bare path and the path with a trailing segment are registered, so a URI carrying
     * the query as its last segment still matches.
     */
    static private UriMatcher buildUriMatcher()
    {
    	UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);
    	
    	matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
        
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT, SHORTCUT_REFRESH);
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", SHORTCUT_REFRESH);
        
        return matcher;
    }
    
	public SearchSuggestionProvider()
	{
		 // The mode here must match the one SearchActivity passes when saving queries.
		 setupSuggestions(AUTHORITY, DATABASE_MODE_QUERIES );
	}
    
    @Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) 
    {
		
		Cursor c = null;
		
		// The typed text is read from selectionArgs[0], not from the URI. An empty string means
		// nothing has been typed yet.
		String query = selectionArgs[0];
		
		switch(m_UriMatcher.match(uri))
		{
		case SEARCH_SUGGEST:
		{
			if(query == null)
			{
				//do nothing
				break;
			}
			else
			{
				MatrixCursor mc = new MatrixCursor(COLUMNS);
				
				// Recent rows show the saved text and give its query as the data SearchActivity
				// reads as the query.
				if(query.equalsIgnoreCase(""))
				{
					//add recently entered searches
					c = super.query(uri, projection, selection, selectionArgs, sortOrder );
					
					// On an empty cursor isAfterLast is true at once, so the loop adds no rows and
					// an empty MatrixCursor is returned.
					c.moveToFirst();
					while(!c.isAfterLast())
					{
						mc.addRow(createRow(c.getString(c.getColumnIndex("_id")), Intent.ACTION_SEARCH,
								c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)), c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY))));
						
						c.moveToNext();
					}
					// The source cursor is closed after its rows are copied, and only the copy is
					// returned.
					c.close();
					
					c = mc;
				}
				else
				{
				
					c = BelbeTraManager.getInstance().getMenuDao().getMenusCursorMatchingSearchString(query, true);
					
					// The column indices are looked up once, before the loop.
					int nameIndex = c.getColumnIndex("name");
					int idIndex = c.getColumnIndex("_id");
					
					c.moveToFirst();
					while(!c.isAfterLast())
					{
						// Example: query "soup" matching menu 12 gives data "soup|12" and text set
						// to that menu's name.
						mc.addRow(createRow(c.getString(idIndex), Intent.ACTION_VIEW,
								c.getString(nameIndex), query + "|" + c.getString(idIndex)));
						
						c.moveToNext();
					}
					c.close();
					
					c = mc;
				}
	        }
			
	        break;
        }
		// No shortcut rows are produced, so query returns null here.
		case SHORTCUT_REFRESH:
			break;
		default:
            throw new IllegalArgumentException("Unknown URL " + uri);
		}
		
		return c;
	}
	
	/**
	 * Reorders the arguments into COLUMNS order, putting the text before the action.
	 */
	private Object[] createRow(String id, String action, String text1, String data)
	{
		return new String[]{id, text1, action, data};
	}

	@Override
	public String getType(Uri uri) 
	{
		String type = "";
		
		switch(m_UriMatcher.match(uri))
		{
		case SEARCH_SUGGEST:
			type = SearchManager.SUGGEST_MIME_TYPE;
			break;
		case SHORTCUT_REFRESH:
			type = SearchManager.SHORTCUT_MIME_TYPE;
			break;
		default:
            throw new IllegalArgumentException("Unknown URL " + uri);
		}
		
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) 
	{
		// Inserts go to the base class, which is where saveRecentQuery entries end up.
		return super.insert(uri, values);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) 
	{
		return super.delete(uri, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) 
	{
		return super.update(uri, values, selection, selectionArgs);
	}

	
}
