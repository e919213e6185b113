/*
 * Robolectric tests of the cooking agenda. In the first test, a menu given today's cooking date is
 * marked on its day in the calendar. Taps on days switch between the no-recipes text and the
 * recipe list, the list opens the recipe details, and the navigation bar moves one month on. A
 * second test builds AgendaMonthView directly under a Dutch locale to check the span of its grid,
 * which day carries a cooking date, and the log line written when it steps to the next month.
 * day() and marked() find a day view in the calendar and read its marker.
 */
package nl.belbetra.hoogvliet.app.Products;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import nl.belbetra.data.MenuDateDao;
import nl.dornevio.android.util.DateUtils;
import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.app.Recipes.HoogvlietRecipeDetailsActivity;
import nl.belbetra.hoogvliet.app.Start;
import nl.belbetra.hoogvliet.utils.LogUtils;
import nl.belbetra.hoogvliet.view.AgendaDayView;
import nl.belbetra.hoogvliet.view.AgendaMonthView;
import nl.belbetra.model.MenuDate;
import nl.belbetra.service.BelbeTraManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AgendaTest {

	/** The shown day view of the date, or null. */
	private static AgendaDayView day(View view, Date date) {
		// A gone view hides its whole subtree, so the search stops there. A visible day view is
		// returned only when Date.equals holds, and that compares milliseconds, so the asked date
		// must match the view's date exactly.
		if (view.getVisibility() == View.GONE || view instanceof AgendaDayView) {
			return view.getVisibility() != View.GONE && ((AgendaDayView) view).getDate().equals(date) ? (AgendaDayView) view : null;
		}
		// Views that are not groups have no children, so the loop runs only for ViewGroups and
		// returns the first match in child order.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			AgendaDayView found = day(((ViewGroup) view).getChildAt(i), date);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static boolean marked(AgendaDayView day) {
		// A day counts as marked when its non-empty-menu image is visible.
		return day.findViewById(R.id.agenda_menu_nonempty_image).getVisibility() == View.VISIBLE;
	}

	@Test
	public void aRecipeGivenACookingDateShowsOnItsDayAndOpensFromThere() throws Exception {
		Activity home = Start.launchToHome();
		MenuDate cookingDate = new MenuDate();
		// Stores today as the cooking date of menu 301 before the agenda opens, so the calendar
		// can mark it.
		cookingDate.date = MenuDateDao.getCookingDateFromString(MenuDateDao.COOKING_DATE_TODAY);
		cookingDate.menuId = 301L;
		BelbeTraManager.getInstance().getMenuDateDao().tryToInsertDate(cookingDate);

		Activity information = ProductsMenuTest.follow(home, home.findViewById(R.id.cell_information));
		ProductsMenuTest.cell(information, R.string.button_name_agenda).performClick();
		Intent intent = shadowOf(information).getNextStartedActivity();
		// The agenda is built from the intent the information screen started, with window focus
		// delivered as on a device.
		HoogvlietAgendaActivity agenda = Robolectric.buildActivity(HoogvlietAgendaActivity.class, intent).setup().windowFocusChanged(true).get();
		View calendar = agenda.findViewById(R.id.agenda_calendar_view);
		AgendaDayView today = day(calendar, cookingDate.date);
		Date otherDate = new Date(cookingDate.date.getTime());
		// Date.getDay gives the weekday, with 1 for Monday. A Monday steps forward and any other
		// day steps back, so the second day stays in the same Monday-started week and therefore in
		// the grid on screen.
		DateUtils.addSomeDaysToDate(otherDate, otherDate.getDay() == 1 ? 1 : -1);
		AgendaDayView other = day(calendar, otherDate);
		assertEquals(true, marked(today));
		assertEquals(false, marked(other));

		// A day with no menu shows the no-recipes text, while today shows the list with its one
		// recipe.
		other.performClick();
		assertEquals(View.VISIBLE, agenda.findViewById(R.id.agenda_norecipes_text_view).getVisibility());
		// Each later tap waits just over a second after the one before.
		Thread.sleep(1100);
		today.performClick();
		assertEquals(View.VISIBLE, agenda.getListView().getVisibility());
		Start.settle(agenda, 500);
		Start.screenshot(agenda, "agenda");
		assertEquals(1, agenda.getListAdapter().getCount());
		shadowOf(agenda.getListView()).performItemClick(0);
		Intent details = shadowOf(agenda).getNextStartedActivity();
		assertEquals(HoogvlietRecipeDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The details intent carries the ids of the listed recipes, here only 301.
		assertArrayEquals(new long[] { 301L }, details.getLongArrayExtra("recipes_list"));
		assertNotNull(ProductsMenuTest.cell(ProductsMenuTest.build(details).getWindow().getDecorView(), "Stamppot boerenkool met rookworst"));

		Thread.sleep(1100);
		((ViewGroup) agenda.findViewById(R.id.agenda_navigation_bar)).getChildAt(2).performClick();
		GregorianCalendar next = new GregorianCalendar();
		next.add(GregorianCalendar.MONTH, 1);
		assertEquals(new SimpleDateFormat("MMMM yyyy").format(next.getTime()),
				((TextView) agenda.findViewById(R.id.agenda_navigation_bar_date)).getText().toString());
		assertEquals(View.VISIBLE, agenda.findViewById(R.id.agenda_norecipes_text_view).getVisibility());
	}

	@Test
	@Config(qualifiers = "nl-rNL")
	public void monthGridRunsFromTheMondayOfTheFirstAndMarksItsCookingDates() {
		// The nl-rNL qualifier gives the Dutch locale, in which weeks begin on Monday.
		AgendaMonthView month = new AgendaMonthView(RuntimeEnvironment.getApplication());
		month.setCurrentMonthAndYear(Calendar.MAY, 2027);
		// GregorianCalendar months count from zero. May 2027 begins on a Saturday, so the grid
		// starts on Monday 26 April and ends on Sunday 6 June, six weeks. February 2027 begins on
		// a Monday, so its grid starts on the first and runs five weeks to Sunday 7 March.
		assertEquals(new GregorianCalendar(2027, 3, 26).getTime(), month.getFirstDate());
		assertEquals(new GregorianCalendar(2027, 5, 6).getTime(), month.getLastDate());
		month.setCurrentMonthAndYear(Calendar.FEBRUARY, 2027);
		assertEquals(new GregorianCalendar(2027, 1, 1).getTime(), month.getFirstDate());
		assertEquals(new GregorianCalendar(2027, 2, 7).getTime(), month.getLastDate());
		// The cooking date carries a time of day, yet it still marks the 10th, whose day view is
		// found with the midnight date.
		month.setCookingDate(new GregorianCalendar(2027, 1, 10, 18, 30).getTime());
		assertEquals(true, marked(day(month, new GregorianCalendar(2027, 1, 10).getTime())));
		assertEquals(false, marked(day(month, new GregorianCalendar(2027, 1, 11).getTime())));

		LogUtils.setLogEnabled(true);
		month.goToNextMonth();
		// With logging on, stepping to March logs the new first day as day.month.year, with months
		// counted from one.
		assertTrue(ShadowLog.getLogsForTag("Agenda").toString().contains("*** <<< Try to set next date: 1.3.2027 >>> ***"));
	}
}
