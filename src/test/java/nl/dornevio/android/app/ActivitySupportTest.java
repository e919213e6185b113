/*
 * Checks two cases where ActivitySupport on a plain Activity declines. With no options menu set,
 * onCreateOptionsMenu returns false, so no menu shows. With the share menu set and autobinding on,
 * selecting an item that has no resource id is left unhandled.
 */
package nl.dornevio.android.app;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import nl.belbetra.hoogvliet.app.R;

@RunWith(RobolectricTestRunner.class)
public class ActivitySupportTest {

	@Test
	public void withoutOptionsMenuNoMenuIsShown() {
		ActivitySupport support = new ActivitySupport(Robolectric.buildActivity(Activity.class).setup().get());
		assertFalse(support.onCreateOptionsMenu(new RoboMenu()));
	}

	@Test
	public void itemWithoutResourceIdIsLeftUnhandled() {
		ActivitySupport support = new ActivitySupport(Robolectric.buildActivity(Activity.class).setup().get());
		support.setOptionsMenu(R.menu.menu_share);
		support.setAutobindOptionsMenu(true);
		// RoboMenuItem(0) has item id 0, which is never a generated resource id, so no entry of
		// the share menu can match it.
		assertFalse(support.onOptionsItemSelected(new RoboMenuItem(0)));
	}
}
