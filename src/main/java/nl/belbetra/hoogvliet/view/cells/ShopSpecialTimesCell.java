/*
 * A row for one exceptional opening day of a shop, with date, title, day and time labels. Both
 * constructors share init, which inflates the layout through LayoutInflater.from and binds the
 * four labels.
 */
package nl.belbetra.hoogvliet.view.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.model.Shop;

public class ShopSpecialTimesCell extends LinearLayout{

	TextView tvDate;
	TextView tvTitle;
	TextView tvDay;
	TextView tvWorkingTime;
	
	public ShopSpecialTimesCell(Context context) 
	{
		super(context);
		init(context);
	}
	public ShopSpecialTimesCell(Context context, AttributeSet attrs)
	{
		super( context, attrs );
		init( context );
	}
	private void init(Context context)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.shop_spec_time_cell, this );
		tvDate = ( TextView )findViewById( R.id.tvDate );
		tvTitle = ( TextView )findViewById( R.id.tvTitle );
		tvDay = ( TextView )findViewById( R.id.tvDay );
		tvWorkingTime = ( TextView )findViewById( R.id.tvTime );
	}
	
	/**
	 * dayValues must not be null, because its fields are read without a check.
	 */
	public void setDayValues( Shop.ExceptionDay dayValues )
	{
		tvDate.setText( dayValues.exceptionDate );
		tvTitle.setText( dayValues.dayName );
		// The time label prefers a non-empty exceptionText, then a non-empty workingTime, then the
		// close_all_day string resource. For example, an empty exceptionText with a workingTime of
		// "8:00-20:00" shows the working time.
		if ( null != dayValues.exceptionText && 0 < dayValues.exceptionText.length() )
		{
			tvWorkingTime.setText(dayValues.exceptionText);
		}
		else if ( null != dayValues.workingTime && 0 < dayValues.workingTime.length() )
		{
			tvWorkingTime.setText( dayValues.workingTime );
		}
		else
		{
			tvWorkingTime.setText( R.string.close_all_day );
		}
		
		tvDay.setText( dayValues.day );
	}
}
