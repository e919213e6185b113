/*
 * Routes an incoming search intent to a recipe screen and then closes itself. ACTION_SEARCH opens
 * the recipe list filtered by the query text. ACTION_VIEW comes from a suggestion row built by
 * SearchSuggestionProvider and opens one recipe, whose id is packed into the intent data after a
 * '|'. Both paths can record the typed text in the recent-suggestions store that the provider
 * replays when the search box is empty.
 */
package nl.belbetra.hoogvliet.app;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;

import nl.belbetra.hoogvliet.app.Recipes.HoogvlietRecipeDetailsActivity;
import nl.belbetra.hoogvliet.app.Recipes.HoogvlietRecipesListActivity;

public class SearchActivity extends HoogvlietBaseSensorActivity
{
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        
        Intent intent = getIntent();
        String action = intent.getAction();
        
        if(Intent.ACTION_SEARCH.equals(action)) 
        {
        	doSearchQuery(intent);
	    } 
        else if(Intent.ACTION_VIEW.equals(action))
        {
        	doView(intent);
        }
    }
    
    private void doView(Intent intent)
    {
    	Intent detailsIntent = new Intent(this, HoogvlietRecipeDetailsActivity.class);
    	// Order number 0 is sent together with the one-element id list built below.
    	detailsIntent.putExtra("current_recipe_order_No", 0);
    	
    	// data has the form "<search string>|<menu id>"
    	String data = intent.getDataString();
    	// Example: "bread|42" gives id_position 5, menuId 42 and saved text "bread". If there is
    	// no '|', or it is at index 0, nothing is started and the activity only finishes.
    	int id_position = data.indexOf('|');
    	if(id_position > 0)
    	{
    		long menuId = Long.parseLong(data.substring(id_position + 1));
    	
    		long[] menuIDsArray = new long[1];
			menuIDsArray[0] = menuId;

			detailsIntent.putExtra("recipes_list", menuIDsArray);
			
			data = data.substring(0, id_position);
			
			//add the search string to the search suggestions
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
					this, SearchSuggestionProvider.AUTHORITY, SearchSuggestionProvider.DATABASE_MODE_QUERIES);
			suggestions.saveRecentQuery(data, null);
			
			startActivity(detailsIntent);
    	}
    	
    	// Runs on both branches, so this activity is never left on the back stack after
    	// forwarding.
    	finish();
    }
    
    private void doSearchQuery(Intent intent)
    {
    	Intent listIntent = new Intent(this, HoogvlietRecipesListActivity.class);
				
		String query = intent.getStringExtra(SearchManager.QUERY);
		// Without a QUERY extra, the query is read from the intent data, as in the provider's
		// recent-search rows. That text is not saved again.
		if(query == null)
		{
			query = intent.getDataString();
		}
		else
		{
			//add the search string to the search suggestions
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
					this, SearchSuggestionProvider.AUTHORITY, SearchSuggestionProvider.DATABASE_MODE_QUERIES);
			suggestions.saveRecentQuery(query, null);
		}
		listIntent.putExtra("header_subtitle", getString(R.string.search_results));
		listIntent.putExtra("info_text", getString(R.string.recipes_new_info));
		listIntent.putExtra("recipes_condition", HoogvlietRecipesListActivity.MENU_COND_SEARCH_STRING);
		// The list screen receives the text under "SearchString" and the MENU_COND_SEARCH_STRING
		// condition.
		listIntent.putExtra("SearchString", query);
		
		startActivity(listIntent);
		
		finish();
    }
}
