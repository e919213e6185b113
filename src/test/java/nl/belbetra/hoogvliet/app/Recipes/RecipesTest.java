/*
 * Exercises the recipe screens end to end under Robolectric. It covers the menus, lists chosen by
 * condition, filtering by the don't-want list, the cover flow, the details screen with its
 * persons, agenda, mail, ingredients and rating cells, orientation changes, search, and picking by
 * shaking. Each test starts at Start.launchToHome, and the ids asserted below assume the recipes
 * found there. From then on the tests follow the app's own intents through next, which builds
 * whatever activity the previous one started. The other helpers locate views by their visible
 * text, tap their nearest clickable ancestor or pick dialog entries, so the assertions read the
 * screens as a user does.
 */
package nl.belbetra.hoogvliet.app.Recipes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import nl.belbetra.data.MenuDao;
import nl.belbetra.data.MenuDateDao;
import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.app.SearchActivity;
import nl.belbetra.hoogvliet.app.SearchSuggestionProvider;
import nl.belbetra.hoogvliet.app.Start;
import nl.belbetra.hoogvliet.utils.RecipesShakerUtils;
import nl.belbetra.hoogvliet.view.CoverFlow;
import nl.belbetra.hoogvliet.view.InfoView;
import nl.belbetra.hoogvliet.view.RaitingStarView;
import nl.belbetra.hoogvliet.view.cells.RecipeDetailsCellView;
import nl.belbetra.model.GroceryItem;
import nl.belbetra.model.GroceryList;
import nl.belbetra.model.Menu;
import nl.belbetra.service.BelbeTraManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecipesTest {

	/**
	 * With the hdpi density of 1.5 and the default font scale, 20sp becomes 30 px; scaling it a
	 * second time would give 45, which the 0.5 tolerance rejects.
	 */
	@Test
	@Config(qualifiers = "hdpi")
	public void aTextSizeFromTheLayoutIsScaledOnce() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.textSize, "20sp").build();
		assertEquals(30f, ((TextView) new RaitingStarView(activity, attrs).findViewById(R.id.raiting_star_text)).getTextSize(), 0.5f);
		assertEquals(30f, ((TextView) new RecipeDetailsCellView(activity, attrs).findViewById(R.id.recipe_descr_cell_name)).getTextSize(), 0.5f);
		assertEquals(30f, ((TextView) new InfoView(activity, attrs).findViewById(R.id.info_view_text)).getTextSize(), 0.5f);
	}

	@Test
	public void menuEntriesListTheirRecipes() throws Exception {
		Activity home = Start.launchToHome();
		home.findViewById(R.id.cell_recipes).performClick();
		// The recipes menu gets window focus as a shown activity would, before its cells are
		// tapped by their labels.
		ActivityController<Activity> menu = next(home);
		menu.windowFocusChanged(true);
		// The label is matched as a whole, so the count in brackets must match the number of new
		// recipes.
		tap(menu.get(), "Nieuwe recepten (5)");
		// The ids are in the order the list loaded them, which is the order asserted throughout
		// this class.
		assertArrayEquals(new long[] {312, 307, 304, 301, 320}, ((HoogvlietRecipesListActivity) next(menu.get()).get()).getIdsOfAllLoadedRecipes());
		tap(menu.get(), "Bij- of voorgerecht");
		Activity side = next(menu.get()).get();
		// The side-or-starter screen lists its choices as text cells; this one opens the side dish
		// list, whose header subtitle names it.
		tap(side, "Bijgerecht");
		HoogvlietRecipesListActivity list = (HoogvlietRecipesListActivity) next(side).get();
		assertEquals("Bijgerecht", text(list, R.id.header_subtitle));
		assertArrayEquals(new long[] {318, 317}, list.getIdsOfAllLoadedRecipes());
		Start.screenshot(list, "recipes_list");
	}

	@Test
	public void conditionsSelectTheirRecipesByRatingAndName() throws Exception {
		Start.launchToHome();
		// Each line opens the list for a condition number with its extras, as name/value pairs,
		// and compares the loaded ids in order. Condition 15 takes a minutes range, 16 a search
		// string, 17 and 18 an article code with an optional subcode, and 19 an array of wine
		// codes.
		assertArrayEquals(new long[] {319, 321, 320}, ids(list(2)));
		assertArrayEquals(new long[] {307, 308}, ids(list(7)));
		assertArrayEquals(new long[] {309, 303}, ids(list(6)));
		assertArrayEquals(new long[] {316, 315, 314}, ids(list(8)));
		assertArrayEquals(new long[] {311, 320}, ids(list(15, "minMinutes", 0, "maxMinutes", 5)));
		assertArrayEquals(new long[] {302}, ids(list(15, "minMinutes", 120, "maxMinutes", -1)));
		assertArrayEquals(new long[] {305, 304, 306}, ids(list(16, "SearchString", "kip")));
		assertArrayEquals(new long[] {309}, ids(list(17, "ArticleCode", "WIJN", "ArticleSubcode", "WIT")));
		assertArrayEquals(new long[] {305, 304, 306}, ids(list(18, "article_code", "KIPFILET")));
		assertArrayEquals(new long[] {315, 301, 308}, ids(list(19, "wine_codes", new int[] {1, 2})));
		// A search with no match leaves the list empty, and the list's empty view is shown
		// instead.
		Activity empty = list(16, "SearchString", "stoofpot").get();
		assertEquals(View.VISIBLE, empty.findViewById(android.R.id.empty).getVisibility());
	}

	@Test
	public void dontWantArticlesFilterRecipesAndTheFooterOpensThatList() throws Exception {
		Start.launchToHome();
		// An item named Kipfilet on the don't-want list drops the three recipes using it from
		// condition 5's list.
		dontWant("Kipfilet");
		HoogvlietRecipesListActivity list = list(5).get();
		assertArrayEquals(new long[] {302, 301}, list.getIdsOfAllLoadedRecipes());
		ListView rows = list.getListView();
		// The footer is the last child row; it reports the number of filtered recipes, here 3.
		View footer = rows.getChildAt(rows.getChildCount() - 1);
		assertEquals("3 recepten gefilterd", ((TextView) footer.findViewById(R.id.cell_text)).getText().toString());
		// The footer sits at position 2, right after the two listed recipes, and tapping it opens
		// the don't-want grocery list.
		rows.performItemClick(footer, 2, 0);
		assertEquals(GroceryList.GROCERY_TYPE_DONTWANT, shadowOf(list).getNextStartedActivity().getStringExtra("list_type"));

		// the recipe with exactly the offer's code and subcode is filtered and counted too
		dontWant("Mosselen");
		assertArrayEquals(new long[0], ids(list(18, "article_code", "WIJN", "article_subcode", "WIT")));
		// The filtered count comes from the DAO rather than the list, so it is asserted on its
		// own.
		assertEquals(1, BelbeTraManager.getInstance().getMenuDao().getNumberOfFilteredMenusWithDiscountArticle("WIJN", "WIT"));
	}

	@Test
	public void searchCountsAllFilteredMatchesBeyondTheListedHundred() throws Exception {
		Start.launchToHome();
		MenuDao dao = BelbeTraManager.getInstance().getMenuDao();
		Menu menu = dao.findById(301);
		// The one loaded Menu object is saved again under ids 1001 to 1101, giving 101 copies of
		// recipe 301 that differ only in id and name.
		for (int i = 1; i <= 101; i++) {
			menu.id = 1000L + i;
			menu.name = "Proefschotel " + i;
			dao.create(menu);
		}
		dontWant("Proefschotel");
		// All 101 copies match the unwanted name, so the count must reach 101 even though a search
		// lists at most a hundred recipes.
		assertEquals(101, dao.getNumberOfFilteredMenusMatchingSearchString("Proefschotel"));
	}

	/**
	 * Puts a one-piece item with the given name on the don't-want list, which the recipe queries
	 * then filter against.
	 */
	private static void dontWant(String name) {
		GroceryItem item = new GroceryItem();
		// The don't-want list's id is looked up on every call, so the item always lands on the
		// list as it currently stands.
		item.listId = BelbeTraManager.getInstance().getGroceryListDao().getGroceryList(GroceryList.GROCERY_TYPE_DONTWANT).id;
		item.name = name;
		item.quantity = 1d;
		item.unitCode = "PIECE";
		BelbeTraManager.getInstance().getGroceryItemDao().create(item);
	}

	@Test
	public void turningTheListShowsTheCoversAndTheSelectedOneOpensItsDescription() throws Exception {
		Start.launchToHome();
		ActivityController<HoogvlietRecipesListActivity> list = list(5);
		// Switching the qualifiers to landscape and then sending the configuration change makes
		// the list start the cover flow screen, which next then builds.
		RuntimeEnvironment.setQualifiers("+land");
		list.configurationChange();
		Activity covers = next(list.get()).get();
		CoverFlow flow = (CoverFlow) covers.findViewById(R.id.coverflow);
		// The cover flow shows the same five recipes as condition 5's list, with the first one's
		// title under it.
		assertEquals(5, flow.getCount());
		assertEquals("Hutspot met klapstuk", text(covers, R.id.cover_title));
		((CoverFlowActivity) covers).orientationListener.onOrientationChanged(OrientationEventListener.ORIENTATION_UNKNOWN);
		// An unknown orientation reading must not close the covers screen.
		assertFalse(covers.isFinishing());
		Start.screenshot(covers, "recipes_cover_flow");
		// Tapping the selected cover opens the landscape description with the ids of the whole
		// list, in list order.
		flow.performItemClick(flow.getSelectedView(), 0, 0);
		Intent description = shadowOf(covers).getNextStartedActivity();
		assertEquals(HoogvlietRecipeDescriptionLandscapeActivity.class.getName(), description.getComponent().getClassName());
		assertArrayEquals(list.get().getIdsOfAllLoadedRecipes(), description.getLongArrayExtra("recipes_list"));
	}

	@Test
	public void personsScaleTheIngredientsAndTheHeaderStepsThroughTheList() throws Exception {
		HoogvlietRecipeDetailsActivity details = details(3, 0);
		assertEquals("Broodje gezond", text(details, R.id.recipe_descr_title));
		details.findViewById(R.id.recipe_descr_persons_cell).performClick();
		// Entry 3 of the persons picker is stored as 4 persons on recipe 312, the Broodje gezond
		// shown here.
		pick(3);
		assertEquals(4L, (long) BelbeTraManager.getInstance().getMenuDao().findById(312).actualPersons);
		Start.screenshot(details, "recipe_details");
		details.findViewById(R.id.recipe_descr_ingridients_cell).performClick();
		Activity ingredients = next(details).get();
		// With four persons the bread comes to 8 slices, twice the 4 slices that the mail test
		// shows for the same recipe.
		assertEquals("8 plakjes", ingredientQuantity(ingredients, "Volkorenbrood"));
		// The header's down button steps to the next recipe of the list the details screen was
		// opened from.
		details.findViewById(R.id.header_down_button).performClick();
		assertEquals("Pannenkoeken", text(details, R.id.recipe_descr_title));
	}

	@Test
	public void aCookingDateGoesIntoTheAgenda() throws Exception {
		HoogvlietRecipeDetailsActivity details = details(3, 0);
		details.findViewById(R.id.recipe_descr_cooking_date_cell).performClick();
		// Entry 2 of the cooking date picker is tomorrow; the agenda must then hold exactly one
		// entry for that day, and the screen must show the date.
		pick(2);
		Date tomorrow = MenuDateDao.getCookingDateFromString(MenuDateDao.COOKING_DATE_TOMORROW);
		MenuDateDao agenda = BelbeTraManager.getInstance().getMenuDateDao();
		assertEquals(1, agenda.getMenuDatesFromDateInterval(tomorrow, tomorrow).size());
		assertTrue(find(details.getWindow().getDecorView(), MenuDateDao.getStringFromCookingDate(tomorrow)) != null);
	}

	@Test
	public void theShareMenuMailsTheRecipe() throws Exception {
		HoogvlietRecipeDetailsActivity details = details(3, 0);
		// Mailing goes through a chooser, and the mail intent it wraps carries the subject and the
		// text that are checked below.
		shadowOf(details).clickMenuItem(R.id.send_via_email);
		Intent chooser = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Recept - Broodje gezond", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(body, body.startsWith("Bekijk dit recept") && body.contains("Volkorenbrood - 4 plakjes"));
	}

	@Test
	public void tickedIngredientsGoOnTheGroceryList() throws Exception {
		HoogvlietRecipeDetailsActivity details = details(5, 1);
		details.findViewById(R.id.recipe_descr_ingridients_cell).performClick();
		HoogvlietRecipeGroceryListActivity ingredients = (HoogvlietRecipeGroceryListActivity) next(details).get();
		ListView rows = ingredients.getListView();
		// The tap on row 0 comes before the list is sent. Every item added afterwards belongs to
		// recipe 305, and the names are in the order asserted below.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Start.screenshot(ingredients, "recipe_ingredients");
		tap(ingredients, "Op boodschappenlijst");
		// The ingredients screen answers RESULT_OK to the details screen once the items are on the
		// grocery list.
		assertEquals(Activity.RESULT_OK, shadowOf(ingredients).getResultCode());
		StringBuilder names = new StringBuilder();
		for (GroceryItem item : BelbeTraManager.getInstance().getGroceryItemDao().getGenericGroceryList()) {
			assertEquals(305L, (long) item.menuId);
			names.append(item.name).append(',');
		}
		assertEquals("Kipfilet,Eieren,Paprika,Uien,", names.toString());
	}

	@Test
	public void aRatingAndNoteAreSavedAndTheListSortsByIt() throws Exception {
		Start.launchToHome();
		ActivityController<HoogvlietRecipesListActivity> list = list(3);
		ListView rows = list.get().getListView();
		// Row 2 of condition 3's list is the recipe that gets rated here.
		rows.performItemClick(rows.getChildAt(2), 2, 0);
		HoogvlietRecipeDetailsActivity details = (HoogvlietRecipeDetailsActivity) next(list.get()).get();
		details.findViewById(R.id.recipe_descr_raiting_cell).performClick();
		Activity rating = next(details).get();
		// The fourth star gives a rating of 4, which the OK button stores together with the note
		// before the rating screen finishes.
		rating.findViewById(R.id.fourth_raiting_star).performClick();
		((TextView) rating.findViewById(R.id.recipe_note_text)).setText("Lekker met tomaat");
		Start.screenshot(rating, "recipe_rating");
		rating.findViewById(R.id.header_ok_button).performClick();
		assertTrue(rating.isFinishing());
		// The details screen refreshes its cells when it regains window focus, as it would on
		// returning from the rating screen.
		details.onWindowFocusChanged(true);
		assertEquals("4 sterren", ((TextView) details.findViewById(R.id.recipe_descr_raiting_cell).findViewById(R.id.recipe_descr_cell_note)).getText().toString());
		assertEquals("Lekker met tomaat", text(details, R.id.recipe_details_note_view));
		// Focus also makes the list reload, and with the new rating it orders the recipes as 311,
		// 312, 313.
		list.windowFocusChanged(true);
		assertArrayEquals(new long[] {311, 312, 313}, list.get().getIdsOfAllLoadedRecipes());
	}

	@Test
	public void theDescriptionFollowsThePhonesOrientation() throws Exception {
		HoogvlietRecipeDetailsActivity details = details(5, 1);
		details.findViewById(R.id.recipe_descr_steps_cell).performClick();
		ActivityController<Activity> portrait = next(details);
		assertEquals("Nasi goreng", text(portrait.get(), R.id.header_subtitle));
		// The portrait steps screen for recipe 305 lists six rows.
		assertEquals(6, ((ListView) portrait.get().findViewById(android.R.id.list)).getCount());
		RuntimeEnvironment.setQualifiers("+land");
		portrait.configurationChange();
		ActivityController<Activity> landscape = next(portrait.get());
		// In landscape, the ingredients are reached through the tab showing that label, and their
		// quantities are shown as in portrait.
		tap(landscape.get(), "Ingrediënten");
		assertEquals("300 gr.", ingredientQuantity(landscape.get(), "Kipfilet"));
		Start.screenshot(landscape.get(), "recipe_landscape");
		// Turning back to portrait starts the portrait screen again, for the same recipe id 305.
		RuntimeEnvironment.setQualifiers("+port");
		landscape.configurationChange();
		assertEquals(305L, shadowOf(landscape.get()).getNextStartedActivity().getLongExtra("menu_id", 0));
	}

	@Test
	public void aLandscapeDescriptionWithoutRecipeTurnsToAClosedPortrait() throws Exception {
		Start.launchToHome();
		// Built without extras, the landscape description has no recipe; after the turn to
		// portrait, the screen it starts is already finishing.
		ActivityController<HoogvlietRecipeDescriptionLandscapeActivity> landscape = Robolectric.buildActivity(HoogvlietRecipeDescriptionLandscapeActivity.class).setup();
		RuntimeEnvironment.setQualifiers("+port");
		landscape.configurationChange();
		assertTrue(next(landscape.get()).get().isFinishing());
	}

	@Test
	public void aShakeInTheLandscapeDescriptionShowsTheNewRecipesIngredients() throws Exception {
		Activity home = Start.launchToHome();
		// The shake sound is registered with ShadowMediaPlayer as a 300 ms clip with no
		// preparation delay, so the player can play it while shaking.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + home.getPackageName() + "/" + R.raw.shake), new ShadowMediaPlayer.MediaInfo(300, 0));
		Intent intent = new Intent().putExtra("menu_id", 305L);
		HoogvlietRecipeDescriptionLandscapeActivity landscape = Robolectric.buildActivity(HoogvlietRecipeDescriptionLandscapeActivity.class, intent).setup().get();
		tap(landscape, "Ingrediënten");
		assertEquals("300 gr.", ingredientQuantity(landscape, "Kipfilet"));
		MenuDao menus = BelbeTraManager.getInstance().getMenuDao();
		// Deleting every recipe except 312 leaves the shake only one recipe to land on.
		for (Menu menu : menus.findAll()) {
			if (menu.id != 312) {
				menus.delete(menu);
			}
		}
		// Readings alternate between 9.8 and 22 on the x axis to make repeated large changes. Up
		// to 400 of them are sent until the info view shows Broodje gezond.
		for (int i = 0; i < 400 && !"Broodje gezond".equals(text(landscape, R.id.info_view_text)); i++) {
			shake(landscape, i % 2 == 0 ? 9.8f : 22f);
		}
		tap(landscape, "Ingrediënten");
		assertEquals("4 plakjes", ingredientQuantity(landscape, "Volkorenbrood"));
		// The ingredient rows now belong to recipe 312 alone, so no Kipfilet row remains from
		// recipe 305.
		assertEquals(null, find(landscape.getWindow().getDecorView(), "Kipfilet"));
	}

	@Test
	public void aScreenPausedRightAfterResumingKeepsNoShakeListener() throws Exception {
		Activity home = Start.launchToHome();
		SensorManager sensors = (SensorManager) home.getSystemService(Context.SENSOR_SERVICE);
		// The listener count before the loop is the baseline that must be restored.
		int listening = shadowOf(sensors).getListeners().size();
		for (int i = 0; i < 10; i++) {
			// Both screens are resumed and paused at once, ten times over, and must leave the
			// sensor service with the same number of listeners as before. The sleep lets any
			// delayed registration arrive before the count.
			Robolectric.buildActivity(HoogvlietRecipesSideOrStarterActivity.class).create().resume().pause();
			Robolectric.buildActivity(HoogvlietRecipeDescriptionLandscapeActivity.class).create().resume().pause();
		}
		Thread.sleep(500);
		assertEquals(listening, shadowOf(sensors).getListeners().size());
	}

	@Test
	public void searchListsMatchesAndASuggestionOpensItsRecipe() throws Exception {
		Start.launchToHome();
		Intent query = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "kip");
		Activity search = Robolectric.buildActivity(SearchActivity.class, query).setup().get();
		HoogvlietRecipesListActivity list = (HoogvlietRecipesListActivity) next(search).get();
		// A search intent opens the recipe list with the recipes matching the query.
		assertArrayEquals(new long[] {305, 304, 306}, list.getIdsOfAllLoadedRecipes());
		Cursor suggestions = suggest("kip");
		assertEquals(3, suggestions.getCount());
		suggestions.moveToFirst();
		// Column 1 of a suggestion is the text shown, and column 3 is the data URI that a chosen
		// suggestion opens.
		assertEquals("Nasi goreng", suggestions.getString(1));
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(suggestions.getString(3)));
		search = Robolectric.buildActivity(SearchActivity.class, view).setup().get();
		// Opening that URI as a VIEW intent starts the details screen with a list that holds only
		// recipe 305.
		assertArrayEquals(new long[] {305}, shadowOf(search).getNextStartedActivity().getLongArrayExtra("recipes_list"));
		suggestions = suggest("");
		suggestions.moveToFirst();
		// An empty query answers the earlier search for kip as its first suggestion.
		assertEquals("kip", suggestions.getString(1));
	}

	@Test
	public void aShakeOnTheHomeScreenOpensARandomRecipe() throws Exception {
		Activity home = Start.launchToHome();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + home.getPackageName() + "/" + R.raw.shake), new ShadowMediaPlayer.MediaInfo(300, 0));
		// A reading of 9.8 on x alone starts nothing; the following reading of 22 is a change
		// large enough to open a random recipe's details.
		shake(home, 9.8f);
		assertEquals(null, shadowOf(home).getNextStartedActivity());
		shake(home, 22f);
		HoogvlietRecipeDetailsActivity details = (HoogvlietRecipeDetailsActivity) next(home).get();
		long id = details.getIntent().getLongArrayExtra("recipes_list")[0];
		assertEquals(BelbeTraManager.getInstance().getMenuDao().findById(id).name, text(details, R.id.recipe_descr_title));
	}

	@Test
	public void aShakeAboveTheThresholdPicksAnyStoredRecipe() throws Exception {
		Start.launchToHome();
		MenuDao menus = BelbeTraManager.getInstance().getMenuDao();
		menus.delete(menus.findById(310));
		// A change exactly at SHAKER_SENSITIVITY picks no recipe and answers -1.
		assertEquals(-1, RecipesShakerUtils.getRandomRecipeIdForSensorDelta(RecipesShakerUtils.SHAKER_SENSITIVITY));
		Set<Long> picked = new TreeSet<Long>();
		// Over 2000 picks at 10.5, the set of results must equal every stored id plus -1. So each
		// remaining recipe can be picked, a pick can miss, and the deleted 310 never comes back.
		for (int i = 0; i < 2000; i++) {
			picked.add(RecipesShakerUtils.getRandomRecipeIdForSensorDelta(10.5f));
		}
		Set<Long> expected = new TreeSet<Long>(Arrays.asList(-1L));
		for (Menu menu : menus.findAll()) {
			expected.add(menu.id);
		}
		assertEquals(expected, picked);
	}

	static Cursor suggest(String text) {
		// The text is both the last path segment and the selection argument, as a query from the
		// search box.
		Uri uri = Uri.parse("content://" + SearchSuggestionProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/" + text);
		return RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, " ?", new String[] {text}, null);
	}

	/** One accelerometer reading, as the sensor service hands it to the listeners. */
	static void shake(Activity activity, float x) {
		// Sends a reading with the given x and zero y and z to every listener registered for
		// sensors, then drains the main looper so that posted work, such as starting an activity,
		// runs before the caller checks.
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {x, 0f, 0f}).build());
		ShadowLooper.idleMainLooper();
	}

	/** Starts the activity the given one asked for, as Android would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> next(Activity from) throws Exception {
		// If nothing was started the intent is null and this line fails, so every call must follow
		// an action that started an activity.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The class comes from the intent's component, and setup runs the activity up to visible
		// with the intent as its own. The caller gets the controller back so it can send focus or
		// configuration changes.
		ActivityController<T> controller = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		ShadowLooper.idleMainLooper();
		return controller;
	}

	/** The recipe list for a condition and its extras, as the menus and other screens open it. */
	static ActivityController<HoogvlietRecipesListActivity> list(int condition, Object... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HoogvlietRecipesListActivity.class).putExtra("recipes_condition", condition);
		// The extras come in name/value pairs: Integer and String values go in as such, and any
		// other value is cast to int[]. An odd count or another value type therefore throws.
		for (int i = 0; i < extras.length; i += 2) {
			if (extras[i + 1] instanceof Integer) {
				intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
			} else if (extras[i + 1] instanceof String) {
				intent.putExtra((String) extras[i], (String) extras[i + 1]);
			} else {
				intent.putExtra((String) extras[i], (int[]) extras[i + 1]);
			}
		}
		return Robolectric.buildActivity(HoogvlietRecipesListActivity.class, intent).setup();
	}

	static long[] ids(ActivityController<HoogvlietRecipesListActivity> list) {
		return list.get().getIdsOfAllLoadedRecipes();
	}

	/** Home, then the recipe list of a condition, then a tap on one of its rows. */
	static HoogvlietRecipeDetailsActivity details(int condition, int row) throws Exception {
		// Home is launched first, so a test can start straight at a details screen.
		Start.launchToHome();
		HoogvlietRecipesListActivity list = list(condition).get();
		ListView rows = list.getListView();
		rows.performItemClick(rows.getChildAt(row), row, 0);
		return (HoogvlietRecipeDetailsActivity) next(list).get();
	}

	/** Picks an entry of the open picker dialog. */
	static void pick(int position) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView entries = dialog.getListView();
		// The click goes to the most recently shown dialog, and the looper is drained so the
		// pick's handler has run before the caller asserts.
		shadowOf(entries).performItemClick(position);
		ShadowLooper.idleMainLooper();
	}

	/** Taps the cell or button showing the text. */
	static void tap(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		// Labels are often plain TextViews inside a clickable cell, so the parents are climbed
		// until one takes clicks; a text not on screen makes find answer null and this line throw.
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	static String ingredientQuantity(Activity activity, String name) {
		// The name and the quantity are children of the same row, so the quantity is read from the
		// name's parent.
		View row = (View) find(activity.getWindow().getDecorView(), name).getParent();
		return ((TextView) row.findViewById(R.id.grocery_ingredient_quantity)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Searches depth first in child order and answers the first TextView whose whole text equals
	 * the given text, or null.
	 */
	static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
