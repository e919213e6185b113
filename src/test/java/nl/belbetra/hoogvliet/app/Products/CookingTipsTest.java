/*
 * Robolectric tests of the cooking tips list, opened from the products menu. With the stub server,
 * five tips are downloaded and a tap opens one. With the server unreachable, the tips stored in
 * the cookingTips file show, and once that file is gone an alert shows the no-tips message.
 * openTips() waits for whichever of the list or the alert appears first.
 */
package nl.belbetra.hoogvliet.app.Products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.app.Start;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CookingTipsTest {

	/** Opens the cooking tips from the products menu and waits until they are shown or told missing. */
	private static ListActivity openTips(Activity products) throws Exception {
		ListActivity tips = (ListActivity) ProductsMenuTest.follow(products, ProductsMenuTest.cell(products, R.string.products_cookingtips_header_title));
		// Polls for up to 200 rounds of 50 ms, about ten seconds, idling the main looper each
		// round so background results reach the screen. It stops as soon as any alert dialog
		// exists, so a dialog left from earlier would end the wait at once.
		for (int i = 0; i < 200 && tips.getListAdapter() == null && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		return tips;
	}

	@Test
	public void tipsDownloadFromTheServerAndATapShowsTheTip() throws Exception {
		ListActivity tips = openTips(ProductsMenuTest.openProducts());
		Start.screenshot(tips, "cooking_tips");
		assertEquals(5, tips.getListAdapter().getCount());
		// Items are the tip titles as strings, and the tip screen opened by the tap shows that
		// title in its text view.
		String title = (String) tips.getListAdapter().getItem(0);
		shadowOf(tips.getListView()).performItemClick(0);
		Activity tip = ProductsMenuTest.build(shadowOf(tips).getNextStartedActivity());
		Start.screenshot(tip, "cooking_tip");
		Start.printTexts(tip.getWindow().getDecorView());
		assertEquals(title, ((TextView) tip.findViewById(R.id.info_view_text)).getText().toString());
	}

	@Test
	public void withoutTheServerTheStoredTipsOrTheNoTipsMessageShow() throws Exception {
		Activity products = ProductsMenuTest.openProducts();
		String server = System.getProperty("hoogvliet.server");
		// Port 1 has nothing listening, so the download fails and the screen falls back to what is
		// on disk. The old value is put back in finally.
		System.setProperty("hoogvliet.server", "http://127.0.0.1:1/%s/");
		try {
			try (FileOutputStream file = products.openFileOutput("cookingTips", Activity.MODE_PRIVATE)) {
				// One stored tip, as a JSON array of objects with a title and a text.
				file.write("[{\"title\":\"Eieren koken\",\n\"text\":\"Acht minuten voor een hard ei.\"}]".getBytes());
			}
			ListActivity tips = openTips(products);
			assertEquals(1, tips.getListAdapter().getCount());
			assertEquals("Eieren koken", tips.getListAdapter().getItem(0));

			products.deleteFile("cookingTips");
			tips = openTips(products);
			// With neither the server nor the file there is no adapter at all, only the alert.
			assertNull(tips.getListAdapter());
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(products.getString(R.string.products_no_cooking_tips_msg), shadowOf(dialog).getMessage().toString());
		} finally {
			System.setProperty("hoogvliet.server", server);
		}
	}
}
