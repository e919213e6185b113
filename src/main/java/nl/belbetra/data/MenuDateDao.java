/*
 * Stores MenuDate rows, each pairing a menuId with a cooking date, and converts between dates and
 * the labels of a cooking-date picker. getFormedCookingDatesList builds the labels and marks days
 * already on the agenda, and getCookingDateFromString turns a chosen label back into a Date. Both
 * rely on SELECTED_DATE_SYMBOL and on the pattern from getSimpleDateFormat. Queries compare the
 * date column with epoch milliseconds passed as decimal strings.
 */
package nl.belbetra.data;

import android.database.Cursor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import nl.dornevio.android.data.dao.DataAccessObject;
import nl.dornevio.android.data.dao.DataRowMapper;
import nl.dornevio.android.util.DateUtils;
import nl.dornevio.android.util.FileUtil;
import nl.belbetra.model.MenuDate;

/**
 * Implementing DataRowMapper lets the class pass itself to queryForList as the row mapper.
 */
public class MenuDateDao extends DataAccessObject<MenuDate> implements DataRowMapper<MenuDate> {
	public static final String COOKING_DATE_TODAY = "vandaag";
	public static final String COOKING_DATE_TOMORROW = "morgen";
	public static final String COOKING_DATE_NOTHING_SELECTED = "niet gekozen";
	public static final String COOKING_DATE_REMOVE_FROM_AGENDA = "verwijder van agenda";
	/**
	 * getCookingDateFromString strips this again before parsing, so marked labels still parse.
	 */
	private static final String SELECTED_DATE_SYMBOL = " *";

  // Constants
	private static final int MENU_DATES = 29;
	/**
	 * The pattern has no year, so parsing has to supply one.
	 */
	private final static String cstrCookingShortDateFormat = "EEEE dd MMMM";
	
	public MenuDateDao() {
	  super(MenuDate.class);
	}

	@Override
	public MenuDate mapRow(Cursor c) {
		return mapEntityToModel(c);
	}
	
  @Override
  public String[] getInitStatementsArray() {
    // These indexes back the lookups below that filter on menuId and date.
    String[] list = {"CREATE INDEX 'idx_menudate_menuid' ON MenuDate (menuId);",
                     "CREATE INDEX 'idx_menudate_menuid_date' ON MenuDate (menuId, date);"};
    return list;
  }

  
	/**
	 * Retrieve all dates for cooking of current recipe (menu) after some date
	 */
	public List<MenuDate> getAllRecipeDatesAfterDate(Long menuId, Date date) {
		ArrayList<MenuDate> lstDates = new ArrayList<MenuDate>();
		
		DateUtils.roundDateToDayFormat(date);
		
		String[] diArgs = new String[] { String.format("%d", menuId), String.format("%d", date.getTime())};
		// The lower bound is inclusive, and rows come back in _ID order, not date order.
		lstDates.addAll(queryForList("menuId = ? AND date >= ?", diArgs, "_ID ASC", this));
		
		return lstDates;
	}
	
	public void deleteAllRecipeCookingDates(Long uMenuId) {
		Date todayDate = new Date(); 
		DateUtils.roundDateToDayFormat(todayDate);
		
		String[] diArgs = new String[] { String.format("%d", uMenuId), String.format("%d", todayDate.getTime())};
		// Only rows from today onward are deleted; past cooking dates for the menu stay.
		getDatabase(true).delete(getTableName(), "menuId = ? AND date >= ?", diArgs);
	}

	public static SimpleDateFormat getSimpleDateFormat() {
		// Day and month names are Dutch when the runtime lists the "nl" language code, and
		// otherwise come from the default locale.
		String[] langs = Locale.getISOLanguages();
		for (String lang : langs) {
			if (lang.equalsIgnoreCase("nl")) {
				return new SimpleDateFormat(cstrCookingShortDateFormat, new Locale("nl"));
			}
		}

		return new SimpleDateFormat(cstrCookingShortDateFormat);
	}

	// for initializing of list of dates for menu positions 
	public static ArrayList<String> getFormedCookingDatesList(List<MenuDate> lstAgendaDates) {
		ArrayList<String> lstDates = new ArrayList<String>();	
		
		// Entry 0 is "verwijder van agenda" when agenda dates exist, else "niet gekozen"; day i
		// lands at index i + 1, so the list always holds 32 entries.
		String strFirstRawName = COOKING_DATE_NOTHING_SELECTED;
		if (lstAgendaDates.size() > 0)
			strFirstRawName = COOKING_DATE_REMOVE_FROM_AGENDA;
		
		lstDates.add(strFirstRawName);
		SimpleDateFormat dateFormatter = getSimpleDateFormat();

		//// Create list of 31 dates in words
		Date currentDate = new Date();
		for (int i = 0; i < 31; i++) {
			String strDate;
			
			if (i == 0)
				strDate = COOKING_DATE_TODAY;
			else if (i == 1)
				strDate = COOKING_DATE_TOMORROW;
			else
				strDate = dateFormatter.format(currentDate);
			
			boolean bDateInAgenda = false;
			// A day gets at most one marker even when several agenda rows match it.
			for (int j = 0; j < lstAgendaDates.size(); j++) {
				if (lstAgendaDates.get(j).isEqualToDate(currentDate)) 
					bDateInAgenda = true;				
			}
			
			if (bDateInAgenda) 
				strDate += SELECTED_DATE_SYMBOL;
			
			lstDates.add(strDate);				
			// Date.setDate normalises overflow, so the last day of a month plus one becomes the
			// first day of the next month.
			currentDate.setDate(currentDate.getDate() + 1);
		}
		
		return lstDates;
	}
	
	// for detecting of date in recipe cooking date form after menu position choosing
	public static Date getCookingDateFromString(String strCookingDate) {
		Date targetDate = null;
		strCookingDate = strCookingDate.replace(SELECTED_DATE_SYMBOL, "");
		
		try{ 
			if (strCookingDate.compareTo(COOKING_DATE_TODAY) == 0)
				targetDate = new Date();
			else if (strCookingDate.compareTo(COOKING_DATE_TOMORROW) == 0) {
				targetDate = new Date();
				targetDate.setDate(targetDate.getDate() + 1);
			}
			else {
				SimpleDateFormat dateFormatter = getSimpleDateFormat();
				// With no year in the pattern, parsing yields that day in 1970. It is then moved
				// to the current year, or to next year when that falls before now, as for a month
				// already past this year.
				targetDate = dateFormatter.parse(strCookingDate);
				
				Calendar calendar = GregorianCalendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				int currentYear = calendar.get(Calendar.YEAR);
				
				// set current year according to the source date
				calendar.setTime(targetDate);
				calendar.set(Calendar.YEAR, currentYear);
				targetDate = calendar.getTime();
				
				// if the date is less than current date - add next year
				if (targetDate.getTime() < System.currentTimeMillis()) {
					calendar.set(Calendar.YEAR, currentYear + 1);
				  targetDate = calendar.getTime();
				}
			}
			DateUtils.roundDateToDayFormat(targetDate);
		} catch ( ParseException e1 ) {
		  FileUtil.appendLog(e1.getStackTrace());
		}
		
		return targetDate;
	}

	public static String getStringFromCookingDate(Date cookingDate) {
		SimpleDateFormat dateFormatter = getSimpleDateFormat();
		return dateFormatter.format(cookingDate);
	}	

	public void tryToInsertDate(MenuDate cookingDate) {
		// A row is inserted only when none has the same menuId and exactly the same date
		// milliseconds, so callers should round dates the same way as stored ones.
		ArrayList<MenuDate> lstExistingDates = (ArrayList<MenuDate>)findByProperties("date", String.format("%d", cookingDate.date.getTime()), "menuId", String.format("%d", cookingDate.menuId));
		if (lstExistingDates.size() == 0)
			create(cookingDate);
	}
	
	public ArrayList<MenuDate> getMenuDatesFromDateInterval(Date fromDate, Date toDate) {
		ArrayList<MenuDate> lstMenuDatesForMonth = new ArrayList<MenuDate>();
		
        GregorianCalendar from = new GregorianCalendar();
        GregorianCalendar to   = new GregorianCalendar();

        from.setTime(fromDate);
        to.setTime(toDate);

        // Both bounds are inclusive, and the query spans all menus.
        String[] diArgs = new String[] { String.format("%d", from.getTimeInMillis()), String.format("%d", to.getTimeInMillis())};
        lstMenuDatesForMonth.addAll(queryForList("date >= ? AND date <= ?", diArgs, "_ID ASC", this));
		
		return lstMenuDatesForMonth;
	}

}
