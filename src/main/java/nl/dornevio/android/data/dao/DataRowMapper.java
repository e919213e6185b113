package nl.dornevio.android.data.dao;

import android.database.Cursor;

/** 
 * Simple interface for mapping one row of a given cursor to
 * (possibly transient) objects.
 */
public interface DataRowMapper<T> {

	/** 
     * Implementations must implement this method to map each row of data
     * in the cursor. This method should not move the cursor;
     * it is only supposed to map values of the current row.
     * 
     * @param c		the cursor to read from (careful, it must not be closed)
     * @return		the result object of the specific type, null rows are skipped
     */
    T mapRow(final Cursor c);

}
