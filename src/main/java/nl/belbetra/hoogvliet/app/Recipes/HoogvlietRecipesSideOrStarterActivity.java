/*
 * Shows the side-dish and starter menu under a banner and opens the recipe list for the chosen
 * kind. Each handler sends the button's own label as the header subtitle, the shared info text,
 * and a condition constant that picks side dishes or starters.
 */
package nl.belbetra.hoogvliet.app.Recipes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import nl.belbetra.hoogvliet.app.HoogvlietBaseSensorActivity;
import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.utils.ImageManager;

public class HoogvlietRecipesSideOrStarterActivity extends HoogvlietBaseSensorActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recipes_side_or_starter);
		ImageView ivBanner = (ImageView) findViewById(R.id.menu_banner);
		ImageManager.loadMenuBannerImage(ivBanner);
	}

	public void onClickGarnishRecipes(View view) {
		Intent goToSideRecipes = new Intent(this, HoogvlietRecipesListActivity.class);
		goToSideRecipes.putExtra("header_subtitle", getString(R.string.recipes_side_button_name_garnish));
		goToSideRecipes.putExtra("info_text", getString(R.string.recipes_new_info));
		// Garnish maps to the side condition. The snack button below maps to the starter
		// condition, not to a separate snack one.
		goToSideRecipes.putExtra("recipes_condition", HoogvlietRecipesListActivity.MENU_COND_SIDE);
		startActivity(goToSideRecipes);
	}
	
	public void onClickSnackRecipes(View view) {
		Intent goToStarterRecipes = new Intent(this, HoogvlietRecipesListActivity.class);
		goToStarterRecipes.putExtra("header_subtitle", getString(R.string.recipes_side_button_name_snack));
		goToStarterRecipes.putExtra("info_text", getString(R.string.recipes_new_info));
		goToStarterRecipes.putExtra("recipes_condition", HoogvlietRecipesListActivity.MENU_COND_STARTER);
		startActivity(goToStarterRecipes);
	}

}
