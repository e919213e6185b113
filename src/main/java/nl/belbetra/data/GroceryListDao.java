/*
 * Gives access to the GroceryList table: it supplies eight seed rows, and looks up lists by type,
 * restricted to shop type SUPER.
 */
package nl.belbetra.data;

import java.util.List;

import nl.dornevio.android.data.dao.DataAccessObject;
import nl.belbetra.model.GroceryList;

public class GroceryListDao extends DataAccessObject<GroceryList> {

	public GroceryListDao() {
		super(GroceryList.class);		
	}
	
	@Override
	public String[] getInitStatementsArray() {		
		// Fixed ids 1 to 8 are seeded. Only the GENERIC, STANDARD and DONTWANT rows use SUPER, so
		// the SPECIALTY lists are never returned by getGroceryList.
		String[] list = { "INSERT INTO GroceryList (_ID, type, shopType, name, sortOrder) VALUES(1,'GENERIC','SUPER','Boodschappen',0);",
		                  "INSERT INTO GroceryList (_ID, type, shopType, name, sortOrder) VALUES(2,'SPECIALTY','GREENGROCER','Groenteboer',10);",
		                  "INSERT INTO GroceryList (_ID, type, shopType, name, sortOrder) VALUES(3,'SPECIALTY','BUTCHER','Slager',20);",
		                  "INSERT INTO GroceryList (_ID, type, shopType, name, sortOrder) VALUES(4,'SPECIALTY','FISH','Viswinkel',30);",
		                  "INSERT INTO GroceryList (_ID, type, shopType, name, sortOrder) VALUES(5,'SPECIALTY','BAKER','Bakker',40);",
		                  "INSERT INTO GroceryList (_ID, type, shopType, name, sortOrder) VALUES(6,'SPECIALTY','DELICACIES','Delicatessen',50);",
		                  "INSERT INTO GroceryList (_ID, type, shopType, name, sortOrder) VALUES(7,'STANDARD','SUPER','Standard',0);",
										          "INSERT INTO GroceryList (_ID, type, shopType, name, sortOrder) VALUES(8,'DONTWANT','SUPER','DontWant',0);"
										                  };
		return list;
	}

	public GroceryList getShopGroceryList()
	{
		// With the seed data, this resolves to row 1, the GENERIC/SUPER list.
		return getGroceryList(GroceryList.GROCERY_TYPE_GENERIC);
	}

	public GroceryList getDefaultGroceryList()
	{
		return getGroceryList(GroceryList.GROCERY_TYPE_DEFAULT);
	}


	public GroceryList getGroceryList(String type)
	{
		GroceryList objList = null;
		// Returns the first list with this type and shop type SUPER, or null if none exists.
		// Callers such as GroceryItemDao.addGroceryItemsToGenericList read .id from the result.
		List<GroceryList> lstGroceryLists = findByProperties("type",type,"shopType","SUPER");
		if (lstGroceryLists.size() > 0) {
		    objList = lstGroceryLists.get(0);
		}
		return objList;
	}
	


}
