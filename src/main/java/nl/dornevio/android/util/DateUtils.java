/*
 * Static helpers that change Date objects in place by passing them through a GregorianCalendar in
 * the default time zone, plus month sizing queries that take zero-based Calendar months.
 */
package nl.dornevio.android.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtils
{
public static void roundDateToDayFormat(Date date)
{
	GregorianCalendar calendar = new GregorianCalendar();
	calendar.setTime(date);
	// The three-field constructor leaves hour, minute, second and millisecond at zero, so the date
	// becomes local midnight of its own day.
	GregorianCalendar roundedCalendar = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	date.setTime(roundedCalendar.getTimeInMillis());
}


public static void setNextDate(Date date) {
	addSomeDaysToDate(date, 1);
}

public static void setPreviousDate(Date date) {
	addSomeDaysToDate(date, -1);
}

public static void addSomeDaysToDate(Date date, int nDays) {
	GregorianCalendar calendar = new GregorianCalendar();
	calendar.setTime(date);
	// Calendar.add rolls over months and years, so one day after the last day of a month lands on
	// the first of the next.
	calendar.add(Calendar.DAY_OF_MONTH, nDays);
	date.setTime(calendar.getTimeInMillis());
}

public static int getNumberOfDaysInMonth(int month, int year)
{
	return new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
}

/**
 * Weeks start on Monday; the count includes the partial first and last weeks.
 */
public static int getNumberOfWeeksInDateWithMonthAndYear(int month, int year)
{
	GregorianCalendar calendar = new GregorianCalendar(year, month, 1);
	calendar.setFirstDayOfWeek(Calendar.MONDAY);
	calendar.setMinimalDaysInFirstWeek(1);
	// A 31-day month starting on a Sunday gives 6: the lone Sunday forms week 1 because one day
	// suffices, and five more weeks follow.
	return calendar.getActualMaximum(Calendar.WEEK_OF_MONTH);
}
}
