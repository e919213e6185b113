/*
 * Represents a single day cell of the agenda grid. It inflates its layout into itself and shows
 * the day-of-month number, a marker for cooking dates and a selection marker. Binding a date
 * through setDateTakingIntoAccountSelectedMonthAndYear also chooses white text for days in the
 * displayed month and blue for days spilling over from neighbouring months. The selection state is
 * kept in m_nCurrentState and mirrored by the selection image through toggleState or setSelected.
 */
package nl.belbetra.hoogvliet.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import nl.belbetra.hoogvliet.app.R;

public class AgendaDayView extends FrameLayout {
	private static final int STATE_NORMAL = 0;
	private static final int STATE_SELECTED = 1;
	
	private TextView m_tvAgendaDay = null;
	
	private ImageView m_ivCookingDate = null;
	
	private ImageView m_ivSelectedDate = null;
	
	private int m_nCurrentMonthFontColor = 0;
	private int m_nAnotherMonthFontColor = 0;
	
	/**
	 * Milliseconds of the bound date. It stays 0 until a date is set, in which case getDate
	 * returns the epoch.
	 */
	private long m_uDate = 0;
	
	private int m_nCurrentState = STATE_NORMAL;

	public AgendaDayView(Context context) {
		super(context);
		
		inflateLayoutAndBindViews(context);
	}
	
	public AgendaDayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		inflateLayoutAndBindViews(context);
	}
	
	public AgendaDayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		inflateLayoutAndBindViews(context);
	}
	
	/**
	 * Every constructor runs this, so the three child views and both text colours are ready before
	 * any setter is called.
	 */
	private void inflateLayoutAndBindViews(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.agenda_day_view, this);
		
		m_tvAgendaDay = (TextView)findViewById(R.id.agenda_day_text);
		
		m_ivCookingDate = (ImageView)findViewById(R.id.agenda_menu_nonempty_image);
		
		m_ivSelectedDate = (ImageView)findViewById(R.id.agenda_day_selected_image);
		
		m_nCurrentMonthFontColor = Color.WHITE;
		m_nAnotherMonthFontColor = Color.rgb(0, 153, 255);
	}
	
	/**
	 * nMonth uses the zero-based Calendar.MONTH numbering, because it is compared directly with
	 * calendarDate.get(Calendar.MONTH).
	 */
	public void setDateTakingIntoAccountSelectedMonthAndYear(long uDate, int nMonth, int nYear) {
		m_uDate = uDate;
		
		GregorianCalendar calendarDate = new GregorianCalendar();
		calendarDate.setTimeInMillis(uDate);
		
		if ((calendarDate.get(Calendar.MONTH) == nMonth) && (calendarDate.get(Calendar.YEAR) == nYear)) {
			m_tvAgendaDay.setTextColor(m_nCurrentMonthFontColor);
		} else {
			m_tvAgendaDay.setTextColor(m_nAnotherMonthFontColor);
		}
		
		// Shows only the day of month, formatted in the default locale.
		m_tvAgendaDay.setText(String.format("%d", calendarDate.get(Calendar.DAY_OF_MONTH)));
	}
	
	public void setCookingDateImageVisibility(boolean bSetVisibility) {
		m_ivCookingDate.setVisibility(bSetVisibility ? View.VISIBLE : View.INVISIBLE);
	}
	
	public Date getDate() {
		return new Date(m_uDate);
	}
	
	/**
	 * Flips between the two states: a normal cell becomes selected and shows the marker, and a
	 * selected cell hides it again.
	 */
	public void toggleState() {
		boolean bSetVisibility = (m_nCurrentState == STATE_NORMAL);
		
		m_ivSelectedDate.setVisibility(bSetVisibility ? View.VISIBLE : View.INVISIBLE);
		m_nCurrentState = bSetVisibility ? STATE_SELECTED : STATE_NORMAL;
	}
	
	@Override
	public void setSelected(boolean bSelected) {
		m_ivSelectedDate.setVisibility(bSelected ? View.VISIBLE : View.INVISIBLE);
		m_nCurrentState = bSelected ? STATE_SELECTED : STATE_NORMAL;
	}

}
