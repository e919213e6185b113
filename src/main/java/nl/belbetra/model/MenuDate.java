/*
 * Links a menu to a calendar date and compares dates by day.
 */
package nl.belbetra.model;

import java.util.Date;

import nl.dornevio.android.data.dao.annotations.Column;

public class MenuDate {
	
	@Column (autoNumber = true)
	public Long id;
	
	@Column (nullable = false)
	public Long menuId;
	
	@Column (nullable = false)
	public Date date;
	
	//compares only year, month and day
	public boolean isEqualToDate(Date date2) {
		boolean isEqual = false;
		
		isEqual = (this.date.getYear() == date2.getYear()) 
					&& (this.date.getMonth() == date2.getMonth())
						&& (this.date.getDate() == date2.getDate());
		
		return isEqual;
	}

}
