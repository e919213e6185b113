/*
 * Robolectric tests of the barcode flow: the grocery list starts the scanner, a code typed into
 * the scanner's edit field leads to the scanned products screen, and its products reach the
 * grocery list. Each step builds the next activity from the intent the previous one started. The
 * static HVBarcodeScanProductsContainer carries the products between screens, so the tests reset
 * it before use.
 */
package nl.belbetra.hoogvliet.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.google.zxing.CaptureActivity;

import nl.belbetra.hoogvliet.app.GroceryList.HoogvlietGroceryList;
import nl.belbetra.hoogvliet.app.barcode.HVBarcodeScanProductsActivity;
import nl.belbetra.hoogvliet.app.barcode.HVBarcodeScanProductsContainer;
import nl.belbetra.hoogvliet.app.barcode.HVBarcodeScanProductsDetailsActivity;
import nl.belbetra.hoogvliet.app.barcode.Product;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeScanTest {

	@Test
	public void scannedProductsAreCountedAndAddedToTheList() throws Exception {
		ActivityController<HoogvlietGroceryList> list = GroceryListTest.openList(Start.launchToHome());
		list.get().findViewById(R.id.grocery_scan_button).performClick();
		// The scanner is built from the intent the list started, so it receives the same extras
		// the app would pass.
		ActivityController<CaptureActivity> capture = Robolectric.buildActivity(CaptureActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup();
		ActivityController<HVBarcodeScanProductsActivity> scanned = Robolectric.buildActivity(HVBarcodeScanProductsActivity.class, type(capture, "8712345000011")).setup();
		// The expected rows at the end show only two products, and the code given twice ends up as
		// one row counted as 2 pakken.
		for (String code : new String[] { "8712345000999", "8712345000028", "8712345000028" }) {
			click(scanned.get(), R.string.scan_once_more);
			capture = Robolectric.buildActivity(CaptureActivity.class, shadowOf(scanned.get()).getNextStartedActivity()).setup();
			// while the scanner is on top, a second one is not started
			click(scanned.get(), R.string.scan_once_more);
			// The null proves the second tap started nothing.
			assertNull(shadowOf(scanned.get()).getNextStartedActivity());
			if (type(capture, code) == null) {
				assertEquals("Deze streepjescode is niet gevonden", GroceryListTest.texts(ShadowToast.getLatestToast().getView()));
				// A scanner that found nothing does not finish, so it is paused by hand before the
				// next one is built.
				capture.pause();
			}
			// Pause and resume the scanned screen, as when coming back from the scanner, before
			// the next round.
			scanned.pause().resume();
		}
		assertEquals(Arrays.asList("Halfvolle melk 1 liter 1 stuk", "Penne 500 gram 2 pakken"), rows(scanned.get()));
		Start.screenshot(scanned.get(), "barcode_scanned");

		scanned.get().findViewById(R.id.add_to_list_button).performClick();
		// The list is paused and resumed, then expected to show the added products under the
		// Overig header.
		list.pause().resume();
		assertEquals(Arrays.asList("Overig", "Halfvolle melk 1 liter 1 stuk", "Penne 500 gram 2 pakken"), GroceryListTest.rows(list.get()));
	}

	@Test
	public void scannedProductDetailsChangeTheProductAndCancelDropsTheList() throws Exception {
		Start.startStubServer();
		// The container is static and may still hold products from another test.
		HVBarcodeScanProductsContainer.resetList();
		ActivityController<CaptureActivity> capture = Robolectric.buildActivity(CaptureActivity.class).setup();
		ActivityController<HVBarcodeScanProductsActivity> scanned = Robolectric.buildActivity(HVBarcodeScanProductsActivity.class, type(capture, "8712345000035")).setup();
		ListView products = (ListView) scanned.get().findViewById(R.id.scan_products_list);
		// Clicking row 0 opens its details screen through the next started intent.
		products.performItemClick(products.getChildAt(0), 0, 0);
		Activity details = Robolectric.buildActivity(HVBarcodeScanProductsDetailsActivity.class, shadowOf(scanned.get()).getNextStartedActivity()).setup().get();
		((EditText) details.findViewById(R.id.grocery_ingredient_name)).setText("Kokosmelk");
		GroceryListTest.choose(details, R.string.change_quantity, "3 blikken");
		details.findViewById(R.id.header_ok_button).performClick();
		scanned.pause().resume();
		assertEquals(Arrays.asList("Kokosmelk 3 blikken"), rows(scanned.get()));

		// Cancel empties the container, so nothing from this scan is left.
		scanned.get().onClickCancel(null);
		assertEquals(0, HVBarcodeScanProductsContainer.size());
	}

	@Test
	public void productsCountPerIdAndGoToTheListOfTheChosenType() throws Exception {
		HVBarcodeScanProductsContainer.resetList();
		// The chosen type decides which grocery list id the container reports: 7 is expected for
		// STANDARD, and after resetList the id falls back to 1.
		HVBarcodeScanProductsContainer.setGroceryListType("STANDARD");
		// org.json accepts single-quoted strings, so the JSON needs no escaping.
		String json = "{'id':'202','formulaCode':'HOOGVLIET','unit':'PACK','description':'Penne','barCode':'8712345000028'}";
		// Two products with id 202 count as one with amount 2, shown as "2 pakken", and id 203
		// with unit DOZIJN shows as "1 dozijn".
		HVBarcodeScanProductsContainer.add(new Product(new JSONObject(json)));
		HVBarcodeScanProductsContainer.add(new Product(new JSONObject(json)));
		HVBarcodeScanProductsContainer.add(new Product(new JSONObject(json.replace("202", "203").replace("PACK", "DOZIJN"))));
		assertEquals(7L, HVBarcodeScanProductsContainer.getGroceryListId());
		List<String> amounts = new ArrayList<String>();
		for (Product product : HVBarcodeScanProductsContainer.list()) {
			amounts.add(product.amount());
		}
		assertEquals(Arrays.asList("2 pakken", "1 dozijn"), amounts);
		HVBarcodeScanProductsContainer.resetList();
		assertEquals(1L, HVBarcodeScanProductsContainer.getGroceryListId());
	}

	/** Enters a code on the scanner; returns what it hands on to, after the scanner has left, or null. */
	static Intent type(ActivityController<CaptureActivity> capture, String code) {
		((EditText) capture.get().findViewById(R.id.edit_text)).setText(code);
		click(capture.get(), R.string.button_ok);
		if (capture.get().isFinishing()) {
			// A finishing scanner is taken through pause, stop and destroy, so its lifecycle has
			// ended before the next intent is read.
			capture.pause().stop().destroy();
		}
		// Null when the scanner started nothing, as when the code is not found.
		return shadowOf(capture.get()).getNextStartedActivity();
	}

	static void click(Activity activity, int text) {
		ArrayList<View> views = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(views, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
		// Clicks the first view that shows the string, and throws IndexOutOfBoundsException when
		// none does.
		views.get(0).performClick();
	}

	static List<String> rows(Activity scanned) {
		// Runs the work posted to the main looper, so the adapter is up to date before its rows
		// are read.
		ShadowLooper.idleMainLooper();
		ListView products = (ListView) scanned.findViewById(R.id.scan_products_list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < products.getAdapter().getCount(); i++) {
			// Each row is built fresh, with no convertView, and reduced to its texts.
			rows.add(GroceryListTest.texts(products.getAdapter().getView(i, null, products)));
		}
		return rows;
	}
}
