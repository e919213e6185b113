/*
 * Holds the scanned products and the target grocery list as static state shared by the scan
 * screens. add merges repeat scans by product id, and setGroceryListType resolves a list id from a
 * type through the DAO. resetList restores the empty list, the generic type and id 1.
 */
package nl.belbetra.hoogvliet.app.barcode;

import java.util.ArrayList;
import java.util.List;

import nl.belbetra.data.GroceryListDao;
import nl.belbetra.model.GroceryList;
import nl.belbetra.service.BelbeTraManager;

public class HVBarcodeScanProductsContainer {

	public final static String EXTRA_GROCERY_LIST = "extra_grocery_list";
	
	private static String groceryListType = GroceryList.GROCERY_TYPE_GENERIC;
	private static long groceryListId = 1L;
	
	public static List<Product> list() { return list; };
	public static void resetList() {
		list = new ArrayList<Product>(); 
		groceryListType = GroceryList.GROCERY_TYPE_GENERIC;
		groceryListId = 1L;
	}
	public static long getListId() { return groceryListId; }
	
	private static List<Product> list = new ArrayList<Product>();
	
	public static int size() {
		return list != null ? list.size(): 0;
	}   
	
	public static void setGroceryListType(String type) {
		if (type != null) {
			groceryListType = type;
		} else {
			groceryListType = GroceryList.GROCERY_TYPE_GENERIC;
		}
        
        BelbeTraManager manager = BelbeTraManager.getInstance();
		if (manager != null) {
			GroceryListDao listDao = manager.getGroceryListDao();
			if (listDao != null) {
				// TODO: There could be multiple lists for one type.
				List<GroceryList> list = listDao.findByProperties("type", groceryListType);
				// Only the first list of the type is used. If none exists, or the manager or DAO
				// is missing, the previous id stays in place.
				if (list.size() > 0) {
					GroceryList firstGroceryListItem = list.get(0);
					groceryListId = firstGroceryListItem.id;
				}
			}
		}
	}
	
	public static long getGroceryListId() {
		return groceryListId;
	}
	
	public static void add(Product product) {
		// Check if product already exists
		boolean isFound = false;
		// The loop does not stop at a match, so every entry with the same id has its count raised.
		// For example, scanning one product twice leaves a single entry whose count was raised
		// once.
		for (Product prod : list) {
			if (prod.id.equals(product.id)) {
				prod.incrementCount();
				isFound = true;
			}
		}
		
		if (!isFound) {
			list.add(product);
		}
	}

}
