/*
 * Checks that following the launcher from a fresh sandbox ends on HoogvlietHomeActivity and that
 * all five home cells are in its view tree; a null from findViewById fails the test.
 */
package nl.belbetra.hoogvliet.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensHomeWithItsFiveCells() throws Exception {
		Activity home = Start.launchToHome();
		assertEquals(HoogvlietHomeActivity.class, home.getClass());
		for (int id : new int[] { R.id.cell_discounts, R.id.cell_recipes, R.id.cell_grocery_list,
				R.id.cell_products, R.id.cell_information }) {
			assertNotNull(home.findViewById(id));
		}
	}
}
