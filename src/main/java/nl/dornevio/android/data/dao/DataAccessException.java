/*
 * Unchecked exception for database failures, so callers need no throws clause; it can carry the
 * exception that caused it.
 */
package nl.dornevio.android.data.dao;

/**
 * Unchecked exception for failures while reading or writing the database.
 */
public class DataAccessException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DataAccessException(String message) {
		super(message);
	}

	public DataAccessException(String message, Throwable cause) {
		super(message, cause);
	}
}
