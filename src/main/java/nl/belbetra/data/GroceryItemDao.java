/*
 * Builds and stores grocery list rows, and reads them back sorted by category.
 * transformIngredientToGroceryArray turns menu ingredients into unsaved GroceryItem objects, using
 * the discount article, article and unit DAOs from the BelbeTraManager singleton.
 * refreshTableDataWithGroceryItem persists an item by adding its quantity to a matching row if one
 * exists, or inserting it otherwise, and then updates article statistics. getGroceryList runs a
 * raw query whose extra CategoryCode column is read by mapRow, the row mapper this class passes to
 * itself.
 */
package nl.belbetra.data;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import nl.dornevio.android.data.dao.DataAccessObject;
import nl.dornevio.android.data.dao.DataRowMapper;
import nl.belbetra.model.Article;
import nl.belbetra.model.DiscountArticle;
import nl.belbetra.model.GroceryItem;
import nl.belbetra.model.GroceryList;
import nl.belbetra.model.MenuIngredient;
import nl.belbetra.model.Unit;
import nl.belbetra.service.BelbeTraManager;

public class GroceryItemDao extends DataAccessObject<GroceryItem> implements DataRowMapper<GroceryItem> {

	/**
	 * Fallback for rows whose query-computed CategoryCode is null, applied in mapRow.
	 */
	private final static String DEFAULT_CATEGORY_CODE = "OTHER";
	
	public GroceryItemDao() {
		super(GroceryItem.class);		
	}

	/**
	 * Returns list of grocery items for specified ingredient list
	 * @param lstIngredients
	 * @param groceryListId
	 * @param nOriginalPersons
	 * @param nActualPersons
	 * @return
	 */
	public static List<GroceryItem> transformIngredientToGroceryArray(ArrayList<MenuIngredient> lstIngredients, Long groceryListId, Long nOriginalPersons, Long nActualPersons) {

		List<GroceryItem> lstGroceryItems = new ArrayList<GroceryItem>();
		BelbeTraManager objDaoManager = BelbeTraManager.getInstance();
		DiscountArticleDao daoDiscountArticle = objDaoManager.getDiscountArticleDao();
		ArticleDao daoArticle = objDaoManager.getArticleDao();
		UnitDao daoUnit = objDaoManager.getUnitDao();

		// Nothing is saved here; each ingredient yields exactly one selected item, in input order,
		// even when no article or unit is found.
		for (MenuIngredient ingr : lstIngredients) {

			GroceryItem grItem  = new GroceryItem();
			grItem.isSelected = true;

			// Check if ingredient is in assortment and if so, get discount pk
			List<DiscountArticle> lstDiscountArticles = null;
			// A null subcode matches on article code alone, so any subcode variant may be picked;
			// the first result wins.
			if (ingr.articleSubcode == null)
			{
				lstDiscountArticles = daoDiscountArticle.findByProperties("articleCode",ingr.articleCode);
			} else 
			{
				lstDiscountArticles = daoDiscountArticle.findByProperties("articleCode",ingr.articleCode,"articleSubcode", ingr.articleSubcode);
			}
			if (lstDiscountArticles.size() > 0)
			{
				DiscountArticle objDiscount = lstDiscountArticles.get(0);
				grItem.discountArticleId = objDiscount.id;
				grItem.formulaCode = objDiscount.formulaCode;
			} else {
				// -1 marks "no discount article", and such items get the generic formula code.
				grItem.discountArticleId = -1L;
				grItem.formulaCode = GroceryList.GROCERY_TYPE_GENERIC;
			}

			grItem.listId = groceryListId;
			grItem.menuId = ingr.menuId;			
			grItem.articleCode = ingr.articleCode; 
			grItem.articleSubcode = ingr.articleSubcode;

			// Get article name and id
			List<Article> lstIngrArticles = null;
			if (ingr.articleSubcode == null)
			{
				lstIngrArticles = daoArticle.findByProperties("code",ingr.articleCode);
			} else {
				lstIngrArticles = daoArticle.findByProperties("code",ingr.articleCode,"subcode",ingr.articleSubcode);
			}

			if (lstIngrArticles.size() > 0)
			{
				Article article = lstIngrArticles.get(0);
				grItem.name = article.name;
				grItem.articleId = article.id;
			} else {
				// An ingredient with no article row gets a null name, which also takes part in the
				// duplicate match in refreshTableDataWithGroceryItem.
				grItem.name = null;
				grItem.articleId = null;
			}

			// If unit is convertible for grocery list, do conversion
			List<Unit> lstUnits = daoUnit.findByProperties("code", ingr.unitCode); 
			Unit unit = null;
			if ( lstUnits.size() > 0)
			{
				unit = lstUnits.get(0);
			}

			// Conversion applies only when the unit row names a grocery unit. For example,
			// quantity 2 with conversionFactor 500 becomes 1000 in unit.convertToGroceryUnit.
			if (unit == null || unit.convertToGroceryUnit == null) {
				grItem.quantity = ingr.quantity; 
				grItem.unitCode = ingr.unitCode; 
			} else {
				grItem.quantity = ingr.quantity * unit.conversionFactor;
				grItem.unitCode = unit.convertToGroceryUnit;
			}

			// Scaling by persons runs after conversion, so it receives the possibly converted unit
			// code.
			grItem.updateQuantityToActualPersons(grItem.unitCode,nOriginalPersons,nActualPersons);

			// Add item into list
			lstGroceryItems.add(grItem);

		}

		return lstGroceryItems;
	}


	/**
	 * Main method to refresh grocery item table
	 * @param grItem
	 */
	@SuppressWarnings("unchecked")
	public void refreshTableDataWithGroceryItem(GroceryItem grItem, boolean manual, boolean fromBarcode, boolean fromStandardBSL, boolean discount, Long menuId ) {

		// A row counts as the same item when list, name, unit and wine code all match; only the
		// first match is used.
		ArrayList<GroceryItem> lstGroceriesInList = (ArrayList<GroceryItem>) findByProperties("listId",grItem.listId,"name",grItem.name,"unitCode",grItem.unitCode,"wineCode",grItem.wineCode);

		GroceryList list = BelbeTraManager.getInstance().getGroceryListDao().findById(grItem.listId);
		String listType = null;
		// A missing list falls back to the generic type, so statistics are still recorded.
		if (list == null) {
			listType = GroceryList.GROCERY_TYPE_GENERIC; 		
		} else {
			listType = list.type;
		}

		if ( lstGroceriesInList.size() > 0)
		{
			// Add quantity to existing item
			GroceryItem existingItem = lstGroceriesInList.get(0);
			// Merging adds quantities. The incoming item is not stored, and statistics are updated
			// with the merged row.
			existingItem.quantity += grItem.quantity;
			update(existingItem);

			// Update/delete article stats if necessary
			BelbeTraManager.getInstance().updateArticleStatistics(existingItem,listType,fromBarcode,discount,manual, fromStandardBSL, menuId);

		} else {
			// Create new entry
			create(grItem);
			BelbeTraManager.getInstance().updateArticleStatistics(grItem,listType,fromBarcode,discount,manual, fromStandardBSL, menuId);
		}

	}

	/**
	 * Main method to refresh grocery item table
	 * @param grItem
	 */
	public void refreshTableDataWithGroceryItem(GroceryItem grItem ) {
		// Defaults describe a manual entry that is not from a barcode, the standard list or a
		// discount, with no menu.
		refreshTableDataWithGroceryItem(grItem, true, false, false, false, null);
	}
	
	public List<GroceryItem> getGenericGroceryList()
	{
		return getGroceryList(GroceryList.GROCERY_TYPE_GENERIC);
	}

	public List<GroceryItem> getDefaultGroceryList()
	{
		return getGroceryList(GroceryList.GROCERY_TYPE_DEFAULT);
	}
	
	public List<GroceryItem> getGroceryList(String listType)
	{
		StringBuilder query = new StringBuilder();
		// The category comes from the first non-null of three joins: the item's article id, its
		// code/subcode, and its discount article. If all are null, it falls back to the item's own
		// articleCode, but only when that code is one of the listed categories.
		query.append("SELECT item.*, COALESCE(code1.CategoryCode, code2.CategoryCode, code3.CategoryCode, case when item.articleCode in ('BREAD','CHEESE','SMEAT','MEAT','FISH','DAIRY','VTABLE','FRUIT','DV','VEGIE','DRYGRO','NFOOD') then item.articleCode END) AS CategoryCode,");
		// Maps each category code to a two-digit sort key from '00' to '12'. SMEAT is replaced
		// before MEAT, so "SMEAT" becomes '02' and not 'S03'.
		query.append("replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(Coalesce(code1.CategoryCode, code2.CategoryCode, code3.CategoryCode, CASE WHEN item.articleCode IN ( 'BREAD', 'CHEESE', 'SMEAT', 'MEAT', 'FISH', 'DAIRY', 'VTABLE', 'FRUIT', 'DV', 'VEGIE', 'DRYGRO', 'NFOOD' ) THEN item.articleCode END), 'BREAD', '00'), 'CHEESE', '01'), 'SMEAT', '02'), 'MEAT', '03'), 'FISH', '04'), 'DAIRY', '05'), 'VTABLE', '06'), 'FRUIT', '07'), 'DV', '08'), 'VEGIE', '09'), 'DRYGRO', '10'), 'NFOOD', '11'), 'OTHER', '12') AS CategoryCodeOrd ");
		query.append("FROM groceryitem item ");
		query.append("LEFT OUTER JOIN article a1 ON a1._ID = item.ArticleID ");
		query.append("LEFT OUTER JOIN articlecategory code1 ON a1._ID = code1.ArtilceID ");
		// Treats an empty subcode and a null subcode as equal, so items match articles in both
		// directions.
		query.append("LEFT OUTER JOIN article a2 ON a2.Code = item.ArticleCode AND (a2.Subcode = item.ArticleSubcode OR a2.Subcode is null and item.ArticleSubcode = '' OR a2.Subcode = '' and item.ArticleSubcode is null OR a2.Subcode is null and item.ArticleSubcode is null) ");
		query.append("LEFT OUTER JOIN articlecategory code2 ON a2._ID = code2.ArtilceID ");
		
		query.append("LEFT OUTER JOIN DiscountArticle da3 on da3._ID = item.discountArticleId ");
		query.append("LEFT OUTER JOIN article a3 ON a3._ID = da3.ArticleID ");
		query.append("LEFT OUTER JOIN articlecategory code3 ON a3._ID = code3.ArtilceID ");

		// Selects items from every list of the given type, not from a single list.
		query.append("WHERE item.ListID IN (SELECT _id FROM GroceryList WHERE type = ?) ");

		// Orders by category sort key, then by item name within each category.
		query.append("ORDER BY CategoryCodeOrd, item.Name");

		String[] arguments = { listType };
		return rawQueryForList(query.toString(),arguments, this);
	}

	public void removeItems(ArrayList<GroceryItem> itemsToRemove)
	{
		// All deletes share one transaction and take effect at commit; ids are bound as text
		// arguments.
		beginTransaction();
		for ( GroceryItem item : itemsToRemove) {
			String[] args = new String[] { String.format("%d", item.id) };
			getDatabase(false).delete(getTableName(), "_id = ?", args);
		}
		commit();
	}

	/**
	 * Returns quantity list for quantity combobox
	 * Returns 28 items: 1-9, 10-90, 100-900 and 1000
	 * @return
	 */
	public String[] getQuantityList(String unitCode){

		UnitDao unitDao = BelbeTraManager.getInstance().getUnitDao();
		ArrayList<String> resultList = new ArrayList<String>();
		
		for (int i = 0; i < 28; i++) {
			// i % 9 + 1 gives 1 to 9, and i / 9 gives the power of ten. For example, i = 8 gives
			// 9, i = 9 gives 10, i = 18 gives 100, and i = 27 gives 1 * 10^3 = 1000.
			int quantity = (int)((i % 9 + 1) * Math.pow(10,i / 9));
			// Each entry is the number followed by the unit name for that quantity, separated by a
			// space.
			String item = String.format("%d %s", quantity, unitDao.getUnitNameForQuantity(unitCode,quantity));
			resultList.add(item);
		}

		String resultArray[] = new String[resultList.size()];
		return resultList.toArray(resultArray);
		
	}

	@Override
	public GroceryItem mapRow(Cursor cursor) {

		// Perform standard mapping
		GroceryItem item = mapEntityToModel(cursor);
		// CategoryCode is not a table column, so it is only present when rows come from
		// getGroceryList's query.
		item.CategoryCode = cursor.getString(cursor.getColumnIndex("CategoryCode"));
		if (item.CategoryCode == null) item.CategoryCode = DEFAULT_CATEGORY_CODE;

		return item;
	}

	public void addGroceryItemsToGenericList(ArrayList<GroceryItem> itemsToAdd) {

		for ( GroceryItem item : itemsToAdd) {
			GroceryItem newItem = new GroceryItem();
			// Every copy targets the shop list found by getShopGroceryList, whatever list the
			// source item came from.
			newItem.listId = BelbeTraManager.getInstance().getGroceryListDao().getShopGroceryList().id;
			newItem.formulaCode = GroceryList.GROCERY_TYPE_GENERIC;
			newItem.articleCode = item.articleCode;
			newItem.articleSubcode = item.articleSubcode; 
			newItem.name = item.name;
			newItem.articleId = item.articleId;
			newItem.unitCode = item.unitCode;
			newItem.quantity = item.quantity;
			// Going through refreshTableDataWithGroceryItem merges copies into matching rows and
			// flags them as coming from the standard list.
			refreshTableDataWithGroceryItem(newItem, false, false, true, false, null);
		}
	}


	public String getSQLArticleNameFilter(String columnName) {

		StringBuilder likeStatement = new StringBuilder();
		// Collects names from every list of the DONTWANT type.
		String rawQuery = "SELECT name FROM GroceryItem WHERE listId IN (SELECT _id FROM GroceryList WHERE type = ?)";
		String[] arguments = { GroceryList.GROCERY_TYPE_DONTWANT };

		Cursor cursor = rawQueryForCursor(rawQuery, arguments);

		// With no rows, the loop body never runs and the method returns an empty string.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Quotes in names are doubled so they stay inside the SQL string literal
			if (likeStatement.length() > 0)
			{
				// Names are joined with OR as substring matches. For example, names "a" and "b" on
				// column col give "col LIKE '%a%'  OR col LIKE '%b%' ".
				likeStatement.append(String.format(" OR %s LIKE '%%%s%%' ",columnName,cursor.getString(0).replace("'","''")));
			} else
			{
				likeStatement.append(String.format("%s LIKE '%%%s%%' ",columnName,cursor.getString(0).replace("'","''")));				
			}
			cursor.moveToNext();			      
		}
		cursor.close();

		return likeStatement.toString();

	}
}
