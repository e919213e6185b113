/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package nl.belbetra.app;

public class QQFactory {
}
