/*
 * Unchecked exception carrying a message key, an optional format string and its arguments.
 * getMessage formats the string with the arguments, and without one falls back to the Throwable
 * message, which is the key unless a default message was given together with a cause.
 */
package nl.dornevio.android.util;

public class ParameterizedException extends RuntimeException {

    private static final long serialVersionUID = 4938287936745832335L;

    private String messageKey = null;

    private String defaultMessage = null;

    private Object[] messageParams = new Object[0];

    public ParameterizedException(String messageKey) {
	super(messageKey);
	this.messageKey = messageKey;
    }

    public ParameterizedException(String messageKey, String defaultMessage) {
	super(messageKey);
	this.messageKey = messageKey;
	this.defaultMessage = defaultMessage;
    }

    public ParameterizedException(String messageKey, String defaultMessage, Throwable t) {
	super(defaultMessage, t);
	this.messageKey = messageKey;
	this.defaultMessage = defaultMessage;
    }

    public ParameterizedException(String messageKey, Throwable t) {
	super(messageKey, t);
	this.messageKey = messageKey;
    }

    public ParameterizedException(Throwable t) {
	super(t);
    }

    /**
     * A call with only a key and a default message picks the two-string constructor instead, since
     * Java prefers a non-varargs match; params then stays the empty array.
     */
    public ParameterizedException(String messageKey, String defaultMessage, Object... params) {
	this(messageKey, defaultMessage);
	messageParams = params;
    }

    public ParameterizedException(String messageKey, String defaultMessage, Throwable t, Object... params) {
	this(messageKey, defaultMessage, t);
	messageParams = params;
    }

    public String getMessageKey() {
	// Only the Throwable-only constructor leaves the key null, so the class name stands in for it.
	return (messageKey == null) ? this.getClass().getName() : messageKey;
    }

    public String getDefaultMessage() {
	return defaultMessage;
    }

    public Object[] getMessageParameters() {
	return messageParams;
    }

    @Override
    public String getMessage() {
	// "Item %s missing" with params {"x"} gives "Item x missing"; a literal percent sign in
	// defaultMessage must be written as %%.
	return (defaultMessage != null) ? String.format(defaultMessage, messageParams) : super.getMessage();
    }

    @Override
    public String getLocalizedMessage() {
	return getMessage();
    }
}
