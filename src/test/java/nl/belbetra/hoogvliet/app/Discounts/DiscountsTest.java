/*
 * Drives the discount screens under Robolectric the way a user reaches them. Each test launches
 * the home screen through Start, taps the discounts cell and builds the list activity from the
 * intent that tap started. Where needed, it then builds the details activity from the list's next
 * started intent. Images load on background threads from StubServer, so every opened screen is
 * followed by settle, which sleeps and advances the main looper in turn. Some tests change DAO
 * rows between these steps, so the screens opened afterwards read the changed data, and native
 * graphics mode gives bitmaps real pixels for the pixel checks.
 */
package nl.belbetra.hoogvliet.app.Discounts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import nl.belbetra.data.DiscountArticleDao;
import nl.belbetra.data.DiscountArticleGroupDao;
import nl.belbetra.hoogvliet.app.GroceryList.HoogvlietGroceryList;
import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.app.Recipes.HoogvlietRecipesListActivity;
import nl.belbetra.hoogvliet.app.Start;
import nl.belbetra.hoogvliet.utils.ImageManager;
import nl.belbetra.model.DiscountArticle;
import nl.belbetra.model.GroceryItem;
import nl.belbetra.service.BelbeTraManager;
import nl.belbetra.service.BelbeTraUpdateManager;
import nl.belbetra.stubserver.StubServer;

/** The weekly discounts as a user reaches them from the home screen, with the stub server's catalogue. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiscountsTest {

	// list positions: Vers header, 4 offers, Houdbaar header, 2 offers, Dranken header, Rode wijn
	private static final int AARDBEIEN = 1, RODE_WIJN = 9;

	/**
	 * Checks the list's section headers, the limit text in the info view, one offer's name, prices
	 * and image, and that the footer opens the don't-want grocery list.
	 */
	@Test
	public void listShowsSectionsOffersPricesAndImagesAndFooterOpensDontWantList() throws Exception {
		HoogvlietDiscountsListActivity list = openList();
		ListView view = list.getListView();
		ArrayList<Object> sections = new ArrayList<Object>();
		// The last adapter item is the footer, so the loop stops one short of the count; section
		// headers are the items that are plain Strings.
		for (int i = 0; i < view.getAdapter().getCount() - 1; i++)
			if (view.getAdapter().getItem(i) instanceof String) sections.add(view.getAdapter().getItem(i));
		assertEquals("[Vers, Houdbaar, Dranken, Non-food]", sections.toString());
		assertTrue(text(list.findViewById(R.id.discount_list_info_view)).contains("Maximaal 4"));

		// getChildAt takes an index among the rows laid out, which equals the list position only
		// while the list sits at its top, as it does right after opening.
		View row = view.getChildAt(AARDBEIEN);
		assertEquals("Hollandse aardbeien", text(row.findViewById(R.id.discount_cell_name)));
		assertEquals("van 2.99 voor ", text(row.findViewById(R.id.discount_cell_old_price)));
		assertEquals("1.50", text(row.findViewById(R.id.discount_cell_new_price)));
		// Position 7 is built straight from the adapter, so the check holds whether or not that
		// row is on screen; by the position layout, 5 is the Houdbaar header and 6 and 7 are its
		// offers.
		assertEquals("van 2.50 voor ", text(view.getAdapter().getView(7, null, view).findViewById(R.id.discount_cell_old_price)));
		// The pixel at (20, 20) of the logo resource is compared with the same pixel of the cell's
		// bitmap; a different value shows the cell holds another image once settle has returned.
		int logo = BitmapFactory.decodeResource(list.getResources(), R.drawable.hv_logo).getPixel(20, 20);
		ImageView image = (ImageView) row.findViewById(R.id.discount_cell_image);
		assertNotEquals(logo, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(20, 20));

		// The footer is the last position; it is passed as both position and id, as a tap on that
		// row would report them.
		int footer = view.getAdapter().getCount() - 1;
		view.performItemClick(view.getChildAt(footer), footer, footer);
		Intent dontWant = shadowOf(list).getNextStartedActivity();
		assertEquals(HoogvlietGroceryList.class.getName(), dontWant.getComponent().getClassName());
		assertEquals("DONTWANT", dontWant.getStringExtra("list_type"));
		assertEquals("Geen aanbiedingen gefilterd", dontWant.getStringExtra("subtitle"));
	}

	/**
	 * Position 1 is the first offer of the list, so the first up step has nothing above it and the
	 * name stays; down moves to the next offer, whose percent shows in the digits view, and the
	 * last up returns to the first, named in the header subtitle.
	 */
	@Test
	public void detailsShowPriceAndDescriptionAndHeaderStepsUpAndDown() throws Exception {
		Activity details = openDetails(AARDBEIEN);
		assertEquals("2 halen", text(details.findViewById(R.id.discounts_price_view_text_part1)));
		assertEquals("1 betalen", text(details.findViewById(R.id.discounts_price_view_text_part2)));
		assertEquals("bakje 400 gram", text(details.findViewById(R.id.discount_details_quantity)));
		assertTrue(((ImageView) details.findViewById(R.id.discounts_details_image)).getDrawable() != null);

		details.findViewById(R.id.header_up_button).performClick();
		assertEquals("Hollandse aardbeien", text(details.findViewById(R.id.discount_details_name)));
		details.findViewById(R.id.header_down_button).performClick();
		assertEquals("Jong belegen kaas", text(details.findViewById(R.id.discount_details_name)));
		assertEquals("25%", text(details.findViewById(R.id.is_digits_with_text_digits_part)));
		details.findViewById(R.id.header_up_button).performClick();
		assertEquals("Hollandse aardbeien", text(details.findViewById(R.id.header_subtitle)));
	}

	/**
	 * Article 404 is the offer one below the strawberries. Its properties are rewritten so that
	 * its details show the special-percent image. A step down to an offer without that image must
	 * then leave the same ImageView with no bitmap.
	 */
	@Test
	public void aGratisOfferAfterAPercentOfferShowsNoPercentLabel() throws Exception {
		HoogvlietDiscountsListActivity list = openList();
		DiscountArticleDao dao = BelbeTraManager.getInstance().getDiscountArticleDao();
		DiscountArticle kaas = dao.findById(404);
		// The row is updated before the details screen is opened, which is the screen the check is
		// about.
		kaas.properties = "{\"theme\":\"ko\",\"section\":\"vers\",\"codes\":\"50p\"}";
		dao.update(kaas);
		Activity details = openDetails(list, AARDBEIEN + 1);
		ImageView percent = (ImageView) details.findViewById(R.id.discounts_details_special_percents);
		assertNotNull(((BitmapDrawable) percent.getDrawable()).getBitmap());
		details.findViewById(R.id.header_down_button).performClick();
		assertEquals("Kipfilet", text(details.findViewById(R.id.discount_details_name)));
		// The same ImageView object is read before and after the step, so a null bitmap means the
		// step cleared it, not that a new view took its place.
		assertNull(((BitmapDrawable) percent.getDrawable()).getBitmap());
	}

	/**
	 * The offer's quantity text, a box of 400 grams, is stored on the generic list as 400.0 with
	 * unit code G.
	 */
	@Test
	public void addToGroceryListPutsTheOfferOnTheShopListAndTheNextStartUploadsIt() throws Exception {
		Activity details = openDetails(AARDBEIEN);
		// the cell's text sits in its frame
		((View) textView(details.getWindow().getDecorView(), "Op boodschappenlijst").getParent().getParent()).performClick();
		ArrayList<String> names = new ArrayList<String>();
		for (GroceryItem item : BelbeTraManager.getInstance().getGroceryItemDao().getGenericGroceryList())
			names.add(item.name + " " + item.quantity + " " + item.unitCode);
		// names.toString() as the message prints the whole list when the expected entry is
		// missing.
		assertTrue(names.toString(), names.contains("Hollandse aardbeien 400.0 G"));

		// the next start (a new process) without content changes uploads the statistics once
		int uploads = StubServer.STATISTICS.size();
		// With updatedItems at 0 the start sees no content changes, which is the case in which the
		// statistics are sent.
		BelbeTraUpdateManager.updatedItems = 0;
		Start.followLauncherToHome();
		// The first start adds one upload holding the article's name in its JSON; the second start
		// adds none, so the statistics go up only once.
		assertEquals(uploads + 1, StubServer.STATISTICS.size());
		assertTrue(StubServer.STATISTICS.get(uploads), StubServer.STATISTICS.get(uploads).contains("\"n\":\"Hollandse aardbeien\""));
		Start.followLauncherToHome();
		assertEquals(uploads + 1, StubServer.STATISTICS.size());
	}

	/**
	 * An ordinary article's details start the recipe list with condition 18 and the article code.
	 * The wine's details start it with condition 19 and the wine codes {1, 2} instead. Both
	 * details screens come from the same list activity.
	 */
	@Test
	public void showRecipesOpensTheRecipeListForTheArticleOrItsWineCodes() throws Exception {
		HoogvlietDiscountsListActivity list = openList();
		Activity details = openDetails(list, AARDBEIEN);
		details.findViewById(R.id.discounts_details_show_recipes_cell).performClick();
		// getNextStartedActivity consumes the intent, so the later call on the wine's details sees
		// only what that screen started.
		Intent recipes = shadowOf(details).getNextStartedActivity();
		assertEquals(HoogvlietRecipesListActivity.class.getName(), recipes.getComponent().getClassName());
		assertEquals(18, recipes.getIntExtra("recipes_condition", 0));
		assertEquals("AARDBEI", recipes.getStringExtra("article_code"));

		Activity wine = openDetails(list, RODE_WIJN);
		wine.findViewById(R.id.discounts_details_show_recipes_cell).performClick();
		recipes = shadowOf(wine).getNextStartedActivity();
		assertEquals(19, recipes.getIntExtra("recipes_condition", 0));
		assertArrayEquals(new int[] { 1, 2 }, recipes.getIntArrayExtra("wine_codes"));
	}

	/**
	 * The e-mail menu item starts an ACTION_CHOOSER whose EXTRA_INTENT is the ACTION_SEND carrying
	 * the offer's subject and its old and new price.
	 */
	@Test
	public void emailShareStartsAChooserWithTheOffer() throws Exception {
		Activity details = openDetails(AARDBEIEN);
		shadowOf(details).clickMenuItem(R.id.send_via_email);
		Intent chooser = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Aanbieding: Hollandse aardbeien", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("van 2.99 voor 1.50"));
	}

	/**
	 * The current discount group is deleted after the home screen has started, and the list is
	 * opened from that same home, so no new launch runs between the delete and the list.
	 */
	@Test
	public void listWithoutCurrentGroupShowsItsEmptyState() throws Exception {
		Activity home = Start.launchToHome();
		DiscountArticleGroupDao groups = BelbeTraManager.getInstance().getDiscountArticleGroupDao();
		groups.delete(groups.getCurrentDiscountGroup());
		HoogvlietDiscountsListActivity list = openList(home);
		assertEquals("Er zijn op dit moment geen aanbiedingen.", text(list.findViewById(R.id.discount_list_info_view)));
		// only the four section headers and the footer
		assertEquals(5, list.getListView().getAdapter().getCount());
	}

	/**
	 * Articles 401 and 409 get an end date at the epoch, which lies in the past. With "MEAT" as
	 * the second argument the query returns no rows; as the third, 7.
	 */
	@Test
	public void categoryFiltersListOnlyCurrentOffers() throws Exception {
		Start.launchToHome();
		DiscountArticleDao dao = BelbeTraManager.getInstance().getDiscountArticleDao();
		for (long id : new long[] { 401, 409 }) {
			DiscountArticle expired = dao.findById(id);
			expired.toDate = new Date(0);
			dao.update(expired);
		}
		assertEquals(0, count(dao.getDiscountedArticlesOfFormula("HOOGVLIET", "MEAT", null, false)));
		assertEquals(7, count(dao.getDiscountedArticlesOfFormula("HOOGVLIET", null, "MEAT", false)));
	}

	/**
	 * Reads the row count and closes the cursor, so the DAO queries here leave no cursor open.
	 */
	private static int count(Cursor cursor) {
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void anImageMissingOnTheHostEndsTheDownloadsAndTheMemoryCacheKeepsToItsBudget() throws Exception {
		HoogvlietDiscountsListActivity list = openList();
		ImageManager.loadLargeDiscountImage(new ImageView(list), 999);
		for (int i = 0; i < 100 && ImageManager.isThreadInProccessing(); i++) {
			Thread.sleep(50);
		}
		// The flag is read before the queue is cleared, so the clearing cannot decide the result.
		boolean downloading = ImageManager.isThreadInProccessing();
		ImageManager.clearRequestsQueue();
		assertFalse(downloading);

		// three of 200 x 200 and one of 500 x 460 are over the 250000 pixels; the next one evicts the three
		ImageManager.clearMemoryCache();
		for (String name : new String[] { "a", "b", "c" }) {
			ImageManager.addImageWithKeyToHashmap(Bitmap.createBitmap(200, 200, Bitmap.Config.RGB_565), name + ":9");
		}
		ImageManager.addImageWithKeyToHashmap(Bitmap.createBitmap(500, 460, Bitmap.Config.RGB_565), "d:9");
		ImageManager.addImageWithKeyToHashmap(Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565), "e:9");
		assertNull(ImageManager.tryToGetImageFromMemory("c", 9));
		assertNotNull(ImageManager.tryToGetImageFromMemory("d", 9));
		// Cleared again so the test bitmaps don't stay in the shared cache.
		ImageManager.clearMemoryCache();
	}

	/**
	 * Every call launches the home screen anew before opening the list.
	 */
	private static HoogvlietDiscountsListActivity openList() throws Exception {
		return openList(Start.launchToHome());
	}

	private static HoogvlietDiscountsListActivity openList(Activity home) throws Exception {
		home.findViewById(R.id.cell_discounts).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		// setup creates, starts and resumes the activity; visible attaches its window so the
		// ListView lays out the child rows that getChildAt reads.
		HoogvlietDiscountsListActivity list = Robolectric.buildActivity(HoogvlietDiscountsListActivity.class, intent).setup().visible().get();
		settle();
		return list;
	}

	private static Activity openDetails(int position) throws Exception {
		return openDetails(openList(), position);
	}

	private static Activity openDetails(HoogvlietDiscountsListActivity list, int position) throws Exception {
		// No row view is passed, only the position and the id; the list's click handling starts
		// the details intent from these.
		list.getListView().performItemClick(null, position, position);
		Intent intent = shadowOf(list).getNextStartedActivity();
		Activity details = Robolectric.buildActivity(HoogvlietDiscountsDetailsActivity.class, intent).setup().visible().get();
		settle();
		return details;
	}

	/** lets the image threads fetch from the stub server and deliver on the main looper */
	private static void settle() throws InterruptedException {
		// Each of the 30 rounds sleeps 50 ms of real time for the threads and runs the main looper
		// 50 ms ahead, about 1.5 seconds in all.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Returns a TextView's text, or else follows first children down until it meets one; the tests
	 * pass cells whose first child leads to the label.
	 */
	private static String text(View view) {
		if (view instanceof TextView) return ((TextView) view).getText().toString();
		return text(((ViewGroup) view).getChildAt(0));
	}

	/**
	 * Depth-first search of the view tree for the first TextView whose text equals the given one;
	 * returns null when none matches.
	 */
	private static View textView(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = textView(((ViewGroup) view).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}
}
