/*
 * Supplies a value of type T on demand through its single method.
 */
package nl.dornevio.android.util;

public interface Provider<T> {
	T provide();
}
