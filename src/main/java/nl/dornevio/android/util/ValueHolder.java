package nl.dornevio.android.util;

/**
 * This class provides a means to get a value returned from a method in a parameter object.
 */
public class ValueHolder<T> {
  /**
   * Lets a method hand a result back through a parameter.
   */
  public T value;
  
  @Override
  public String toString() {
    return (this.value == null ? "null" : this.value.toString());
  }
}
