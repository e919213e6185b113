/*
 * Serves as the recipe category hub. Four buttons (new, dessert, lunch, vegetarian) open
 * HoogvlietRecipesListActivity with a header subtitle, an info text and a "recipes_condition"
 * constant that picks the recipe set. The main, side or starter, kitchen style and time buttons
 * open their own sub-menu activities with no extras. The "new" cell's label carries a count of new
 * recipes, which is refreshed each time the window regains focus.
 */
package nl.belbetra.hoogvliet.app.Recipes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import nl.belbetra.data.MenuDao;
import nl.belbetra.hoogvliet.app.HoogvlietBaseSensorActivity;
import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.service.BelbeTraManager;

public class HoogvlietRecipesBaseActivity extends HoogvlietBaseSensorActivity {

	private TextView m_tvNewRecipesTitle = null;
	private MenuDao m_daoMenu = null;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.recipes_base_screen);	
		
		// set variables
		m_tvNewRecipesTitle = (TextView)findViewById(R.id.new_recipes_cell).findViewById(R.id.cell_text);
		BelbeTraManager objDaoManager = BelbeTraManager.getInstance();
		m_daoMenu = objDaoManager.getMenuDao();
	}
    
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	
    	// refresh the count of new recipes whenever the window regains focus
    	if (hasFocus == true) {
    		// With a count of 7 the label reads as the "new" button name followed by " (7)".
    		m_tvNewRecipesTitle.setText(getString(R.string.recipes_button_name_new) + String.format(" (%d)",m_daoMenu.getNewRecipesCount(false)));
    	}
    }
	
	/**
	 * The list-launching handlers differ only in subtitle string and condition constant. All of
	 * them reuse recipes_new_info as the info text, including dessert, lunch and vegetarian.
	 */
	public void onClickNewRecipes(View view) {
		Intent goToNewRecipes = new Intent(this,HoogvlietRecipesListActivity.class);
		goToNewRecipes.putExtra("header_subtitle", getString(R.string.recipes_button_name_new));
		goToNewRecipes.putExtra("info_text", getString(R.string.recipes_new_info));
		goToNewRecipes.putExtra("recipes_condition", HoogvlietRecipesListActivity.MENU_COND_NEW);
		startActivity(goToNewRecipes);	
	}
	
	/**
	 * Main, side and the later kitchen and time handlers delegate to screens that show their own
	 * further choices before any list is opened.
	 */
	public void onClickMainRecipes(View view) {
		Intent goToMainRecipes= new Intent(this,HoogvlietRecipesMainActivity.class);
		startActivity(goToMainRecipes);		
	}
	
	public void onClickSideRecipes(View view) {
		Intent goToSideRecipes= new Intent(this,HoogvlietRecipesSideOrStarterActivity.class);
		startActivity(goToSideRecipes);					
	}
	
	public void onClickDessertRecipes(View view) {
		Intent goToDessertRecipes = new Intent(this,HoogvlietRecipesListActivity.class);
		goToDessertRecipes.putExtra("header_subtitle", getString(R.string.recipes_button_name_dessert));
		goToDessertRecipes.putExtra("info_text", getString(R.string.recipes_new_info));
		goToDessertRecipes.putExtra("recipes_condition", HoogvlietRecipesListActivity.MENU_COND_DESSERT);
		startActivity(goToDessertRecipes);						
	}
	
	public void onClickLunchRecipes(View view) {
		Intent goToLunchRecipes = new Intent(this,HoogvlietRecipesListActivity.class);
		goToLunchRecipes.putExtra("header_subtitle", getString(R.string.recipes_button_name_lunch));
		goToLunchRecipes.putExtra("info_text", getString(R.string.recipes_new_info));
		goToLunchRecipes.putExtra("recipes_condition", HoogvlietRecipesListActivity.MENU_COND_LUNCH);
		startActivity(goToLunchRecipes);									
	}	
	
	public void onClickVegetarianRecipes(View view) {
		Intent goToVegetarianRecipes = new Intent(this,HoogvlietRecipesListActivity.class);
		goToVegetarianRecipes.putExtra("header_subtitle", getString(R.string.recipes_button_name_vegetarian));
		goToVegetarianRecipes.putExtra("info_text", getString(R.string.recipes_new_info));
		goToVegetarianRecipes.putExtra("recipes_condition", HoogvlietRecipesListActivity.MENU_COND_VEGETARIAN);
		startActivity(goToVegetarianRecipes);										
	}
	
	public void onClickKitchenRecipes(View view) {
		Intent goToKitchenRecipes= new Intent(this,HoogvlietRecipesKitchenStyleActivity.class);
		startActivity(goToKitchenRecipes);											
	}
	
	public void onClickTimeRecipes(View view) {
		Intent goToTimeRecipes = new Intent(this,HoogvlietRecipesTimeActivity.class);
		startActivity(goToTimeRecipes);											
	}		
	
}
