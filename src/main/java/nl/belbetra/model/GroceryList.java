/*
 * Stored grocery-list row mapped through @Column fields; type holds one of the GROCERY_TYPE_*
 * strings, and shopType, the only optional column, holds one of the GROCERY_SHOP_TYPE_* strings.
 */
package nl.belbetra.model;

import nl.dornevio.android.data.dao.annotations.Column;

public class GroceryList {
	
	public static String GROCERY_TYPE_GENERIC = "GENERIC";	//generic grocery list
	public static String GROCERY_TYPE_SPECIALITY = "SPECIALITY";	//speciality grocery list
	public static String GROCERY_TYPE_CUSTOM = "CUSTOM";	//custom grocery list
	public static String GROCERY_TYPE_DEFAULT = "STANDARD";	//regular standard grocery list
	public static String GROCERY_TYPE_DONTWANT = "DONTWANT";	//groceries which are not wanted by the user
	
	/**
	 * Codes for the shopType column, naming the kind of shop the list belongs to.
	 */
	public static final String GROCERY_SHOP_TYPE_BAKER = "BAKER";
	public static final String GROCERY_SHOP_TYPE_BUTCHER = "BUTCHER";
	public static final String GROCERY_SHOP_TYPE_DELICACIES = "DELICACIES";
	public static final String GROCERY_SHOP_TYPE_FISH = "FISH";
	public static final String GROCERY_SHOP_TYPE_GREENGROCER = "GREENGROCER";
	public static final String GROCERY_SHOP_TYPE_SUPER = "SUPER";
	
	
	/**
	 * autoNumber=true means the storage layer generates this id, unlike Menu.id, which the caller
	 * must set.
	 */
	@Column(autoNumber=true)
	public Long id;
	
	@Column(nullable = false)
	public String name;
	
	@Column
	public String shopType;
	
	@Column(nullable = false)
	public Long sortOrder;
	
	@Column(nullable = false)
	public String type;
}
