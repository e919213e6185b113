/*
 * Serves as the kitchen style sub-menu reached from the recipe hub. onCreate shows the layout and
 * loads the menu banner image into its ImageView through ImageManager. Each of the five handlers
 * (Dutch, Mediterranean, Eastern, Caribbean, children) opens HoogvlietRecipesListActivity with a
 * cuisine-specific header subtitle and a matching MENU_COND_CUISINE constant under
 * "recipes_condition". Every handler passes the same recipes_new_info string as its info text.
 */
package nl.belbetra.hoogvliet.app.Recipes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import nl.belbetra.hoogvliet.app.HoogvlietBaseSensorActivity;
import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.utils.ImageManager;

public class HoogvlietRecipesKitchenStyleActivity extends HoogvlietBaseSensorActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.recipes_kitchen_style);
		ImageView ivBanner = (ImageView)findViewById(R.id.menu_banner);
		// The banner view must exist in recipes_kitchen_style before it is handed to ImageManager,
		// so the content view is set first.
		ImageManager.loadMenuBannerImage(ivBanner);
	}
	
	/**
	 * The list screen reads these three extras by key. A new cuisine needs its own subtitle string
	 * and its own MENU_COND_CUISINE constant, passed under the same keys.
	 */
	public void onClickHollandRecipes(View view) {
		Intent goToHollandRecipes = new Intent(this,HoogvlietRecipesListActivity.class);
		goToHollandRecipes.putExtra("header_subtitle", getString(R.string.recipes_kitchen_button_name_holland));
		goToHollandRecipes.putExtra("info_text", getString(R.string.recipes_new_info));
		goToHollandRecipes.putExtra("recipes_condition", HoogvlietRecipesListActivity.MENU_COND_CUISINE_HOLLAND);
		startActivity(goToHollandRecipes);								
	}
	
	public void onClickMediterraneanRecipes(View view) {
		Intent goToMediterraneanRecipes = new Intent(this,HoogvlietRecipesListActivity.class);
		goToMediterraneanRecipes.putExtra("header_subtitle", getString(R.string.recipes_kitchen_button_name_mediterranean));
		goToMediterraneanRecipes.putExtra("info_text", getString(R.string.recipes_new_info));
		goToMediterraneanRecipes.putExtra("recipes_condition", HoogvlietRecipesListActivity.MENU_COND_CUISINE_MEDITERRANEAN);
		startActivity(goToMediterraneanRecipes);										
	}		
	
	public void onClickEasternRecipes(View view) {
		Intent goToEasternRecipes = new Intent(this,HoogvlietRecipesListActivity.class);
		goToEasternRecipes.putExtra("header_subtitle", getString(R.string.recipes_kitchen_button_name_eastern));
		goToEasternRecipes.putExtra("info_text", getString(R.string.recipes_new_info));
		goToEasternRecipes.putExtra("recipes_condition", HoogvlietRecipesListActivity.MENU_COND_CUISINE_EASTERN);
		startActivity(goToEasternRecipes);											
	}	
	
	public void onClickCaribbeanRecipes(View view) {
		Intent goToCaribbeanRecipes = new Intent(this,HoogvlietRecipesListActivity.class);
		goToCaribbeanRecipes.putExtra("header_subtitle", getString(R.string.recipes_kitchen_button_name_caribbean));
		goToCaribbeanRecipes.putExtra("info_text", getString(R.string.recipes_new_info));
		goToCaribbeanRecipes.putExtra("recipes_condition", HoogvlietRecipesListActivity.MENU_COND_CUISINE_CARIBBEAN);
		startActivity(goToCaribbeanRecipes);												
	}
	
	/**
	 * Children's recipes are filtered through a cuisine condition like the regional styles rather
	 * than through a separate category.
	 */
	public void onClickChildrenRecipes(View view) {
		Intent goToChildrenRecipes = new Intent(this,HoogvlietRecipesListActivity.class);
		goToChildrenRecipes.putExtra("header_subtitle", getString(R.string.recipes_kitchen_button_name_children));
		goToChildrenRecipes.putExtra("info_text", getString(R.string.recipes_new_info));
		goToChildrenRecipes.putExtra("recipes_condition", HoogvlietRecipesListActivity.MENU_COND_CUISINE_CHILDREN);
		startActivity(goToChildrenRecipes);													
	}
	
}
