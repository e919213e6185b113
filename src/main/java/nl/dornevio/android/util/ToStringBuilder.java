package nl.dornevio.android.util;

/**
 * This class supports the construction of toString() methods for objects. This provides a convenient way to construct
 * the string result.
 */
public class ToStringBuilder {
  private static final String fieldSeparator = ";";
  private StringBuilder buffer;
  private Object object;
  private int fieldCount;
  private boolean finished;

  /**
   * Creates a builder for a class, the field value object are appended by the append method.
   *
   * @param o The object.
   */
  public ToStringBuilder(Object o) {
    // Output looks like "com.example.Foo@1a2b[x=1;y=[null]]". A null object yields "[null]".
    this.buffer = new StringBuilder(128);
    this.fieldCount = 0;
    this.finished = false;
    this.object = o;
    if (o == null) {
      this.buffer.append("[null");
    }
    else {
      this.buffer.append(o.getClass().getName()).append("@").append(Integer.toHexString(o.hashCode())).append("[");
    }
  }

  /**
   * Appends a value to the string describing the objects.
   *
   * @param fieldName The field name.
   * @param value The field value (objects will be formatted using toString method).
   * @return This builder.
   */
  public ToStringBuilder append(String fieldName, Object value) {
    // Fields are ignored for a null object, so its output stays "[null]".
    if (this.object != null) {
      if (this.fieldCount++ > 0) {
        this.buffer.append(fieldSeparator);
      }
      this.buffer.append(fieldName);
      this.buffer.append("=");
      if (value == null) {
        this.buffer.append("[null]");
      }
      else {
        this.buffer.append(value.toString());
      }
    }
    return this;
  }

  /**
   * Return the built string.
   */
  @Override
  public String toString() {
    // The finished flag makes repeated toString calls add the closing bracket only once.
    if (!this.finished) {
      this.buffer.append("]");
      this.finished = true;
    }
    return this.buffer.toString();
  }
}
