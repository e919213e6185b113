/*
 * Shows the main-course recipe menu with a banner image and turns each category button into a
 * launch of the recipe list screen. Each click handler builds an intent carrying a header
 * subtitle, the shared info text and a condition constant taken from the list activity that
 * selects the category. The extra keys are plain strings, so they must match the ones the list
 * screen looks up.
 */
package nl.belbetra.hoogvliet.app.Recipes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import nl.belbetra.hoogvliet.app.HoogvlietBaseSensorActivity;
import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.utils.ImageManager;

public class HoogvlietRecipesMainActivity extends HoogvlietBaseSensorActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recipes_main);
		ImageView ivBanner = (ImageView) findViewById(R.id.menu_banner);
		ImageManager.loadMenuBannerImage(ivBanner);
	}

	public void onClickMeatRecipes(View view) {
		Intent goToMainMeatRecipes = new Intent(this, HoogvlietRecipesListActivity.class);
		// The category name is lowercased and placed after the main-course name, joined by the
		// Dutch word "met" ("with"). For example, names "Main" and "Meat" give "Main met meat".
		String subtitle = String.format("%s met %s", getString(R.string.recipes_button_name_main), getString(R.string.recipes_main_button_name_meat).toLowerCase());
		goToMainMeatRecipes.putExtra("header_subtitle", subtitle);
		goToMainMeatRecipes.putExtra("info_text", getString(R.string.recipes_new_info));		
		goToMainMeatRecipes.putExtra("recipes_condition", HoogvlietRecipesListActivity.MENU_COND_MAIN_MEAT);
		startActivity(goToMainMeatRecipes);
	}

	public void onClickFishRecipes(View view) {
		Intent goToMainFishRecipes = new Intent(this, HoogvlietRecipesListActivity.class);
		String subtitle = String.format("%s met %s", getString(R.string.recipes_button_name_main), getString(R.string.recipes_main_button_name_fish).toLowerCase());
		goToMainFishRecipes.putExtra("header_subtitle", subtitle);
		goToMainFishRecipes.putExtra("info_text", getString(R.string.recipes_new_info));		
		goToMainFishRecipes.putExtra("recipes_condition", HoogvlietRecipesListActivity.MENU_COND_MAIN_FISH);
		startActivity(goToMainFishRecipes);
	}
	
	public void onClickVegetarianRecipes(View view) {
		Intent goToMainVegetarianRecipes = new Intent(this, HoogvlietRecipesListActivity.class);
		// Here the order differs: the vegetarian name comes first and the lowercased main-course
		// name follows after a single space. For example, "Veg" and "Main" give "Veg main".
		String subtitle = String.format("%s %s", getString(R.string.recipes_button_name_vegetarian), getString(R.string.recipes_button_name_main).toLowerCase());
		goToMainVegetarianRecipes.putExtra("header_subtitle", subtitle);
		goToMainVegetarianRecipes.putExtra("info_text", getString(R.string.recipes_new_info));		
		goToMainVegetarianRecipes.putExtra("recipes_condition", HoogvlietRecipesListActivity.MENU_COND_MAIN_VEGETARIAN);
		startActivity(goToMainVegetarianRecipes);
	}
}
