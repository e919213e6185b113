/*
 * Offers eight preparation-time buttons and opens the recipe list filtered by time. Every handler
 * sends the same condition constant and info text, plus a subtitle label and an integer minute
 * range in the minMinutes and maxMinutes extras. Only the label and the two numbers differ between
 * buttons. Unlike the other recipe menus, this screen loads no banner image.
 */
package nl.belbetra.hoogvliet.app.Recipes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import nl.belbetra.hoogvliet.app.HoogvlietBaseSensorActivity;
import nl.belbetra.hoogvliet.app.R;

public class HoogvlietRecipesTimeActivity extends HoogvlietBaseSensorActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recipes_time);
	}

	public void onClickTimeInterval1(View view) {
		Intent intent = new Intent(this, HoogvlietRecipesListActivity.class);
		intent.putExtra("header_subtitle", getString(R.string.recipes_time_button_name_less_5_min));
		intent.putExtra("info_text", getString(R.string.recipes_new_info));
		// All eight buttons share this condition value, so apart from the label, the minute extras
		// are the only thing that separates their results.
		intent.putExtra("recipes_condition", HoogvlietRecipesListActivity.MENU_COND_PREPARATION_TIME);
		// This button's range is 0 to 5 minutes. Neighbouring buttons share their endpoints, so 5
		// is both this maximum and the next minimum. Where a recipe of exactly 5 minutes lands
		// depends on how the list screen compares these bounds.
		intent.putExtra("minMinutes", 0);
		intent.putExtra("maxMinutes", 5);
		startActivity(intent);
	}

	public void onClickTimeInterval2(View view) {
		Intent intent = new Intent(this, HoogvlietRecipesListActivity.class);
		intent.putExtra("header_subtitle", getString(R.string.recipes_time_button_name_5_to_10_min));
		intent.putExtra("info_text", getString(R.string.recipes_new_info));
		intent.putExtra("recipes_condition", HoogvlietRecipesListActivity.MENU_COND_PREPARATION_TIME);
		intent.putExtra("minMinutes", 5);
		intent.putExtra("maxMinutes", 10);
		startActivity(intent);
	}
	
	public void onClickTimeInterval3(View view) {
		Intent intent = new Intent(this, HoogvlietRecipesListActivity.class);
		intent.putExtra("header_subtitle", getString(R.string.recipes_time_button_name_10_to_15_min));
		intent.putExtra("info_text", getString(R.string.recipes_new_info));
		intent.putExtra("recipes_condition", HoogvlietRecipesListActivity.MENU_COND_PREPARATION_TIME);
		intent.putExtra("minMinutes", 10);
		intent.putExtra("maxMinutes", 15);
		startActivity(intent);
	}
	
	public void onClickTimeInterval4(View view) {
		Intent intent = new Intent(this, HoogvlietRecipesListActivity.class);
		intent.putExtra("header_subtitle", getString(R.string.recipes_time_button_name_15_to_30_min));
		intent.putExtra("info_text", getString(R.string.recipes_new_info));
		intent.putExtra("recipes_condition", HoogvlietRecipesListActivity.MENU_COND_PREPARATION_TIME);
		intent.putExtra("minMinutes", 15);
		intent.putExtra("maxMinutes", 30);
		startActivity(intent);
	}

	public void onClickTimeInterval5(View view) {
		Intent intent = new Intent(this, HoogvlietRecipesListActivity.class);
		intent.putExtra("header_subtitle", getString(R.string.recipes_time_button_name_30_to_45_min));
		intent.putExtra("info_text", getString(R.string.recipes_new_info));
		intent.putExtra("recipes_condition", HoogvlietRecipesListActivity.MENU_COND_PREPARATION_TIME);
		intent.putExtra("minMinutes", 30);
		intent.putExtra("maxMinutes", 45);
		startActivity(intent);
	}
	
	public void onClickTimeInterval6(View view) {
		Intent intent = new Intent(this, HoogvlietRecipesListActivity.class);
		intent.putExtra("header_subtitle", getString(R.string.recipes_time_button_name_45_min_to_1_hour));
		intent.putExtra("info_text", getString(R.string.recipes_new_info));
		intent.putExtra("recipes_condition", HoogvlietRecipesListActivity.MENU_COND_PREPARATION_TIME);
		// The 45-minute to one-hour button ends at 60, which is also where the next button starts.
		intent.putExtra("minMinutes", 45);
		intent.putExtra("maxMinutes", 60);
		startActivity(intent);
	}
	
	public void onClickTimeInterval7(View view) {
		Intent intent = new Intent(this, HoogvlietRecipesListActivity.class);
		intent.putExtra("header_subtitle", getString(R.string.recipes_time_button_name_1_to_2_hours));
		intent.putExtra("info_text", getString(R.string.recipes_new_info));
		intent.putExtra("recipes_condition", HoogvlietRecipesListActivity.MENU_COND_PREPARATION_TIME);
		// Hour labels are converted to minutes here, so one to two hours becomes 60 to 120.
		intent.putExtra("minMinutes", 60);
		intent.putExtra("maxMinutes", 120);
		startActivity(intent);
	}
	
	public void onClickTimeInterval8(View view) {
		Intent intent = new Intent(this, HoogvlietRecipesListActivity.class);
		intent.putExtra("header_subtitle", getString(R.string.recipes_time_button_name_more_2_hours));
		intent.putExtra("info_text", getString(R.string.recipes_new_info));
		intent.putExtra("recipes_condition", HoogvlietRecipesListActivity.MENU_COND_PREPARATION_TIME);
		intent.putExtra("minMinutes", 120);
		// The open-ended last interval sends -1 as maxMinutes instead of a positive bound. It is
		// the only button with a negative value, so any change to the bounds must keep this marker
		// distinct from real minute counts.
		intent.putExtra("maxMinutes", -1);
		startActivity(intent);
	}
}
