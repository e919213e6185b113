package nl.belbetra.hoogvliet.app.GroceryList;

import android.app.SearchManager;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;

import nl.belbetra.hoogvliet.app.GrocerySearchSuggestionProvider;
import nl.belbetra.hoogvliet.app.HoogvlietBaseSensorActivity;
import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.model.GroceryList;

/**
 * Class handling search actions for groceries
 */
public class GrocerySearchActivity extends HoogvlietBaseSensorActivity {

	/**
	 * Creates main views of the class. Handle search intent action
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// get the intent and possible searchquery.
		Intent queryIntent = getIntent();
		String queryAction = queryIntent.getAction();
		if (Intent.ACTION_SEARCH.equals(queryAction)) {
			doSearchQuery(queryIntent);
		}
		else if (Intent.ACTION_VIEW.equals(queryAction)) {
			doView(queryIntent);
		}
	}

	private void doView(Intent queryIntent) {
		// If we receive an search value of a existing article we need to show the 
		// grocery_details view to add or change the quantity, etc
		// otherwise we only add the search string to the add grocery field in the grocerylist
		// Normally we also add the value to suggestions database
		
		String searchString = queryIntent.getDataString();
		
		// The data string is expected as "name|value". Only a '|' after at least one character
		// starts a new screen. Without one, or with it at position 0, nothing is shown or saved
		// and the activity just finishes.
		int idx = searchString.indexOf('|');
		if (idx > 0) {
			Intent intent = null;
			// We might want to return to the Don't Want list
			String currListType = HoogvlietGroceryList.getCurrentGroceryListType();
			// From the Don't Want list the user goes back to that list instead of the details
			// screen. The article extras are attached either way.
			if(currListType != null && currListType.equals(GroceryList.GROCERY_TYPE_DONTWANT)) {
				intent = new Intent(this, HoogvlietGroceryList.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}
			else {
				intent = new Intent(this, HoogvlietGroceryDetails.class);
				intent.putExtra(HoogvlietGroceryDetails.EXTRA_TOP_BUTTON_TITLE, getString(R.string.add));
			}
			try {
				// The text after '|' is read as an article id. If it isn't a number, article id 0
				// is sent and the same text is passed as the item name.
				long articleId = Long.parseLong(searchString.substring(idx+1));
				intent.putExtra(HoogvlietGroceryDetails.EXTRA_ARTICLE_ID, articleId);
			}
			catch (NumberFormatException e) {				
				intent.putExtra(HoogvlietGroceryDetails.EXTRA_ARTICLE_ID, 0);
				intent.putExtra(HoogvlietGroceryDetails.EXTRA_GROCERY_ITEM_NAME, searchString.substring(idx+1));   				
			}
			// Only the part before '|' is stored as a recent suggestion, never the id.
			searchString = searchString.substring(0, idx);
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
					this, 
					GrocerySearchSuggestionProvider.AUTHORITY,
					SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
			suggestions.saveRecentQuery(searchString, null);
			startActivity(intent);
		}
		// This activity always finishes, so it never stays on the back stack, whether or not a
		// target was started.
		finish();
	}

	private void doSearchQuery(Intent queryIntent) {
		// first handle search action. Handle the search string and possible add the search string
		// to the SearchSuggestionprovider database
		// and show the groceryitemlist so the selected position will be focussed in text.
		
		// Get the search query string
		String searchTerm = queryIntent.getStringExtra(SearchManager.QUERY);
		// Without a QUERY extra the data string is used as the term. That term is not added to
		// recent suggestions.
		if (searchTerm == null) {
			searchTerm = queryIntent.getDataString();
		} else {
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
					this, 
					GrocerySearchSuggestionProvider.AUTHORITY,
					SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
			suggestions.saveRecentQuery(searchTerm, null);
		}
		
		Intent intent = new Intent(this, HoogvlietGroceryList.class);
		intent.putExtra("search_string", searchTerm);
        // CLEAR_TOP with SINGLE_TOP reuses a running list instance and removes screens above it,
        // instead of stacking a second list.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();

	}
}
