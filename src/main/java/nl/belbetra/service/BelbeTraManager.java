package nl.belbetra.service;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;

import nl.dornevio.android.data.dao.DataAccessHelper;
import nl.dornevio.android.util.LogUtil;
import nl.belbetra.data.AddedArticleDao;
import nl.belbetra.data.ArticleCategoryDao;
import nl.belbetra.data.ArticleDao;
import nl.belbetra.data.ArticleGroupDao;
import nl.belbetra.data.CategoryDao;
import nl.belbetra.data.DiscountArticleDao;
import nl.belbetra.data.DiscountArticleGroupDao;
import nl.belbetra.data.FormulaDao;
import nl.belbetra.data.GroceryItemDao;
import nl.belbetra.data.GroceryListDao;
import nl.belbetra.data.MenuDao;
import nl.belbetra.data.MenuDateDao;
import nl.belbetra.data.MenuGroupDao;
import nl.belbetra.data.MenuIngredientDao;
import nl.belbetra.data.MessageDao;
import nl.belbetra.data.UnitDao;
import nl.belbetra.data.UsedArticleDao;
import nl.belbetra.model.AddedArticle;
import nl.belbetra.model.DiscountArticleGroup;
import nl.belbetra.model.GroceryItem;
import nl.belbetra.model.GroceryList;
import nl.belbetra.model.UsedArticle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Qook Qook manager class, singleton
 * 
 */
public class BelbeTraManager {

	// static variables
	/** singleton instance */
	private static BelbeTraManager instance = null;

	// member variables
	/** constant database name */
	private final String DATABASE_NAME = "belbetra.db";

	/** constant database version */
	private final int DATABASE_VERSION = 1;

	/** application context */
	private Context m_context = null;

	// daos matching database tables
	private final AddedArticleDao addedArticleDao;
	private final ArticleDao articleDao;
	private final ArticleCategoryDao articleCategoryDao;
	private final ArticleGroupDao articleGroupDao;
	private final CategoryDao categoryDao;
	private final DiscountArticleDao discountArticleDao;
	private final DiscountArticleGroupDao discountArticleGroupDao;
	private final FormulaDao formulaDao;
	private final GroceryItemDao groceryItemDao;
	private final GroceryListDao groceryListDao;
	private final MenuDao menuDao;
	private final MenuDateDao menuDateDao;
	private final MenuGroupDao menuGroupDao;
	private final MenuIngredientDao menuIngredientDao;
	private final MessageDao messageDao;
	private final UnitDao unitDao;
	private final UsedArticleDao usedArticleDao;
	
	/** database access helper */
	private DataAccessHelper dataAccessHelper;

	/** 
	 * constructor, create singleton instance
	 * @param context
	 */
	public BelbeTraManager(Context context){
		// The constructor publishes itself as the singleton before any dao exists; getInstance
		// returns null until the first construction, and each later construction replaces the
		// instance.
		instance = this;
		m_context = context;

		// instantiate daos
		addedArticleDao = new AddedArticleDao();
		// Every dao must be created before createDataBase runs below, because that method
		// registers these fields with the helper.
		articleDao = new ArticleDao();
		articleCategoryDao = new ArticleCategoryDao();
		articleGroupDao = new ArticleGroupDao();
		categoryDao = new CategoryDao();
		discountArticleDao = new DiscountArticleDao();
		discountArticleGroupDao = new DiscountArticleGroupDao();
		formulaDao = new FormulaDao();
		groceryItemDao = new GroceryItemDao();
		groceryListDao = new GroceryListDao();
		menuDao = new MenuDao();
		menuDateDao = new MenuDateDao();
		menuGroupDao = new MenuGroupDao();
		menuIngredientDao = new MenuIngredientDao();
		messageDao = new MessageDao();
		unitDao = new UnitDao();
		usedArticleDao = new UsedArticleDao();

		// create database
		dataAccessHelper = createDataBase(context);
	}

	/**
	 * get singleton instance
	 * @return singleton instance
	 */
	public static BelbeTraManager getInstance(){
		return instance;
	}

	/**
	 * copy the database, internal to external
	 */
	public void copyDB() {
		try {
			int count = 0;
			// Copies byte for byte from the fixed app-private path to the root of external
			// storage, in 10000-byte chunks.
			FileInputStream input = new FileInputStream(new File("/data/data/nl.belbetra.hoogvliet.app//databases/belbetra.db"));
			BufferedInputStream bufferedInput = new BufferedInputStream(input);		
			FileOutputStream output = new FileOutputStream(new File(Environment.getExternalStorageDirectory() + "/belbetra.db"));		
			BufferedOutputStream bufferedOutput = new BufferedOutputStream(output);		
			byte[] buffer = new byte[10000];

			// read returns -1 at end of stream; only count bytes are written because the last
			// chunk is usually short.
			while ((count = bufferedInput.read(buffer)) != -1) {
				bufferedOutput.write(buffer, 0, count);
			}

			// Closing the buffered output flushes its remaining bytes to the file.
			bufferedInput.close();
			bufferedOutput.close();
			input.close();
			output.close();
		}
		catch (Exception e) {
			// Any exception is absorbed here, so copyDB never throws and reports nothing to its
			// caller.
			int i = 0;
			i ++;
		}
	}

	/**
	 * Create the database.
	 * @param context of application
	 * @return the data access helper for the database
	 */
	public DataAccessHelper createDataBase(Context context) {
		// get a data access helper for the application
		DataAccessHelper helper = new DataAccessHelper(context, DATABASE_NAME, null, 
				DATABASE_VERSION);

		// add data objects to the database
		helper.addDao(addedArticleDao);
		// All dao registrations must stay above getWritableDatabase, which opens the file and
		// creates it on first use, so every table is known by then.
		helper.addDao(articleDao);
		helper.addDao(articleCategoryDao);
		helper.addDao(articleGroupDao);
		helper.addDao(categoryDao);
		helper.addDao(discountArticleDao);
		helper.addDao(discountArticleGroupDao);
		helper.addDao(formulaDao);
		helper.addDao(groceryItemDao);
		helper.addDao(groceryListDao);
		helper.addDao(menuDao);
		helper.addDao(menuDateDao);
		helper.addDao(menuGroupDao);
		helper.addDao(menuIngredientDao);
		helper.addDao(messageDao);
		helper.addDao(unitDao);
		helper.addDao(usedArticleDao);

		// create the database
		helper.getWritableDatabase();
		
		// The returned helper already has its database open.
		return helper;
	}

	/**
	 * clean-up after closing the application
	 */
	public void cleanUp(){
		dataAccessHelper.close();
	}
	
	// daos
	public AddedArticleDao getAddedArticleDao(){
		return addedArticleDao;
	}
	
	public ArticleDao getArticleDao(){
		return articleDao;
	}
	
	public ArticleCategoryDao getArticleCategoryDao(){
		return articleCategoryDao;
	}
	
	public ArticleGroupDao getArticleGroupDao(){
		return articleGroupDao;
	}
	
	public CategoryDao getCategoryDao(){
		return categoryDao;
	}
	
	public DiscountArticleDao getDiscountArticleDao(){
		return discountArticleDao;
	}
	
	public DiscountArticleGroupDao getDiscountArticleGroupDao(){
		return discountArticleGroupDao;
	}
	
	public FormulaDao getFormulaDao(){
		return formulaDao;
	}
	
	public GroceryItemDao getGroceryItemDao(){
		return groceryItemDao;
	}
	
	public GroceryListDao getGroceryListDao(){
		return groceryListDao;
	}
	
	public MenuDao getMenuDao(){
		return menuDao;
	}
	
	public MenuDateDao getMenuDateDao(){
		return menuDateDao;
	}
	
	public MenuGroupDao getMenuGroupDao(){
		return menuGroupDao;
	}
	
	public MenuIngredientDao getMenuIngredientDao(){
		return menuIngredientDao;
	}
	
	public MessageDao getMessageDao(){
		return messageDao;
	}
	
	public UnitDao getUnitDao(){
		return unitDao;
	}
	
	public UsedArticleDao getUsedArticleDao(){
		return usedArticleDao;
	}
	

	/**
	 * removes everything from the Database
	 * @return always true
	 */
	public boolean resetDataBase(){

		// close the database
		dataAccessHelper.close();

		// get the full path to the database
		File dataBaseFile = new File(dataAccessHelper.getDataBasePath());

		// delete the database itself
		boolean deleted = dataBaseFile.delete();

		// The unit map is cleared and the database rebuilt only when the file was actually
		// deleted; otherwise the helper just stays closed.
		if (deleted) {
			// delete all unit mappings
			unitDao.clearUnitMap();

			// recreate database
			dataAccessHelper = createDataBase(m_context);
		}

		// Returns true whether or not the deletion succeeded.
		return true;
	}

	/**
	 * Update the statistics
	 * @param groceryItem that was added
	 * @param groceryListType type of the grocery list
	 * @param fromBarcode true if grocery item was added from barcode scan
	 * @param discount true if grocery item was added as discount article
	 * @param manual
	 * @param standardBSLAdd 
	 * @param menuId id of the menu the item was added via
	 */
	public void updateArticleStatistics(GroceryItem groceryItem, String groceryListType,
			boolean fromBarcode, boolean discount, boolean manual, boolean standardBSLAdd, Long menuId){

		// only do for grocery lists of type 'generic'
		if (groceryListType.equals(GroceryList.GROCERY_TYPE_GENERIC)) {
			// update article statistics
			UsedArticle usedArticle = null;

			// only articles which are already added to the database
			if(groceryItem.articleId != null){
				// Only reached for generic lists, so groceryListType must be non-null. Items
				// without an articleId skip the lookup and always take the create branch.
				usedArticle = getUsedArticleDao().findOneByProperties(
						"formulaCode", groceryItem.formulaCode,
						"articleId", groceryItem.articleId);
			}

			// A new statistics row is made only when articleCode and name are present; it starts
			// at useCount 1, so the first add counts once.
			if (usedArticle == null) {
				// everything should be present except id and useCount
				if (groceryItem.articleCode != null &&
						groceryItem.name != null){
					// we can do it
					usedArticle = new UsedArticle();
					// A null formulaCode falls back to the generic list type code.
					usedArticle.formulaCode = groceryItem.formulaCode != null? groceryItem.formulaCode: GroceryList.GROCERY_TYPE_GENERIC;
					usedArticle.articleName = groceryItem.name;
					usedArticle.articleCode = groceryItem.articleCode;
					usedArticle.articleSubcode = groceryItem.articleSubcode;
					usedArticle.articleId = groceryItem.articleId;
					usedArticle.useCount = 1L;
					usedArticle.uploaded = false;
					usedArticle.lastDateAdded = new Date();
					getUsedArticleDao().create(usedArticle);
				}
			}else{
				// An existing row gains one use, a fresh date, and uploaded reset to false; for
				// example useCount 4 becomes 5.
				usedArticle.useCount++;
				usedArticle.lastDateAdded = new Date();
				usedArticle.uploaded = false;
				getUsedArticleDao().update(usedArticle);
			}

			// update added article database
			if (groceryItem.articleCode != null &&
					groceryItem.name != null){
				// we can do it
				AddedArticle newAdd = new AddedArticle();
				newAdd.formulaCode = groceryItem.formulaCode != null? groceryItem.formulaCode: GroceryList.GROCERY_TYPE_GENERIC;
				newAdd.articleName = groceryItem.name;
				newAdd.articleCode = groceryItem.articleCode;
				newAdd.articleSubcode = groceryItem.articleSubcode;
				newAdd.articleId = groceryItem.articleId;
				newAdd.dateAdded = new Date();
				// not yet uploaded
				newAdd.uploaded = false;
				newAdd.addedViaMenuId = menuId;

				// add the barcodeAdd and discountAdd flags
				newAdd.barcodeAdd = fromBarcode;
				newAdd.discountAdd = discount;
				newAdd.standardBSLAdd = standardBSLAdd;

				// store it in the database
				getAddedArticleDao().create(newAdd);
			}
		}
	}

	/**
	 * get the theme of the current discount articles
	 * @return theme name
	 */
	public String getCurrentWeekTheme(){

		String theme = null;

		// get current group
		DiscountArticleGroup currentGroup = discountArticleGroupDao.getCurrentDiscountGroup();
		if(currentGroup != null){	
			// the theme is read from the last discount article in this group
			Long currentGroupId = currentGroup.id;
			// The query has no ORDER BY, so the last row is last only in the order SQLite returns
			// them.
			String query = "SELECT properties FROM DiscountArticle WHERE groupId = ?";
			// currentGroup.id must be non-null here, or toString throws.
			String[] args = {currentGroupId.toString()};

			Cursor cursor = discountArticleDao.rawQueryForCursor(query, args);

			try{

				// An empty group leaves theme null.
				if (cursor.getCount() > 0) {
					cursor.moveToLast();
					String propertiesString = cursor.getString(0);
					JSONObject propertiesObject = new JSONObject(propertiesString);

					// Throws JSONException when properties is not a JSON object or has no theme
					// key; the catch below then leaves theme null.
					theme = propertiesObject.getString("theme");
				}

				LogUtil.log(Log.INFO, "BelbeTraManager", 
						String.format("Current theme = \"%s\"", theme));

			} catch (JSONException e) {
				e.printStackTrace();
			} finally{
				// The cursor is closed on every path, including a JSON failure.
				cursor.close();
			}
		}

		// Null when there is no current group, no rows, or no readable theme.
		return theme;
	}
}
