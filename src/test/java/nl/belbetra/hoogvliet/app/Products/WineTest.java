/*
 * Drives the wine screens: it opens the wine map from the products menu, taps one wine, and checks
 * three things the wine leads to. These are its details, the recipe list it starts and the grocery
 * item it adds. It then checks WineUtils' code-to-colour tables directly. The first test borrows
 * ProductsMenuTest's helpers to open the menu, find a cell by its title and build the activity a
 * click started. It reads the result from the grocery list that BelbeTraManager holds.
 */
package nl.belbetra.hoogvliet.app.Products;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Spanned;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.app.Recipes.HoogvlietRecipesListActivity;
import nl.belbetra.hoogvliet.app.Start;
import nl.belbetra.hoogvliet.utils.WineUtils;
import nl.belbetra.model.GroceryItem;
import nl.belbetra.service.BelbeTraManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WineTest {

	@Test
	public void wineMapShowsEightWinesWhoseDetailsOpenRecipesAndAddTheWine() throws Exception {
		Activity products = ProductsMenuTest.openProducts();
		ListActivity map = (ListActivity) ProductsMenuTest.follow(products, ProductsMenuTest.cell(products, R.string.wine_map_header_title));
		Start.screenshot(map, "wine_map");
		// The adapter holds the eight wines plus three other rows, so 11 in all.
		assertEquals(3 + 8, map.getListView().getAdapter().getCount());
		// Position 2 opens the wine whose code is 2; the assertions below expect it to be a red
		// wine and to send that code on.
		shadowOf(map.getListView()).performItemClick(2);
		Activity wine = ProductsMenuTest.build(shadowOf(map).getNextStartedActivity());
		Start.screenshot(wine, "wine_details");
		assertEquals(wine.getString(R.string.wine_category_name_red), ((TextView) wine.findViewById(R.id.wine_details_category_name)).getText().toString());

		// The recipes cell starts the recipe list with condition 19 and the wine's code as a
		// one-element array, the same pair RecipesTest uses to list recipes for given wines.
		wine.findViewById(R.id.wine_details_show_recipes_cell).performClick();
		Intent recipes = shadowOf(wine).getNextStartedActivity();
		assertEquals(HoogvlietRecipesListActivity.class.getName(), recipes.getComponent().getClassName());
		assertEquals(19, recipes.getIntExtra("recipes_condition", 0));
		assertArrayEquals(new int[] { 2 }, recipes.getIntArrayExtra("wine_codes"));

		// Adding the wine puts it on the generic grocery list with its code as a string and its
		// colour group as the article subcode.
		ProductsMenuTest.cell(wine, R.string.add_to_grocery_list).performClick();
		GroceryItem item = BelbeTraManager.getInstance().getGroceryItemDao().getGenericGroceryList().get(0);
		assertEquals("2", item.wineCode);
		assertEquals("ROOD", item.articleSubcode);
	}

	@Test
	public void wineCodesMapToTheirColourGroups() {
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		// The array index is the wine code: codes 1 to 3 map to ROOD, 4 to 6 to WIT, 7 and 8 to
		// ROSE, and 0 and 9 to null.
		String[] subcodes = { null, "ROOD", "ROOD", "ROOD", "WIT", "WIT", "WIT", "ROSE", "ROSE", null };
		for (int code = 0; code < subcodes.length; code++) {
			assertEquals(subcodes[code], WineUtils.getArticleSubcodeForWineWithCode(code));
			// The small image exists for exactly the codes that have a subcode, so codes 0 and 9
			// get none.
			assertEquals(subcodes[code] == null, WineUtils.getSmallWineCodeImage(code, resources) == null);
		}
		assertNull(WineUtils.getNameForWineWithCode(9, resources));
		Spanned text = (Spanned) WineUtils.getSpannableDescriptionForWineWithCode(4, resources);
		// The first span found in code 4's description covers a space followed by the
		// recommended-menus title.
		Object title = text.getSpans(0, text.length(), Object.class)[0];
		assertEquals(" " + resources.getString(R.string.wine_details_recommended_menues_title),
				text.subSequence(text.getSpanStart(title), text.getSpanEnd(title)).toString());
	}
}
