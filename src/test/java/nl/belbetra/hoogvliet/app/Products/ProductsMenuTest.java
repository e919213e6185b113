/*
 * Robolectric navigation helpers shared by the products tests, plus one test that the products
 * menu starts the right screen from each of its cells. follow() taps a view and builds whatever
 * activity that tap started, and openProducts() uses it to go from home into the products menu.
 * cell() finds a menu cell by its visible text.
 */
package nl.belbetra.hoogvliet.app.Products;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import nl.belbetra.hoogvliet.app.GroceryList.HoogvlietGroceryList;
import nl.belbetra.hoogvliet.app.Information.HVInformationAppActivity;
import nl.belbetra.hoogvliet.app.Information.HVInformationHoogvlietActivity;
import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.app.Start;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductsMenuTest {

	/** Clicks the view and builds the activity it starts. */
	static Activity follow(Activity from, View view) throws Exception {
		view.performClick();
		// Robolectric records started intents instead of running them, so the next one is taken
		// from the queue and built through its full lifecycle.
		return build(shadowOf(from).getNextStartedActivity());
	}

	static Activity build(Intent next) throws Exception {
		// The class comes from the intent's component name, so only explicit intents can be built
		// this way.
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
	}

	/** The selection cell showing the text. */
	static View cell(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			// The label TextView sits two levels below the cell, so its grandparent is the view
			// that takes the tap.
			return (View) root.getParent().getParent();
		}
		// Searches depth-first in child order, and the first matching text wins, so duplicate
		// labels resolve to the earliest one in the tree.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = cell(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static Activity openProducts() throws Exception {
		Activity home = Start.launchToHome();
		return follow(home, home.findViewById(R.id.cell_products));
	}

	static View cell(Activity activity, int text) {
		return cell(activity.getWindow().getDecorView(), activity.getString(text));
	}

	private static Class<?> started(Activity activity, int text) throws Exception {
		cell(activity, text).performClick();
		// Only the class is compared; the started intent is not built.
		return Class.forName(shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void productsMenuOpensEachScreen() throws Exception {
		Activity products = openProducts();
		Start.settle(products, 3000);
		Start.screenshot(products, "products");
		assertEquals(HoogvlietCookingTipsListActivity.class, started(products, R.string.products_cookingtips_header_title));
		assertEquals(HoogvlietWineMapActivity.class, started(products, R.string.wine_map_header_title));
		assertEquals(HVInformationHoogvlietActivity.class, started(products, R.string.about_hoogvliet));
		assertEquals(HVInformationAppActivity.class, started(products, R.string.about_this_app));
		assertEquals(CaptureActivity.class, started(products, R.string.barcode_scanner_header_title));
		// After the scanner one more started intent is left in the queue, naming the grocery list,
		// and it is checked too.
		assertEquals(HoogvlietGroceryList.class.getName(), shadowOf(products).getNextStartedActivity().getComponent().getClassName());
	}
}
