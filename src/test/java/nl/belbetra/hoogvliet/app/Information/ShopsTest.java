/*
 * Robolectric tests of the shop finder, reached from the about-the-company screen once the stub
 * server has served its shops. Each test starts from selection() and then takes one path: the full
 * list, the shops nearest a simulated GPS fix through nearestTo(), the shops nearest a typed
 * postcode, the details screen with its map, stepping, call and route, or the fall back to stored
 * shops when the server is down. names(), header() and text() read back what the screens show.
 * setAllShops() resets the static shop list that all these screens share.
 */
package nl.belbetra.hoogvliet.app.Information;

import static nl.belbetra.hoogvliet.app.Information.InformationTest.click;
import static nl.belbetra.hoogvliet.app.Information.InformationTest.next;
import static nl.belbetra.hoogvliet.app.Information.InformationTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.app.Start;
import nl.belbetra.hoogvliet.utils.GoogleMapsUtils;
import nl.belbetra.hoogvliet.utils.HVShopManager;
import nl.belbetra.hoogvliet.view.cells.SelectionCellView;
import nl.belbetra.model.Shop;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopsTest {

	@Test
	public void allShopsListFromTheServer() throws Exception {
		Activity selection = selection();
		click(selection, R.string.all_shops);
		Activity list = next(selection);
		Start.screenshot(list, "shop_list");
		assertEquals("Alle winkels", header(list));
		// Unlike the nearest lists below, this list is not sorted by distance from anything; the
		// expected order is the order the adapter holds.
		assertEquals(Arrays.asList("Leiden Centrum", "Den Haag Stationsweg", "Gouda Kerkstraat", "Alphen aan den Rijn", "Rotterdam Oost"), names(list));
	}

	@Test
	public void aLocationFixListsTheNearestShopsByDistance() throws Exception {
		// nearestTo taps the nearest-shops cell, feeds this fix and only then builds the list, so
		// the distances below are measured from it.
		Activity list = nearestTo(selection(), 52.08, 4.31);
		assertEquals("De tien dichtstbijzijnde", ((TextView) list.findViewById(R.id.header_subtitle)).getText().toString());
		assertEquals(Arrays.asList("Den Haag Stationsweg", "Leiden Centrum", "Rotterdam Oost", "Alphen aan den Rijn", "Gouda Kerkstraat"), names(list));
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		// Distances show as whole kilometres followed by " km". Rows are read here as laid-out
		// children, so only rows that have been drawn can be checked this way.
		assertEquals("1 km", ((TextView) rows.getChildAt(0).findViewById(R.id.distance)).getText().toString());
		assertEquals("15 km", ((TextView) rows.getChildAt(1).findViewById(R.id.distance)).getText().toString());
	}

	@Test
	public void aPostcodeListsTheShopsNearestToItsArea() throws Exception {
		Activity selection = selection();
		click(selection, R.string.search_by_zip_code);
		Activity input = next(selection);
		Start.screenshot(input, "zipcode_input");
		// While the postcode field is still empty, OK must start nothing; only after text is
		// entered does it open the list.
		input.findViewById(R.id.header_ok_button).performClick();
		assertNull(shadowOf(input).getNextStartedActivity());
		((EditText) input.findViewById(R.id.zipcode_input)).setText("1012");
		input.findViewById(R.id.header_ok_button).performClick();
		Activity list = next(input);
		assertEquals("Dichtst bij postcode 1012", ((TextView) list.findViewById(R.id.header_subtitle)).getText().toString());
		// Only the first two shops are checked, and the subtitle repeats the postcode as typed.
		assertEquals(Arrays.asList("Alphen aan den Rijn", "Leiden Centrum"), names(list).subList(0, 2));
		assertEquals("31 km", ((TextView) ((ListView) list.findViewById(android.R.id.list)).getChildAt(0).findViewById(R.id.distance)).getText().toString());
	}

	@Test
	public void shopDetailsShowTheShopOnItsMapStepAndStartRouteAndDial() throws Exception {
		Activity list = nearestTo(selection(), 52.16, 4.49);
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Activity details = next(list);
		Start.screenshot(details, "shop_details");
		assertEquals("Leiden", header(details));
		assertEquals("Marktplein 12", text(details, R.id.information_shop_details_name));
		// startsWith is used because the contacts text goes on past the fax line; note the two
		// spaces between postcode and city.
		assertTrue(text(details, R.id.information_shop_details_contacts).startsWith("Leiden Centrum\nMarktplein 12\n2311 AB  Leiden\nTelefoon: 071-5120000\nFax: 071-5120001"));
		assertEquals("Extra services\nLotto\nStaatsloterij\nPostNL", text(details, R.id.information_shop_details_services));
		// Seven lines, one per weekday, and the last day is closed.
		assertEquals("08:00 -  20:00\n08:00 -  20:00\n08:00 -  20:00\n08:00 -  21:00\n08:00 -  21:00\n08:00 -  20:00\nGesloten",
				text(details, R.id.information_shop_details_working_time));
		MapView map = (MapView) ((ViewGroup) details.findViewById(R.id.information_shop_details_map)).getChildAt(0);
		// The first overlay holds the shop markers, and its first item is the shop on screen.
		GeoPoint marker = ((GoogleMapsUtils.ShopLocationMarkersList) map.getOverlays().get(0)).getItem(0).getPoint();
		// E6 values are degrees times a million, so a latitude of 52.1601 reads 52160100; the map
		// must be centred exactly on that marker.
		assertEquals(52160100, marker.getLatitudeE6());
		assertEquals(marker, map.getMapCenter());

		// The down button steps to the next shop of the list the details came from, here the
		// second nearest to the fix. The overlay count stays at one, so stepping swaps the marker
		// and does not add another.
		details.findViewById(R.id.header_down_button).performClick();
		assertEquals("Alphen aan den Rijn", header(details));
		assertEquals(1, map.getOverlays().size());
		details.findViewById(R.id.information_shop_details_call_cell).performClick();
		// Under Robolectric a tap only queues its intent, so the call and route intents are read
		// back in the order they were started.
		assertEquals("tel:0172-440000", shadowOf(details).getNextStartedActivity().getDataString());
		details.findViewById(R.id.information_shop_details_route_cell).performClick();
		// saddr is the fix given to nearestTo, printed with six decimals; daddr holds the
		// coordinates of the shop stepped to.
		assertEquals("http://maps.google.com/maps?saddr=52.160000,4.490000&daddr=52.129000,4.657000",
				shadowOf(details).getNextStartedActivity().getDataString());
	}

	@Test
	public void aRouteAskedTwiceWithoutALocationWaitsForOneFix() throws Exception {
		Activity selection = selection();
		click(selection, R.string.all_shops);
		Activity list = next(selection);
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Activity details = next(list);
		// Clearing the current location makes the route tap wait for a fix, where otherwise it
		// would use the one left over from setup.
		HVShopManager.setCurrentLocation(null);
		details.findViewById(R.id.information_shop_details_route_cell).performClick();
		details.findViewById(R.id.information_shop_details_route_cell).performClick();
		LocationManager locations = (LocationManager) details.getSystemService(Context.LOCATION_SERVICE);
		// Two taps while waiting must register just one location listener.
		assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
		shadowOf(locations).simulateLocation(fix(52.16, 4.49));
		// Idling the main looper delivers the simulated fix. The pending route then starts with
		// that fix as saddr and the first listed shop as daddr.
		ShadowLooper.idleMainLooper();
		assertEquals("http://maps.google.com/maps?saddr=52.160000,4.490000&daddr=52.160100,4.497000",
				shadowOf(details).getNextStartedActivity().getDataString());
	}

	@Test
	public void postcodesArePaddedToTheirAreaAndOneOutsideEveryAreaKeepsTheLastDistances() throws Exception {
		// Called only so that the stub server is up and the shops are loaded before they are
		// looked up by postcode.
		selection();
		Context context = RuntimeEnvironment.getApplication();
		// Two-digit postcodes are padded to an area, so 23 and 30 each find their own nearest
		// shop.
		assertEquals("Leiden", HVShopManager.getShopsByZipCode("23", context).get(0).city);
		assertEquals("Rotterdam", HVShopManager.getShopsByZipCode("30", context).get(0).city);
		// 0999 falls in no area and gets the same first shop as the call just before it, so these
		// three calls must stay in this order.
		assertEquals("Rotterdam", HVShopManager.getShopsByZipCode("0999", context).get(0).city);
	}

	@Test
	public void withoutTheServerTheShopsCachedOnAnEarlierDayShow() throws Exception {
		Start.startStubServer();
		// The static list is emptied before initShops so that it loads again with the stub server
		// up. It is then emptied once more, so the five shops counted below can't come from the
		// field itself.
		setAllShops(null);
		HVShopManager.initShops();
		setAllShops(null);
		Context context = RuntimeEnvironment.getApplication();
		// Marks the stored shops as updated on an earlier day, which is the case this test covers.
		context.openFileOutput("shops-update", Context.MODE_PRIVATE).write("2000-01-01".getBytes());
		String server = System.getProperty("hoogvliet.server");
		// Points the server at a port with nothing listening, so every download fails. The old
		// value is put back in finally for the tests that follow.
		System.setProperty("hoogvliet.server", "http://127.0.0.1:" + InformationTest.deadPort() + "/%s/");
		try {
			Activity selection = selection();
			// The all-shops cell stays enabled and all five shops are present, even though no
			// download can succeed.
			assertTrue(((SelectionCellView) selection.findViewById(R.id.all_shops)).getEnabled());
			assertEquals(5, HVShopManager.getAllShops().size());
		} finally {
			System.setProperty("hoogvliet.server", server);
		}
	}

	/**
	 * Sets the private static allShops field through reflection; passing null empties it.
	 */
	private static void setAllShops(ArrayList<Shop> shops) throws Exception {
		Field field = HVShopManager.class.getDeclaredField("allShops");
		field.setAccessible(true);
		field.set(null, shops);
	}

	/** The shop selection as the about-the-company screen opens it, once it has its shops. */
	private static Activity selection() throws Exception {
		Start.startStubServer();
		Activity company = Robolectric.buildActivity(HVInformationHoogvlietActivity.class).setup().get();
		click(company, R.string.hoogvliet_shops);
		final Activity selection = next(company);
		// The selection screen loads its shops in the background. waitFor polls until the loading
		// indicator is gone, which marks that the shops are there.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return selection.findViewById(R.id.loading_indicator).getVisibility() == View.GONE;
			}
		});
		Start.screenshot(selection, "shop_selection");
		return selection;
	}

	private static Activity nearestTo(Activity selection, double latitude, double longitude) throws Exception {
		click(selection, R.string.nearest_shops);
		// The fix is simulated after the tap, so the screen is already listening. Idling the main
		// looper delivers it and lets the list activity start before next() reads it.
		shadowOf((LocationManager) selection.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(latitude, longitude));
		ShadowLooper.idleMainLooper();
		return next(selection);
	}

	private static Location fix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		return fix;
	}

	private static List<String> names(Activity list) {
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		List<String> names = new ArrayList<String>();
		// Reads the adapter, not the child views, so every shop counts, including rows that are
		// not laid out on screen.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			names.add(((Shop) rows.getAdapter().getItem(i)).nameForDisplay);
		}
		return names;
	}

	private static String header(Activity activity) {
		return ((TextView) activity.findViewById(R.id.header_title)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		View view = activity.findViewById(id);
		// Some detail ids are plain TextViews; others are containers whose info_view_text child
		// holds the text.
		return ((TextView) (view instanceof TextView ? view : view.findViewById(R.id.info_view_text))).getText().toString();
	}
}
