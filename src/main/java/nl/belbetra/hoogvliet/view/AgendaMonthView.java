/*
 * Shows one month as up to six AgendaWeekView rows beneath an AgendaNavigationBar that names the
 * month. setCurrentMonthAndYear must run first. It stores the first day of the month, asks
 * DateUtils how many weeks the month spans, and fills the rows week by week, skipping row 0 and
 * hiding the flip-flop container unless six weeks are needed. Month navigation moves the stored
 * calendar and rebuilds through the same method. Cooking and selected dates are forwarded to every
 * row, and each row decides what to show.
 */
package nl.belbetra.hoogvliet.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import nl.dornevio.android.util.DateUtils;
import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.utils.LogUtils;

public class AgendaMonthView extends FrameLayout {
	private static final int FIVE_WEEKS = 5;
	private static final int SIX_WEEKS = 6;
	private static final int UNKNOWN_VALUE = -1;
	
	/**
	 * Stays -1 until setCurrentMonthAndYear runs. Until then getFirstDate treats the month as not
	 * having six weeks.
	 */
	private int m_nNumberOfWeeks = UNKNOWN_VALUE;
	
	/**
	 * Null until setCurrentMonthAndYear runs, so navigation and getMonthAndYearDate depend on that
	 * call happening first.
	 */
	private GregorianCalendar m_currentCalendarDate = null;
	
	private long m_uSelectedDate = 0;
	
	private ArrayList<AgendaWeekView> m_lstWeekViews = new ArrayList<AgendaWeekView>();
	
	private AgendaNavigationBar m_vNavigationBar = null;
	
	private LinearLayout m_llWeeksFlipFlop = null;
	
	public AgendaMonthView(Context context) {
		super(context);
		
		inflateLayoutAndBindViews(context);
	}
	
	public AgendaMonthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		inflateLayoutAndBindViews(context);
	}
	
	public AgendaMonthView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		inflateLayoutAndBindViews(context);
	}
	
	private void inflateLayoutAndBindViews(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.agenda_month_view, this);
		
		// The row order in this list is the on-screen week order. Index 0 is used only for
		// six-week months, and the last index supplies getLastDate.
		m_lstWeekViews.add((AgendaWeekView)findViewById(R.id.agenda_month_first_week));
		m_lstWeekViews.add((AgendaWeekView)findViewById(R.id.agenda_month_second_week));
		m_lstWeekViews.add((AgendaWeekView)findViewById(R.id.agenda_month_third_week));
		m_lstWeekViews.add((AgendaWeekView)findViewById(R.id.agenda_month_fourth_week));
		m_lstWeekViews.add((AgendaWeekView)findViewById(R.id.agenda_month_fifth_week));
		m_lstWeekViews.add((AgendaWeekView)findViewById(R.id.agenda_month_sixth_week));
	
		m_vNavigationBar = (AgendaNavigationBar)findViewById(R.id.agenda_navigation_bar);
		
		m_llWeeksFlipFlop = (LinearLayout)findViewById(R.id.agenda_month_weeks_flip_flop);
		
		Bitmap bmGridImage = BitmapFactory.decodeResource(getResources(), R.drawable.hv_agenda_bg_grid);
		
		// Uses one sixth of the grid background's height, enlarged by 5%. For example, a
		// 600-pixel-high image gives (600 / 6) * 1.05 = 105 after truncation.
		int nGridShift = (int)((bmGridImage.getHeight() / (double)SIX_WEEKS) * 1.05f);
		
		m_vNavigationBar.setMinimumHeight(nGridShift);
		m_llWeeksFlipFlop.setMinimumHeight(nGridShift);
	}
	
	public void setCurrentMonthAndYear(int nMonth, int nYear) {
		m_currentCalendarDate = new GregorianCalendar(nYear, nMonth, 1);
		
		m_vNavigationBar.setMonthAndYear(nMonth, nYear);
		
		// nMonth is zero-based, matching the GregorianCalendar constructor used above.
		m_nNumberOfWeeks = DateUtils.getNumberOfWeeksInDateWithMonthAndYear(nMonth, nYear);
		
		boolean bIsSixWeeksInMonth = (m_nNumberOfWeeks == SIX_WEEKS);
		m_llWeeksFlipFlop.setVisibility(bIsSixWeeksInMonth ? View.VISIBLE : View.GONE);
		
		GregorianCalendar weekDate = new GregorianCalendar(nYear, nMonth, 1);
		
		// A six-week month fills rows 0–5. Any other count fills rows 1–5, so the last row is
		// filled in both cases.
		int i = (bIsSixWeeksInMonth ? 0 : 1);
		for (; i<m_lstWeekViews.size(); ++i) {
			AgendaWeekView vAgendaWeek = m_lstWeekViews.get(i);
			vAgendaWeek.setCurrentMonthAndYear(nMonth, nYear);
			
			// Each row receives a date seven days after the previous row's, starting from the
			// first of the month, and its old cooking markers are cleared.
			vAgendaWeek.setWeekDependsOnDate(weekDate.getTime());
			vAgendaWeek.removeAllCookingDates();
			
			weekDate.add(Calendar.WEEK_OF_YEAR, 1);
		}
	}
	
	public void setCookingDate(Date date) {
		// Passes the date to every row without filtering, so each week must ignore dates outside
		// its own days.
		for (AgendaWeekView vAgendaWeek : m_lstWeekViews) {
			vAgendaWeek.setCookingDate(date);
		}
	}
	
	/**
	 * Adding a month keeps a valid calendar date, because GregorianCalendar clamps the day.
	 * setCurrentMonthAndYear then resets the stored calendar to day 1 of the new month.
	 */
	public void goToNextMonth() {
		m_currentCalendarDate.add(Calendar.MONTH, 1);
		
		// The log adds 1 to the month because Calendar.MONTH counts from 0.
		LogUtils.logInfo("Agenda", "Try to set next date: %d.%d.%d", m_currentCalendarDate.get(Calendar.DAY_OF_MONTH), (m_currentCalendarDate.get(Calendar.MONTH) + 1), m_currentCalendarDate.get(Calendar.YEAR));
		
		setCurrentMonthAndYear(m_currentCalendarDate.get(Calendar.MONTH), m_currentCalendarDate.get(Calendar.YEAR));
	}
	
	public void goToPreviousMonth() {
		m_currentCalendarDate.add(Calendar.MONTH, -1);
		
		LogUtils.logInfo("Agenda", "Try to set previous date: %d.%d.%d", m_currentCalendarDate.get(Calendar.DAY_OF_MONTH), (m_currentCalendarDate.get(Calendar.MONTH) + 1), m_currentCalendarDate.get(Calendar.YEAR));
		
		setCurrentMonthAndYear(m_currentCalendarDate.get(Calendar.MONTH), m_currentCalendarDate.get(Calendar.YEAR));
	}
	
	/**
	 * When the displayed month is the current month, this moves the stored calendar to today's
	 * day. Otherwise it keeps the stored day. The day change persists in m_currentCalendarDate
	 * until the next rebuild.
	 */
	public Date getMonthAndYearDate() {
		GregorianCalendar currentCalendarDate = new GregorianCalendar();
		currentCalendarDate.setTime(new Date());
		
		if ((m_currentCalendarDate.get(Calendar.YEAR) == currentCalendarDate.get(Calendar.YEAR)) && (m_currentCalendarDate.get(Calendar.MONTH) == currentCalendarDate.get(Calendar.MONTH))) {
			m_currentCalendarDate.set(Calendar.DAY_OF_MONTH, currentCalendarDate.get(Calendar.DAY_OF_MONTH));
		}
		
		return m_currentCalendarDate.getTime();
	}
	
	public Date getFirstDate() {
		// Months without six weeks start at row 1, matching the loop in setCurrentMonthAndYear.
		int nWeekIndex = (m_nNumberOfWeeks == SIX_WEEKS ? 0 : 1);
		AgendaWeekView agendaWeek = m_lstWeekViews.get(nWeekIndex);
		
		return agendaWeek.getDateOfDayWithIndex(AgendaWeekView.FIRST_DAY_INDEX);
	}
	
	public Date getLastDate() {
		// Always reads the seventh day of the sixth row, which setCurrentMonthAndYear fills for
		// both five- and six-week months.
		return m_lstWeekViews.get(m_lstWeekViews.size() - 1).getDateOfDayWithIndex(AgendaWeekView.SEVENTH_DAY_INDEX);
	}
	
	/**
	 * Stores the date as milliseconds for getSelectedDate and forwards the same Date to every row,
	 * so each week can mark or clear its own cell.
	 */
	public void setSelectedDate(Date date) {
		DateUtils.roundDateToDayFormat(date);
		
		GregorianCalendar calendarDate = new GregorianCalendar();
		calendarDate.setTime(date);
		
		m_uSelectedDate = calendarDate.getTimeInMillis();
		
		for (AgendaWeekView vAgendaWeek : m_lstWeekViews) {
			vAgendaWeek.setSelectedDate(date);
		}
	}
	
	public long getSelectedDate() {
		return m_uSelectedDate;
	}
	
}
