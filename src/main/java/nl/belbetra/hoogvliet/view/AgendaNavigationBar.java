/*
 * Shows the agenda's month heading. setMonthAndYear turns a zero-based month and a year into the
 * first day of that month and prints it as the full month name followed by the four-digit year.
 */
package nl.belbetra.hoogvliet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import nl.belbetra.hoogvliet.app.R;

public class AgendaNavigationBar extends LinearLayout {
	
	private TextView m_tvCurrentDate = null;
	
	/**
	 * Uses the default locale, so the month name follows the device language.
	 */
	private SimpleDateFormat m_dateFormatter = new SimpleDateFormat("MMMM yyyy");
	
	public AgendaNavigationBar(Context context) {
		super(context);
		
		inflateAndBindViews(context);
	}
	
	public AgendaNavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		inflateAndBindViews(context);
	}
	
	
	private void inflateAndBindViews(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.agenda_navigation_bar, this);
		
		m_tvCurrentDate = (TextView)findViewById(R.id.agenda_navigation_bar_date);
	}
	
	/**
	 * The day is fixed at 1 because only the month and year appear in the pattern.
	 */
	public void setMonthAndYear(int nMonth, int nYear) {
		GregorianCalendar calendarDate = new GregorianCalendar(nYear, nMonth, 1);
		m_tvCurrentDate.setText(m_dateFormatter.format(calendarDate.getTime()));
	}

}
