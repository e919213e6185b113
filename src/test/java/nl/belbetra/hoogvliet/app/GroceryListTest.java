/*
 * Drives the grocery list screens through Robolectric. Suggestions are read from
 * GrocerySearchSuggestionProvider by content URI, and a picked suggestion becomes the intent for
 * GrocerySearchActivity. The activity that screen starts is built by hand, and OK in the details
 * screen stores the item. The list is held in an ActivityController so that a pause and resume
 * make it reload what was stored, and rows flattens each adapter row into its visible texts for
 * comparison. The last tests call the grocery and unit DAOs directly, without a screen.
 */
package nl.belbetra.hoogvliet.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import nl.belbetra.data.GroceryItemDao;
import nl.belbetra.hoogvliet.app.GroceryList.GrocerySearchActivity;
import nl.belbetra.hoogvliet.app.GroceryList.HoogvlietGroceryDetails;
import nl.belbetra.hoogvliet.app.GroceryList.HoogvlietGroceryList;
import nl.belbetra.model.GroceryItem;
import nl.belbetra.model.MenuIngredient;
import nl.belbetra.service.BelbeTraManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroceryListTest {

	/**
	 * Kip at position 1 yields an article and Wasknijper at position 0 a free text. After the
	 * reload the free text sits under Overig, before the Vlees section, and the section header
	 * rows cannot be clicked.
	 */
	@Test
	public void searchAddsAnArticleAndAFreeTextInSections() throws Exception {
		ActivityController<HoogvlietGroceryList> list = openList(Start.launchToHome());
		assertEquals(View.VISIBLE, list.get().findViewById(R.id.text_empty_list).getVisibility());

		pick(suggestion("Kip", 1));
		pick(suggestion("Wasknijper", 0));
		// The items are saved by other activities, so the list only shows them after a pause and
		// resume.
		list.pause().resume();
		List<String> expected = Arrays.asList("Overig", "Wasknijper 1 stuk", "Vlees", "Kipfilet 500 gr.");
		assertEquals(expected, rows(list.get()));
		assertEquals(View.GONE, list.get().findViewById(R.id.text_empty_list).getVisibility());
		assertFalse(list.get().getListAdapter().isEnabled(0));
		Start.screenshot(list.get(), "grocery_list");

		// a restart of the screen reads the same list; an empty query offers the recent ones
		assertEquals(expected, rows(Robolectric.buildActivity(HoogvlietGroceryList.class).setup().get()));
		// With an empty query the provider returns the recent queries, newest first; column 1
		// holds the text shown.
		Cursor recent = suggestions("");
		List<String> recentTexts = new ArrayList<String>();
		while (recent.moveToNext()) {
			recentTexts.add(recent.getString(1));
		}
		recent.close();
		assertEquals(Arrays.asList("Wasknijper", "Kip"), recentTexts);

		// an article added again merges into its row, which shows the summed quantity on return
		pick(suggestion("Kip", 1));
		list.pause().resume();
		assertEquals("Kipfilet 1 kg.", rows(list.get()).get(3));
	}

	/**
	 * Position 1 is the Kipfilet row under the Vlees header. Choosing 3 as quantity and then kg.
	 * as unit keeps the number and changes only the unit, so the row shows 3 kg.
	 */
	@Test
	public void detailsChangeQuantityAndUnitThenRemove() throws Exception {
		ActivityController<HoogvlietGroceryList> list = openList(Start.launchToHome());
		pick(suggestion("Kip", 1));
		list.pause().resume();

		Activity details = openDetails(list.get(), 1);
		choose(details, R.string.change_quantity, "3 gr.");
		choose(details, R.string.change_package_or_unit, "kg.");
		assertEquals("3 kg.", ((TextView) details.findViewById(R.id.grocery_ingredient_quantity)).getText().toString());
		Start.screenshot(details, "grocery_details");
		details.findViewById(R.id.header_ok_button).performClick();
		// The details screen only sets a result; returnResult hands that result to the list, whose
		// reload shows the change.
		returnResult(list, details);
		assertEquals(Arrays.asList("Vlees", "Kipfilet 3 kg."), rows(list.get()));

		details = openDetails(list.get(), 1);
		details.findViewById(R.id.button_remove).performClick();
		returnResult(list, details);
		// Once the only item is removed, its section header goes too and the list is empty.
		assertEquals(Arrays.asList(), rows(list.get()));
	}

	@Test
	public void menuRemovesCheckedThenAllAndMailsTheList() throws Exception {
		ActivityController<HoogvlietGroceryList> list = openList(Start.launchToHome());
		pick(suggestion("Kip", 1));
		pick(suggestion("Wasknijper", 0));
		list.pause().resume();

		// Idling lets the list lay out its rows, so getChildAt(3), the Kipfilet row, exists for
		// the click that checks it.
		ShadowLooper.idleMainLooper();
		list.get().getListView().performItemClick(list.get().getListView().getChildAt(3), 3, 3);
		Menu menu = menu(list.get());
		// While an item is checked, the remove entry is titled for checked items and removes only
		// those, leaving the Overig section.
		assertEquals("Verwijder aangevinkte", menu.findItem(R.id.remove_items).getTitle().toString());
		list.get().onOptionsItemSelected(menu.findItem(R.id.remove_items));
		assertEquals(Arrays.asList("Overig", "Wasknijper 1 stuk"), rows(list.get()));

		Thread.sleep(1100);
		list.get().onOptionsItemSelected(menu(list.get()).findItem(R.id.send_via_email));
		Intent mail = shadowOf(list.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The mailed text puts each section name on its own line and each item after "o ", with
		// its quantity after " - ".
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Overig\no Wasknijper - 1 stuk"));

		Thread.sleep(1100);
		menu = menu(list.get());
		// With nothing checked, the same entry removes everything once the dialog's positive
		// button confirms, and the empty-list text shows again.
		assertEquals("Verwijder alles", menu.findItem(R.id.remove_items).getTitle().toString());
		list.get().onOptionsItemSelected(menu.findItem(R.id.remove_items));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList(), rows(list.get()));
		assertEquals(View.VISIBLE, list.get().findViewById(R.id.text_empty_list).getVisibility());
	}

	/**
	 * The default_list entry finishes the current list and starts the other one, which opened
	 * builds. An item added on the standard list is copied into the list to buy when the entry,
	 * now titled for that list, is used.
	 */
	@Test
	public void standardListIsCopiedIntoTheListToBuy() throws Exception {
		ActivityController<HoogvlietGroceryList> list = openList(Start.launchToHome());
		list.get().onOptionsItemSelected(menu(list.get()).findItem(R.id.default_list));
		assertTrue(list.get().isFinishing());
		ActivityController<HoogvlietGroceryList> standard = opened(list.get());
		pick(suggestion("Zout", 0));
		standard.pause().resume();
		assertEquals(Arrays.asList("Overig", "Zout 1 stuk"), rows(standard.get()));

		Menu menu = menu(standard.get());
		assertEquals("Naar boodschappenlijst", menu.findItem(R.id.default_list).getTitle().toString());
		standard.get().onOptionsItemSelected(menu.findItem(R.id.default_list));
		assertTrue(standard.get().isFinishing());
		list = opened(standard.get());
		assertEquals(Arrays.asList("Overig", "Zout 1 stuk"), rows(list.get()));

		// Back on a standard list opened from the list to buy leads to that list, and Back there leaves
		list.get().onOptionsItemSelected(menu(list.get()).findItem(R.id.default_list));
		standard = opened(list.get());
		pressBack(standard.get());
		list = opened(standard.get());
		pressBack(list.get());
		// Both screens finish and the last Back starts nothing, so no list is left open.
		assertTrue(standard.get().isFinishing() && list.get().isFinishing() && shadowOf(list.get()).getNextStartedActivity() == null);
	}

	/**
	 * A list started with list_type DONTWANT takes the picked suggestion as a new intent straight
	 * from the search activity, with no details screen, and shows it under Vis without a quantity.
	 */
	@Test
	public void dontWantListTakesAPickedArticleDirectly() throws Exception {
		Start.launchToHome();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HoogvlietGroceryList.class);
		intent.putExtra("list_type", "DONTWANT");
		ActivityController<HoogvlietGroceryList> list = Robolectric.buildActivity(HoogvlietGroceryList.class, intent).setup();

		Activity search = Robolectric.buildActivity(GrocerySearchActivity.class, suggestion("Mossel", 1)).setup().get();
		// pause, newIntent and resume hand the search activity's started intent to the running
		// list.
		list.pause().newIntent(shadowOf(search).getNextStartedActivity()).resume();
		assertEquals(Arrays.asList("Vis", "Mosselen"), rows(list.get()));
		Start.screenshot(list.get(), "grocery_dont_want");

		list.get().getListAdapter().getView(1, null, list.get().getListView()).findViewById(R.id.details_button_image).performClick();
		// The row's disclosure starts a screen for the article, passing its code as ArticleCode.
		assertEquals("MOSSELEN", shadowOf(list.get()).getNextStartedActivity().getStringExtra("ArticleCode"));

		// the same screen, its menu opened once, then shows the list to buy
		Menu menu = menu(list.get());
		// The don't-want list offers no e-mail entry.
		assertEquals(null, menu.findItem(R.id.send_via_email));
		// A new intent without list_type turns the same screen into the list to buy; preparing the
		// menu built earlier retitles its default_list entry.
		list.pause().newIntent(new Intent(RuntimeEnvironment.getApplication(), HoogvlietGroceryList.class)).resume();
		list.get().onPrepareOptionsMenu(menu);
		assertEquals("Standaardlijst", menu.findItem(R.id.default_list).getTitle().toString());
	}

	/**
	 * Rows merge only when name, unit and list id all match. 1.0 L plus 2.0 L on list 1 gives 3.0
	 * L, 500 ML stays a row of its own, and the row on list 7 is the one counted on the STANDARD
	 * list.
	 */
	@Test
	public void itemsMergeOnlyWithTheSameNameUnitAndList() {
		GroceryItemDao dao = BelbeTraManager.getInstance().getGroceryItemDao();
		dao.refreshTableDataWithGroceryItem(item("Melk", 1.0, "L", 1L));
		dao.refreshTableDataWithGroceryItem(item("Melk", 2.0, "L", 1L));
		dao.refreshTableDataWithGroceryItem(item("Melk", 500.0, "ML", 1L));
		dao.refreshTableDataWithGroceryItem(item("Melk", 1.0, "L", 7L));
		List<String> generic = new ArrayList<String>();
		for (GroceryItem item : dao.getGroceryList("GENERIC")) {
			generic.add(item.quantity + " " + item.unitCode);
		}
		assertEquals(Arrays.asList("3.0 L", "500.0 ML"), generic);
		assertEquals(1, dao.getGroceryList("STANDARD").size());
	}

	/**
	 * One piece shows as stuk and two as stuks. 999 G stays in grams, while 1500 G is shown as
	 * 1500 / 1000 = 1.5 kg. The code XYZ shows its number followed by [NONE].
	 */
	@Test
	public void quantitiesAreShownInTheirUnitAndConvertedFromTheLimit() {
		ArrayList<GroceryItem> items = new ArrayList<GroceryItem>(Arrays.asList(item("a", 1.0, "PIECE", 1L),
				item("b", 2.0, "PIECE", 1L), item("c", 999.0, "G", 1L), item("d", 1500.0, "G", 1L), item("e", 2.5, "XYZ", 1L)));
		Map<GroceryItem, String> texts = BelbeTraManager.getInstance().getUnitDao().getFormattedQuantityStringsForGroceryItems(items);
		List<String> shown = new ArrayList<String>();
		for (GroceryItem item : items) {
			shown.add(texts.get(item));
		}
		assertEquals(Arrays.asList("1 stuk", "2 stuks", "999 gr.", "1.5 kg.", "2.5 [NONE]"), shown);
	}

	/**
	 * A recipe ingredient of 5 CL becomes a grocery item of 5 × 10 = 50.0 ML.
	 */
	@Test
	public void recipeCentilitresGoOnTheListInMillilitres() {
		MenuIngredient wine = new MenuIngredient();
		wine.articleCode = "WIJN";
		wine.quantity = 5.0;
		wine.unitCode = "CL";
		GroceryItem item = GroceryItemDao.transformIngredientToGroceryArray(new ArrayList<MenuIngredient>(Arrays.asList(wine)), 1L, 4L, 4L).get(0);
		assertEquals("50.0 ML", item.quantity + " " + item.unitCode);
	}

	/**
	 * Builds a GroceryItem in memory with only the fields that the merge and the unit formatting
	 * read.
	 */
	static GroceryItem item(String name, double quantity, String unitCode, long listId) {
		GroceryItem item = new GroceryItem();
		item.name = name;
		item.quantity = quantity;
		item.unitCode = unitCode;
		item.listId = listId;
		return item;
	}

	/**
	 * Queries the suggestion provider the way the search dialog does, with the typed text as the
	 * only selection argument.
	 */
	static Cursor suggestions(String query) {
		return RuntimeEnvironment.getApplication().getContentResolver().query(
				Uri.parse("content://" + GrocerySearchSuggestionProvider.AUTHORITY + "/search_suggest_query"), null, " ?", new String[] { query }, null);
	}

	/** The row the search dialog shows at the given position, as the intent it sends on a pick. */
	static Intent suggestion(String query, int position) {
		// Column 2 holds the intent action and column 3 its data URI; GrocerySearchActivity is
		// built from that intent.
		Cursor cursor = suggestions(query);
		cursor.moveToPosition(position);
		Intent intent = new Intent(cursor.getString(2), Uri.parse(cursor.getString(3)));
		cursor.close();
		return intent;
	}

	/**
	 * The tap only starts an intent; opened builds the activity from it.
	 */
	static ActivityController<HoogvlietGroceryList> openList(Activity home) {
		home.findViewById(R.id.cell_grocery_list).performClick();
		return opened(home);
	}

	/** The list that the given activity started last. */
	static ActivityController<HoogvlietGroceryList> opened(Activity from) {
		// getNextStartedActivity consumes the intent, so each call returns the next one started.
		return Robolectric.buildActivity(HoogvlietGroceryList.class, shadowOf(from).getNextStartedActivity()).setup();
	}

	/**
	 * A fresh RoboMenu goes through create and prepare, so its titles and entries follow the
	 * activity's state at the time of the call.
	 */
	static Menu menu(Activity activity) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	/** Opens the details of the row at the given position through its disclosure. */
	static Activity openDetails(ListActivity list, int position) {
		// The row is built fresh from the adapter, so its disclosure exists whether or not the row
		// is laid out.
		list.getListAdapter().getView(position, null, list.getListView()).findViewById(R.id.details_button_image).performClick();
		return Robolectric.buildActivity(HoogvlietGroceryDetails.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	/** Taps the cell with the given text and picks the given entry of its picker. */
	static void choose(Activity activity, int cellText, String entry) {
		// findViewsWithText finds the label; the label's parent's parent is the clickable cell.
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		ArrayList<View> cells = new ArrayList<View>();
		root.findViewsWithText(cells, activity.getString(cellText), View.FIND_VIEWS_WITH_TEXT);
		((View) cells.get(0).getParent().getParent()).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The entry is looked up by its text among the dialog's items; an entry that isn't offered
		// gives index -1.
		shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(entry));
	}

	static void returnResult(ActivityController<HoogvlietGroceryList> list, Activity details) {
		// The details' own intent stands for the request the list made; the pause and resume then
		// let the list reload.
		shadowOf(list.get()).receiveResult(details.getIntent(), shadowOf(details).getResultCode(), null);
		list.pause().resume();
	}

	/** Picks a suggestion: the search activity opens the details, whose OK saves the item. */
	static void pick(Intent intent) throws Exception {
		Activity search = Robolectric.buildActivity(GrocerySearchActivity.class, intent).setup().get();
		Activity details = Robolectric.buildActivity(HoogvlietGroceryDetails.class, shadowOf(search).getNextStartedActivity()).setup().get();
		details.findViewById(R.id.header_ok_button).performClick();
		// the recent query is saved on a thread of its own
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * A full Back is a key down followed by a key up; idling then runs what the activity posted.
	 */
	static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Idling first lets pending list updates land before the adapter is read, and each row is
	 * built fresh.
	 */
	static List<String> rows(ListActivity activity) {
		ShadowLooper.idleMainLooper();
		ListAdapter adapter = activity.getListAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(texts(adapter.getView(i, null, activity.getListView())));
		}
		return rows;
	}

	static String texts(View view) {
		// A view that isn't VISIBLE gives an empty string, so hidden labels stay out of the row
		// text.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder out = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String text = texts(((ViewGroup) view).getChildAt(i));
			// A space goes only between two non-empty pieces, so "Kipfilet" and "500 gr." join as
			// "Kipfilet 500 gr." with no stray spaces.
			out.append(out.length() > 0 && text.length() > 0 ? " " : "").append(text);
		}
		return out.toString();
	}
}
