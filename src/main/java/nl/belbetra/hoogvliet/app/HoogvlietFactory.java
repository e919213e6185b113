/*
 * Declares HoogvlietFactory, a public class with no fields or methods.
 */
package nl.belbetra.hoogvliet.app;

public class HoogvlietFactory {

}
