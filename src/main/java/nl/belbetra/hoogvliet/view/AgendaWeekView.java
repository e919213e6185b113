package nl.belbetra.hoogvliet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import nl.dornevio.android.util.DateUtils;
import nl.belbetra.hoogvliet.app.R;

/**
 * Row of seven day cells, Monday first. Every public method casts the children to AgendaDayView,
 * so each bound id must be an AgendaDayView in the layout.
 */
public class AgendaWeekView extends LinearLayout
{
	// statics!
	public static final int FIRST_DAY_INDEX = 0;
	public static final int SECOND_DAY_INDEX = 1;
	public static final int THIRD_DAY_INDEX = 2;
	public static final int FOURTH_DAY_INDEX = 3;
	public static final int FIFTH_DAY_INDEX = 4;
	public static final int SIXTH_DAY_INDEX = 5;
	public static final int SEVENTH_DAY_INDEX = 6;
	
	private static final int UNKNOWN_VALUE = -1;
	private static final int FIRST_MONTH_VALUE = 0;
	private static final int LAST_MONTH_VALUE = 11;
	
	//+++ 1. member variables
	//    either primitives data within getter/setter
	//    or views and such without getter/setter
	
	// the seven day views of the week, in order starting with monday
	private ArrayList<View> m_lstWeekDaysViews = new ArrayList<View>();
	
	// we wanna be able to easily locate days (by date) to change just the visibility of "current date"-Image
	// use (already rounded) date time as key
	// AgendaDayView as value
	private HashMap<Long, AgendaDayView> m_mapFastSearchByDate = new HashMap<Long, AgendaDayView>();
	
	/**
	 * Stays -1 until setCurrentMonthAndYear gets a month in 0..11. Until then, -1 is passed to the
	 * day views as the selected month and year.
	 */
	private int m_nCurrentMonth = UNKNOWN_VALUE;
	private int m_nCurrentYear = UNKNOWN_VALUE;
	
	//--- member variables

	
	//+++ 2. standard constructor(s)

	public AgendaWeekView(Context context)
	{	super(context);
		inflateLayoutAndBindViews(context);
	}
	public AgendaWeekView(Context context, AttributeSet attrs)
	{	super(context, attrs);
		inflateLayoutAndBindViews(context);
	}
	//--- standard constructor(s)
	

	//+++ 8. private methods
	private void inflateLayoutAndBindViews(Context context)
	{
		// Inflate the layout
		final LayoutInflater  linflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		linflater.inflate(R.layout.agenda_week_view, this);

		// bind:
		m_lstWeekDaysViews.add(findViewById(R.id.agenda_week_first_day));
		m_lstWeekDaysViews.add(findViewById(R.id.agenda_week_second_day));
		m_lstWeekDaysViews.add(findViewById(R.id.agenda_week_third_day));
		m_lstWeekDaysViews.add(findViewById(R.id.agenda_week_fourth_day));
		m_lstWeekDaysViews.add(findViewById(R.id.agenda_week_fifth_day));
		m_lstWeekDaysViews.add(findViewById(R.id.agenda_week_sixth_day));
		m_lstWeekDaysViews.add(findViewById(R.id.agenda_week_seventh_day));
	}
	//--- private methods

	
	//+++ 9. public methods
	
	public void setWeekDependsOnDate(Date date)
	{
		// first, round/crop the time portion of date...
		DateUtils.roundDateToDayFormat(date);

		// the first day of this week always has to be monday
		// so lets init a calendar instance with the date and decrement it by one
		// until it gets a monday.
		// then this will be set as start for our week
		GregorianCalendar calendarDate = new GregorianCalendar();
		// Step back one day at a time. A Thursday takes three steps to reach Monday, a Sunday
		// takes six, and a Monday takes none.
		calendarDate.setTime(date);
		
		// weekday is represented as integer value
		// also monday is declared as day no. 2 in calendar
		while(calendarDate.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
		{
			// add() on DAY_OF_WEEK moves the whole date by a day, so stepping back crosses month
			// and year borders correctly.
			calendarDate.add(Calendar.DAY_OF_WEEK, -1);
		}
		
		// should we just simple renew our hashmap
		// or advise the single views to override each other date
		// (points to the same object as comfy stored in hashmap)?
		m_mapFastSearchByDate.clear();
		
		
		// now, we can set the weekday for our seven day views
		// BUT, taking into account if a date belongs to (currently) selected month
		// or is from next/previous month. Knowledge of that fact we get thru m_nCurrentMonth
		// (in very definition of MVC the view should know as less as possible; actually it should know nothing)
		for (View nextWeekday : m_lstWeekDaysViews)
		{
			AgendaDayView view = (AgendaDayView) nextWeekday;
			
			// now set the date of date of this day item
			long uMillis = calendarDate.getTimeInMillis();
			// Keys are the exact millis of each cell, so setCookingDate only finds a day when its
			// time of day equals the week start's.
			view.setDateTakingIntoAccountSelectedMonthAndYear(uMillis, m_nCurrentMonth, m_nCurrentYear);
			
			// add it to hashmap (after normalizing it to day format)
			// so that we can locate it by date without searching for it int listview
			m_mapFastSearchByDate.put(uMillis, view);
			
			// then, set calendar date to next day (careful: increasing by one month would do it for last few
			// days as there half a week already belong to next month, remember? 
			calendarDate.add(Calendar.DATE, 1);			
		}
	}

	public void setCurrentMonthAndYear(int nMonth, int nYear)
	{
		// A month outside 0..11 is ignored entirely: the stored month and year and the cells stay
		// unchanged. The year is not checked.
		if (	nMonth >= FIRST_MONTH_VALUE
			&&	nMonth <= LAST_MONTH_VALUE
			)
		{
			m_nCurrentMonth = nMonth;
			m_nCurrentYear = nYear;
			
			// when month & year is set, the week visually should be "corrected"
			// by grayingout days that overlap with other month of calendar grid!
			// walk thru the days and reset them...but how?
			for (View nextWeekday : m_lstWeekDaysViews)
			{
				AgendaDayView view = (AgendaDayView) nextWeekday;
				Date date = view.getDate();
				// Cells that have no date yet, because no week was set, are skipped.
				if (date != null)
				{
					// okay, got the date., no we have to graiout this day (or set it normal) depending on
					// its date being overlapping with current month or not
					GregorianCalendar calendarDate = new GregorianCalendar();
					calendarDate.setTime(date);
					// Same date again; only the in-month or out-of-month rendering changes.
					view.setDateTakingIntoAccountSelectedMonthAndYear(calendarDate.getTimeInMillis(), m_nCurrentMonth, m_nCurrentYear);
				}				
			}
		}
	}
	
	public void setCookingDate(Date date)
	{
		// ensure date is rounded and timezeroed
		DateUtils.roundDateToDayFormat(date);
		
		// fast-search for the proper date and set
		// for now, getting back null is valid behaviour (this week does not contain the date in question
		// or it is still to be defined if this view has to mind that case
		AgendaDayView view = m_mapFastSearchByDate.get(date.getTime());
		// Null means the date is not in this week, and nothing changes. Marks only accumulate
		// here; removeAllCookingDates clears them.
		if (view != null)
		{
			view.setCookingDateImageVisibility(true);
		}
	}
	
	public void setSelectedDate(Date date)
	{
		// gloabally remove selection from grid items
		// and highlight the single day that matches the current date
		DateUtils.roundDateToDayFormat(date);
		
		GregorianCalendar agendaCalendarDate = new GregorianCalendar();
		GregorianCalendar selectedCalendarDate = new GregorianCalendar();
		selectedCalendarDate.setTime(date);
		for (View nextWeekday : m_lstWeekDaysViews)
		{
			AgendaDayView view = (AgendaDayView)nextWeekday;
			
			// convert the objects day to a canoncial representation
			// and then compare them to our users selected date
			// getDate could be null tho
			Date date_tmp = view.getDate();
			DateUtils.roundDateToDayFormat(date_tmp);
			agendaCalendarDate.setTime(date_tmp);
			
			// Every cell is written, so at most one stays selected and a date outside this week
			// deselects all.
			view.setSelected(selectedCalendarDate.getTimeInMillis() == agendaCalendarDate.getTimeInMillis());
		}
	}
	
	public void removeAllCookingDates()
	{
		// not 100% happy with name
		// but it removes all the flags from day items that indicate
		// corresponding day is marked as "cooking date"
		// and really, our view does know nothing about meals.
		// just images
		for (View nextWeekday : m_lstWeekDaysViews)
		{
			AgendaDayView view = (AgendaDayView)nextWeekday;
			view.setCookingDateImageVisibility(false);
		}
	}
	
	/**
	 * An index outside 0..6 returns the epoch Date(0) instead of throwing. Within range it returns
	 * the cell's date, which can be null before a week is set.
	 */
	public Date getDateOfDayWithIndex(int nIdx)
	{
		// all airbags on, dude!
		Date date = new Date(0);
		
		if (	nIdx >= FIRST_DAY_INDEX
			&&	nIdx <= SEVENTH_DAY_INDEX
			)
		{
			AgendaDayView view = (AgendaDayView)(m_lstWeekDaysViews.get(nIdx));
			date = view.getDate();
		}
		
		return date;
	}
	//--- public methods

}
