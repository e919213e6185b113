/*
 * Contract for an item with a unique key, a numeric quantity and its unit code.
 */
package nl.belbetra.model;

public interface ItemWithQuantity {
	long getUniqueKey();
	
	double getQuantity();
	
	String getUnitCode();
}
