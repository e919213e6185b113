package nl.belbetra.data;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import nl.dornevio.android.data.dao.DataAccessObject;
import nl.dornevio.android.data.dao.DataRowMapper;
import nl.belbetra.model.Article;
import nl.belbetra.model.Menu;
import nl.belbetra.service.BelbeTraManager;

/**
 * The base data access object for the menu table
 */
public class MenuDao extends DataAccessObject<Menu> implements DataRowMapper<Menu> {
	//*************************************************************************
	// CONSTANTS for SQL and default menu values
	//*************************************************************************
	/** The maximum number of persons */
	private static final int MENU_PERSONS = 20;

	//*************************************************************************
	// PRIVATE MENBERS
	//*************************************************************************
	/** The min ID that is currently used for the recipe */
	private static long 	m_uMinRecipeId = -1;

	/** The max ID that is currently used for the recipe */
	private static long 	m_uMaxRecipeId = -1;

	//*************************************************************************
	// CONSTRUCTOR
	//*************************************************************************
	/**
	 * C'tor for the base menu data access object
	 */
	public MenuDao() {
		super(Menu.class);
	}
	
	//*************************************************************************
	// PUBLIC METHODS
	//*************************************************************************

	/* (non-Javadoc)
	 * @see nl.dornevio.android.data.dao.DataAccessObject#getInitStatementsArray()
	 */
	@Override
	public String[] getInitStatementsArray() {
		// These create indexes on style, time and type. The time and type indexes back the WHERE
		// clauses built in this class.
		String[]	arrResult = {
				"CREATE INDEX 'idx_menu_style' ON Menu (style);"
				, "CREATE INDEX 'idx_menu_time' ON Menu (time);"
				, "CREATE INDEX 'idx_menu_type' ON Menu (type);"
			};
		
		return arrResult;
	}

	/**
	 * Queries for the menu list for given category and type
	 * 
	 * @param fFiltered - <code>true</code> if excluded menus must be filtered out
	 * @return String - the query string to return menus for category and type
	 */
	public String queryStringForCategoryAndType(boolean fFiltered) {
		StringBuilder	buffRawQuery = new StringBuilder();
		
		// fill the base select and query statement
		buffRawQuery.append(
				"SELECT DISTINCT menu.* FROM menu " +
				"INNER JOIN menuingredient mit ON mit.MenuID = menu._ID WHERE "
		);

		// if we should apply filter, compose
		if(fFiltered) {
			String strFilter = getDontWantFilterCondition();
			if(strFilter.length() > 0) {
				// The exclusion comes before the category condition, so the statement reads WHERE
				// <exclusion> AND (...). The placeholders stay Type, then CategoryCode, matching
				// the argument arrays.
				buffRawQuery.append(String.format("%s AND ", strFilter));
			}
		}
		
		// complete statement
		buffRawQuery.append(
				" (menu.Type = ? AND mit.ArticleCode in (" +
				"SELECT ate.Code FROM article ate WHERE _ID IN (" +
				"SELECT artilceId FROM articlecategory WHERE CategoryCode = ?))) " +
				"ORDER BY raiting DESC, menu.Name"
		);
		
		return buffRawQuery.toString();
	}
		
	/**
	 * Gets the number of filtered out menus that are filtered out for category and type
	 * 
	 * @param strCategoryCode - the main category code
	 * @param nType - the menu type to get count of menus for
	 * @return long - the number of filtered out recipes
	 */
	public long getNumberOfFilteredMenusWithCategoryAndType(String strCategoryCode, int nType) {
		// build the string array of arguments
		String[]	lstArguments = {String.valueOf(nType), strCategoryCode};
		
		// first, get how many menus in total for given type
		String		strQuery = queryStringForCategoryAndType(false);
		// The same two arguments serve both queries, because the exclusion adds no placeholders.
		long		uTotalRecipes = getNumberOfRowsForQuery(strQuery, lstArguments);

		// Second, get how many menus we keep from given type
		strQuery = queryStringForCategoryAndType(true);
		long		uGoodRecipes = getNumberOfRowsForQuery(strQuery, lstArguments);
		
		// The total minus the menus kept gives the excluded menus; for example, 25 and 18 give 7.
		return (uTotalRecipes - uGoodRecipes);
	}

	/**
	 * Gets the menus cursor for category and type
	 * 
	 * @param strCategoryCode - the main category code
	 * @param nType  - the menu type to get cursor for
	 * @param fFiltered - <code>true</code> if filtered menus must be returned
	 * @return Cursor - the result cursor for main category and type
	 */
	public Cursor getMenusCursorByCategoryAndType(String strCategoryCode, int nType, boolean fFiltered) {
		// build the string array of arguments
		String[]	lstArgument = {String.valueOf(nType), strCategoryCode};
		
		String		strQuery = queryStringForCategoryAndType(fFiltered);
		return rawQueryForCursor(strQuery, lstArgument);
	}

	/**
	 * Gets the menus list for given cateogry and type
	 * 
	 * @param strCategoryCode - the main category code
	 * @param nType  - the menu type to get cursor for
	 * @param fFiltered - <code>true</code> if filtered menus must be returned
	 * @return List<Menu> - the result list of menus for main category and type
	 */
	public List<Menu> getMenusListByCategoryAndType(String strCategoryCode, int nType, boolean fFiltered) {
		// build the string array of arguments
		String[]	lstArguments = {String.valueOf(nType), strCategoryCode};
		
		String		strQuery = queryStringForCategoryAndType(fFiltered);
		return rawQueryForList(strQuery, lstArguments, this);
	}

	/**
	 * Request for the query string to search the menus list for search string
	 * 
	 * @param fFiltered - <code>true</code> if excluded menus must be filtered
	 * @return String - the query string
	 */
	private String queryStringForSearchString(boolean fFiltered) {
		StringBuilder	buffStatement = new StringBuilder();
		
		// first, add main select states
		buffStatement.append("SELECT DISTINCT * FROM menu WHERE ");
		
		// if the filtered out entries must be filtered, compose it
		if(fFiltered) {
			String strFilter = getDontWantFilterCondition();
			if(strFilter.length() > 0) {
				buffStatement.append(String.format("%s AND ", strFilter));
			}
		}
		
		// second, add rest of the conditions
		buffStatement.append(" ( menu.Name LIKE ? OR menu.Recipe LIKE ? OR ");
		
		// In order to filter the main ingredient with name we use exist statement
		// in order to match the search string we need subquery for the main ingredient, must be merged with other subqueries
		buffStatement.append("EXISTS ( ");
		
		// first, filter the main ingredients list
		buffStatement.append(
				"SELECT DISTINCT mit._id FROM menuingredient mit INNER JOIN article ate "+
				"ON ate.Code = mit.ArticleCode AND ate.Subcode IS NULL AND mit.ArticleSubcode IS NULL "+
				"WHERE menu._id = mit.MenuID AND ate.Name LIKE ? "
		);
		buffStatement.append("UNION ALL ");
		
		// second, we filter the rest of the ingredients
		buffStatement.append(
				"SELECT DISTINCT mit._id FROM menuingredient mit INNER JOIN article ate "+
				"ON ate.Code = mit.ArticleCode AND ate.Subcode = mit.ArticleSubcode "+
				"WHERE menu._id = mit.MenuID AND ate.Name LIKE ? " 
		);
		// EXISTS only asks whether any row exists; the LIMIT caps the inner union at 50 rows.
		buffStatement.append("LIMIT 50 )) ");
		
		// add order by statement
		buffStatement.append("ORDER BY menu.Raiting DESC, menu.Name ");
		
		// The list adds the LIMIT of 100 rows; the counts built from this query count every match.
		return buffStatement.toString();
	}

	/**
	 * Get the list of menus cursor matching search string
	 * 
	 * @param strSearchString - the search string to search the menus list
	 * @param fFiltered - <code>true</code> if excluded menus must be filtered out
	 * @return Cursor - the cursor result with menus matching given search string
	 */
	public Cursor getMenusCursorMatchingSearchString(String strSearchString, boolean fFiltered) {
		// format string to LIKE string
		strSearchString = String.format("%%%s%%", strSearchString);
		
		// build the string array of arguments
		String[]	lstArguments = {strSearchString, strSearchString, strSearchString, strSearchString};
		
		// request for the query string and filed the required arguments marks, add limit statement
		String		strQuery = queryStringForSearchString(fFiltered) + "LIMIT 100";
		
		// All four placeholders get the same pattern: name, recipe text and the two ingredient
		// branches. For example, "kip" becomes "%kip%". Any % or _ in the input acts as a LIKE
		// wildcard.
		return rawQueryForCursor(strQuery, lstArguments);
	}

	/**
	 * Gets the number of filtered recipes matching search string
	 * 
	 * @param strSearchString - the search string to filter the menus table
	 * @return long - the number of filtered menus matching seach string
	 */
	public long getNumberOfFilteredMenusMatchingSearchString(String strSearchString) {
		// format string to LIKE string
		strSearchString = String.format("%%%s%%", strSearchString);
		
		// build the string array of arguments
		String[]	lstArguments = {strSearchString, strSearchString, strSearchString, strSearchString};
		
		// get the number of all recipes matching given string for whole table, beyond the 100 the list shows
		String		strQuery = queryStringForSearchString(false);
		// The same four arguments serve both queries, because the exclusion adds no placeholders.
		long		uTotalRecipes = getNumberOfRowsForQuery(strQuery, lstArguments);
		
		// second, get how many menus we keep for given string
		strQuery = queryStringForSearchString(true);
		long		uGoodRecipes = getNumberOfRowsForQuery(strQuery, lstArguments);
		
		// The total minus the matches kept gives the menus removed by the exclusion.
		return (uTotalRecipes - uGoodRecipes);
	}

	/**
	 * Gets the query string for the preparation time
	 *
	 * @param nMinTime - the recipe preparation time (inclusive)
	 * @param nMaxTime - the recipe maximum preparation time (optional
	 * @param fFiltered - <code>true</code> if filtered out recipes must be excluded
	 * @return String - the query string to return menus filtered by preparation time
	 */
	private String queryStringForPreparationTime(int nMinTime, int nMaxTime, boolean fFiltered) {
		StringBuilder	buffStatement = new StringBuilder();
		
		// first, append the SELECT menu where
		buffStatement.append("SELECT * FROM menu WHERE ");
		
		// if the fFilter required, compose menu prefix filter
		if(fFiltered) {
			String strFilter = getDontWantFilterCondition();
			if(strFilter.length() > 0) {
				buffStatement.append(String.format("%s AND ", strFilter));
			}
		}
		
		// second, create condition to filter the preparation time
		if(nMaxTime == -1) {
			// A maximum of -1 means there is no upper bound, leaving one placeholder.
			buffStatement.append(" (time >= ?) ORDER BY raiting DESC, name");
		}
		else {
			// Both bounds are inclusive, with two placeholders, minimum then maximum.
			String strCondition = String.format(" (time >= ? AND time <= ?) ORDER BY raiting DESC, name");
			buffStatement.append(strCondition);
		}
		
		return buffStatement.toString();
	}

	/**
	 * Request for the menus cursor with specified preparation time
	 *  
	 * @param nMinTime - the recipe preparation time (inclusive)
	 * @param nMaxTime - the recipe maximum preparation time (optional)
	 * @param fFiltered - <code>true</code> if filtered out entries ahould be excluded
	 * @return Cursor - the cursor result with menus matching given preparation time
	 */
	public Cursor getMenusWithPreporationTime(int nMinTime, int nMaxTime, boolean fFiltered) {
		String[]	lstArguments = null;
		
		// if the maximum time is not set (-1), check for arguments array
		if(nMaxTime == -1) {
			// The argument count must follow the same -1 test as the query builder: one value
			// without an upper bound, two otherwise.
			lstArguments = new String[]{String.valueOf(nMinTime)};
		}
		else {
			String strMinTime = String.valueOf(nMinTime);
			String strMaxTime = String.valueOf(nMaxTime);
			
			lstArguments = new String[]{strMinTime, strMaxTime};
		}

		// get the query string
		String		strQuery = queryStringForPreparationTime(nMinTime, nMaxTime, fFiltered);
		
		// execute query string with required arguments
		return rawQueryForCursor(strQuery, lstArguments);
	}

	/**
	 * Requests for number of menus that are filtered out for given preparation time
	 * 
	 * @param nMinTime - the recipe preparation time (inclusive)
	 * @param nMaxTime - the recipe maximum preparation time (optional)
	 * @return long - the number of filtered out recipes for preparation time
	 */
	public long getNumberOfFilteredMenusWithPreparationTime(int nMinTime, int nMaxTime) {
		String[]	lstArguments = null;
		
		// if the maximum time is not set (-1), check for arguments array
		if(nMaxTime == -1) {
			// This matches the placeholders chosen by the same -1 test in the query builder.
			lstArguments = new String[]{String.valueOf(nMinTime)};
		}
		else {
			String strMinTime = String.valueOf(nMinTime);
			String strMaxTime = String.valueOf(nMaxTime);
			
			lstArguments = new String[]{strMinTime, strMaxTime};
		}
		
		// request for the query string
		String		strQuery = queryStringForPreparationTime(nMinTime, nMaxTime, false);
		
		// get the number of all menus for given preparation time and maximum preparation time
		long		uTotalRecipes = getNumberOfRowsForQuery(strQuery, lstArguments);
		
		// request for the total number of filtered out menus for given preparation time and maximum preparation time
		strQuery = queryStringForPreparationTime(nMinTime, nMaxTime, true);
		
		// get the menus kept after exclusion
		long		uGoodRecipes = getNumberOfRowsForQuery(strQuery, lstArguments);
		
		// The total minus the menus kept after exclusion gives the excluded count.
		return (uTotalRecipes - uGoodRecipes);
	}

	/**
	 * Get the number of new arrived recipes according to the filter
	 * 
	 * @param fFiltered - <code>true</code> if excluded menus must be excluded
	 * @return long - the number of new recipes
	 */
	public long getNewRecipesCount(boolean fFiltered) {
		// create the query string for number of new menus
		StringBuilder	buffStatement = new StringBuilder();

		// There are no placeholders, so the argument array is null. The exclusion is appended with
		// its own leading AND.
		buffStatement.append("SELECT COUNT(*) AS newRecipes FROM " + getTableName() + " WHERE isNew = 1");

		if (fFiltered) {
			String strFilterString = getDontWantFilterCondition();
			if (strFilterString.length() > 0) {
				buffStatement.append(String.format(" AND %s", strFilterString));
			}
		}
		
		// get the rows count
		Cursor cursor = rawQueryForCursor(buffStatement.toString(), null);
		
		// move the iterator to the first position
		cursor.moveToFirst();
		// COUNT yields one row even when no recipe is new, so the column can always be read.
		long uNumberOfNewRecipes = cursor.getLong(cursor.getColumnIndex("newRecipes"));
		
		// close the cursor after reading
		cursor.close();
		
		return uNumberOfNewRecipes;
	}

	/**
	 * Gets the number of new recipes that are filtered out
	 * 
	 * @return long - the number of filtered out menus with new directon
	 */
	public long getNumberOfFilteredNewMenus() {
		// get the number of new recipes for whole table
		long uNewRecipesCount = getNewRecipesCount(false);
		
		// get the number of good new recipes
		long uGoodNewRecipes = getNewRecipesCount(true);
		
		// The new recipes minus those kept after exclusion gives the new recipes the exclusion
		// removes.
		return (uNewRecipesCount - uGoodNewRecipes);
	}

	/**
	 * Constructs query for returning menu ID'S with ARTILCE_CODE/ARTICLE_SUBCODE as main ingredient
	 * 
	 * @param strArticleCode - the article code from the ARTICLE table
	 * @param strArticleSubcode - the article subcode from ARTICLE table
	 * @param fFiltered - if menus that are filtered out should be filtered out
	 * @return String - the query string to return filtered menu ID's
	 */
	private String queryStringForArticleCode(String strArticleCode, String strArticleSubcode, boolean fFiltered) {
		StringBuilder	buffQuery = new StringBuilder();
		
		// first compose the SELECT and WHERE statements
		buffQuery.append("SELECT * FROM menu WHERE _id IN ( ");
		
		// Populate the recipe id's from the ingredients list
		buffQuery.append("SELECT DISTINCT MenuID FROM menuingredient WHERE ArticleCode = ? ");
		
		// if both code and subcode is required
		if(strArticleSubcode != null) {
			// The subcode condition and its placeholder are added only for a non-null subcode, so
			// callers pass one or two arguments to match.
			buffQuery.append("AND ArticleSubcode = ? ");
		}
		
		// end sub select of menu ingredients
		buffQuery.append(")");
		
		// add filter condition if required
		if(fFiltered) {
			String strFilterCondition = getDontWantFilterCondition();
			if(strFilterCondition.length() > 0) {
				buffQuery.append(String.format(" AND %s ", strFilterCondition));
			}
		}
		
		// add order by statement
		buffQuery.append(" ORDER BY raiting DESC, Name ");
		
		return buffQuery.toString();
	}

	/**
	 * Gets the menu cursor with main article code in the ingredients table
	 * 
	 * @param strArticleCode - the main article code
	 * @param strArticleSubcode - the article subcode
	 * @param fFiltered - <code>true</code> if menus that are filtered out should be filtered out
	 * @return Cursor - the menus cursor with given ingredient
	 */
	public Cursor getMenusCursorWithArticleCode(String strArticleCode, String strArticleSubcode, boolean fFiltered) {
		String[]	lstArguments = null;
		
		// if recipe code is present
		if(strArticleSubcode != null) {
			// The argument count follows the same null test on the subcode as the query builder.
			lstArguments = new String[]{strArticleCode, strArticleSubcode};
		}
		else {
			lstArguments = new String[]{strArticleCode};
		}

		// get the query string
		String		strQuery = queryStringForArticleCode(strArticleCode, strArticleSubcode, fFiltered);

		// execute query and return result cursor
		return rawQueryForCursor(strQuery, lstArguments);
	}

	/**
	 * Gets the number of filtered recipes with main ingredient
	 * 
	 * @param strArticleCode - the main ingredient article code
	 * @param strArticleSubcode - the main ingredient article subcode
	 * @return long - the number of filtered recipes with main ingrdient
	 */
	public long getNumberOfFilteredMenusWithArticle(String strArticleCode, String strArticleSubcode) {
		String[]	lstArguments = null;
		
		// if recipe code is present
		if(strArticleSubcode != null) {
			lstArguments = new String[]{strArticleCode, strArticleSubcode};
		}
		else {
			lstArguments = new String[]{strArticleCode};
		}

		// request for query string of whole table
		String	strQuery = queryStringForArticleCode(strArticleCode, strArticleSubcode, false);
		
		// get how many recipes with article code 
		long	uTotalRecipes = getNumberOfRowsForQuery(strQuery, lstArguments);
		
		// request for query string of filtered table
		strQuery = queryStringForArticleCode(strArticleCode, strArticleSubcode, true);
		
		// get how many menus in filtered table
		long uGoodRecipes = getNumberOfRowsForQuery(strQuery, lstArguments);
		
		// The total minus the menus kept after exclusion gives the excluded count.
		return (uTotalRecipes - uGoodRecipes);
	}

	/**
	 * Requests for the number of recipes that contains ingredient with ARTICLE_CODE/ARTICLE_SUBCODE from ARTICLE table
	 * 
	 * @param strArticleCode - the article code 
	 * @param strArticleSubcode - and the article subcode to retrieve the number of ingredients with the article code
	 * @param fFiltered - if <code>true</code>, filtered recipes should be returned
	 * @return long - the number of recipes that contains grocery item in the ingredient list
	 */
	public long getNumberOfRecipesWithIngredient(String strArticleCode, String strArticleSubcode, boolean fFiltered) {
		String[]		lstArguments = null;
		// This builds the same statement as queryStringForArticleCode inline. Arguments are set in
		// the same branch that adds the subcode placeholder, keeping them in step.
		StringBuilder	buffQuery = new StringBuilder();
		
		// first compose the SELECT and WHERE statements
		buffQuery.append("SELECT * FROM menu WHERE _ID IN ( ");
		
		// then populate the menus list if recipe id's
		buffQuery.append("SELECT DISTINCT MenuID FROM menuingredient WHERE ArticleCode = ? ");
		
		// if both code and subcode is required
		if(strArticleSubcode != null) {
			buffQuery.append("AND ArticleSubcode = ? ");
			lstArguments = new String[]{strArticleCode, strArticleSubcode};
		}
		else {
			lstArguments = new String[]{strArticleCode};
		}
		
		// end sub select of menu ingredients
		buffQuery.append(")");
		
		// add filter condition if required
		if(fFiltered) {
			String strFilterCondition = getDontWantFilterCondition();
			if(strFilterCondition.length() > 0) {
				buffQuery.append(String.format(" AND %s ", strFilterCondition));
			}
		}
		
		// add order by statement
		buffQuery.append(" ORDER BY raiting DESC, Name ");

		// build query and execute 
		return getNumberOfRowsForQuery(buffQuery.toString(), lstArguments);
	}
	
	/**
	 * Requests for the number of filtered (not wanted) recipes with grocery item article
	 * 
	 * @param strArticleCode - the article code
	 * @param strArticleSubcode - and the article subcode to retrieve the good recipes number
	 * @return long - the number of not wanted recipes that contains article
	 */
	public long getNumberOfFilteredMenusWithIngredient(String strArticleCode, String strArticleSubcode) {
		// Get How many recipes with given code are in the table
		long uTotalRecipes = getNumberOfRecipesWithIngredient(strArticleCode, strArticleSubcode, false);
		
		// get number of good recipes
		long uGoodRecipes = getNumberOfRecipesWithIngredient(strArticleCode, strArticleSubcode, true);
		
		// The total minus the good recipes gives the recipes the exclusion removes.
		return (uTotalRecipes - uGoodRecipes);
	}

	/**
	 * Gets the number of recipes that have ingredients ARTILCE_CODE and ARTICLE_SUBCODE
	 * 
	 * @param strArticleCode - the article code from article table
	 * @param strArticleSubcode - the article subcode from article table
	 * @param fFiltered - <code>true</code> if menus that are filtered out should be excluded 
	 * @return long - the number of recipes with article
	 */
	public long getNumberOfRecipesWithDiscountArticle(String strArticleCode, String strArticleSubcode, boolean fFiltered) {
		// get the statement and argument list to request for matching menus
		String		strQuery = getSQLStatementForRecipesWithDiscountArticle(strArticleCode, strArticleSubcode, fFiltered);
		String[]	lstArguments = null;
		
		if(strArticleCode != null && strArticleSubcode != null) {
			// This is one value per placeholder of the two-code statement, in its order. The test
			// must match the one that chooses the statement, or the number of arguments and
			// placeholders will differ.
			lstArguments = new String[]{strArticleCode, strArticleSubcode, strArticleCode, strArticleCode, strArticleSubcode, strArticleCode, strArticleSubcode};
		}
		else {
			lstArguments = new String[]{strArticleCode};
		}

		// build query and execute 
		return getNumberOfRowsForQuery(strQuery, lstArguments);
	}

	/**
	 * Gets the number of filtered recipes that have ARTICLE_CODE and ARTICLE_SUBCODE
	 * 
	 * @param strArticleCode - the article code from article table
	 * @param strArticleSubcode - the article subcode from article table
	 * @return long - the number of filtered recipes
	 */
	public long getNumberOfFilteredMenusWithDiscountArticle(String strArticleCode, String strArticleSubcode) {
		// get the number of recipes for whole table
		long uTotalRecipes = getNumberOfRecipesWithDiscountArticle(strArticleCode, strArticleSubcode, false);
		
		// get the number of good recipes
		long uGoodRecipes = getNumberOfRecipesWithDiscountArticle(strArticleCode, strArticleSubcode, true);
		
		// The total minus the good recipes gives the excluded recipes for the discount article.
		return (uTotalRecipes - uGoodRecipes);
	}
	
	/**
	 * Method get the cursor with recipes that have ARTICLE_CODE and ARTICLE_SUBCODE as sale product
	 * 
	 * @param strArticleCode - the article code from article table
	 * @param strArticleSubcode - the article subcode from article table
	 * @param fFiltered - <code>true</code> if recipes that are marked as filtered on dont like list should be filtered out
	 * @return Cursor - the recipes cursor that contains given ARTICLE_CODE and ARTICLE_SUBCODE as products with discount 
	 */
	public Cursor getCursorWithRecipesForDiscountArticle(String strArticleCode, String strArticleSubcode, boolean fFiltered) {
		//***************************************************************************
		// 1. Build query for retrieving data, query is very complicated
		//***************************************************************************
		StringBuilder	buffQuery = new StringBuilder(getSQLStatementForRecipesWithDiscountArticle(strArticleCode, strArticleSubcode, fFiltered));
				
		buffQuery.append("ORDER BY Raiting DESC, Name ");

		// check for arguments array
		String[] lstArguments = null;
		// The arguments follow the same rule as the statement builder: seven values when both
		// codes are set, one value otherwise.
		if(strArticleCode != null && strArticleSubcode != null) {
			lstArguments = new String[]{strArticleCode, strArticleSubcode, strArticleCode, strArticleCode, strArticleSubcode, strArticleCode, strArticleSubcode};
		}
		else {
			lstArguments = new String[]{strArticleCode};
		}

		return rawQueryForCursor(buffQuery.toString(), lstArguments);
	}

	/**
	 * Construct the query for the discounted product SQL data
	 * 
	 * @param strArticleCode - the article code from article table
	 * @param strArticleSubcode - the recipe subcode from article table
	 * @param fFiltered - <code>true</code> if menus that are filtered out should be excluded 
	 * @return String - the query to get the menus that contains products with discount
	 */
	private String getSQLStatementForRecipesWithDiscountArticle(String strArticleCode, String strArticleSubcode, boolean fFiltered) {
		StringBuilder	stringBuffer = new StringBuilder();
		// filter recipes that are marked as filtered out on DONT LIKE list, if we need filter by dont like
		String strFilterCondition = fFiltered ? getDontWantFilterCondition() : "";
		
		// Case 1 (normal) - we have ARTICLE_CODE and ARTICLE_SUBCODE from article table
		if(strArticleCode != null && strArticleSubcode != null) {
			// recipes, with exactly same ARTICLE_CODE/ARTICLE_SUBCODE in the ingredients table
			stringBuffer.append("SELECT * FROM menu WHERE _ID IN ");
			// The placeholders come in this order: code, subcode (exact match), then code (base
			// match), then code, subcode (NOT EXISTS), then code, subcode (NOT IN). Callers build
			// their seven arguments in exactly this order.
			stringBuffer.append("(SELECT MenuId FROM MenuIngredient WHERE ArticleCode = ? AND ArticleSubcode = ?) ");
			
			// the dont like filter below binds to the last branch only, so the exact matches take it here
			if(strFilterCondition.length() > 0) {
				stringBuffer.append(String.format(" AND %s ", strFilterCondition));
			}
			
			// recipes, with "base" ARTICLE_CODE in the ingredients table 
			stringBuffer.append("UNION ");
			stringBuffer.append("SELECT * FROM menu WHERE _ID IN ");
			stringBuffer.append("(SELECT MenuId FROM MenuIngredient WHERE ArticleCode = ?) ");
			
			// excluding subcode matches for the ARTICLE_CODE
			stringBuffer.append("AND NOT EXISTS (SELECT * FROM menu WHERE _ID IN (SELECT MenuId FROM MenuIngredient WHERE ArticleCode = ? AND ArticleSubcode = ?)) ");
			
			// and we do wish to exclude matching ARTICLE_CODE/ARTICLE_SUBCODE recipes that is required for discount
			stringBuffer.append("AND _ID NOT IN ");
			// This keeps exact matches out of the base-code branch, so a recipe comes from only
			// one branch. UNION also drops duplicate rows.
			stringBuffer.append("(SELECT MenuId FROM MenuIngredient WHERE ArticleCode = ? AND ArticleSubcode = ?) ");
		}
		// case in which we have only ARTICLE_CODE from article table
		else {
			// just get the recipe ID List that contains ARTICLE_CODE
			stringBuffer.append("SELECT * FROM menu WHERE _ID IN ");
			stringBuffer.append("(SELECT MenuId FROM MenuIngredient WHERE ArticleCode = ?) ");
		}
		
		// if we need filter by dont like
		if(strFilterCondition.length() > 0) {
			stringBuffer.append(String.format(" AND %s ", strFilterCondition));
		}
		
		return stringBuffer.toString();
	}

	/**
	 * Gets the recipe grocery item name for given article id
	 * 
	 * @param strArticleCode - the article code from article table
	 * @param strArticleSubcode - the article subcode from article table
	 * @return String - the grocery item name for given article id
	 */
	public static String getIngredientNameForArticle(String strArticleCode, String strArticleSubcode) {
		String 			strName = null;
		ArticleDao 		daoArticle = BelbeTraManager.getInstance().getArticleDao();
		List<Article>	lstArticles = daoArticle.findByProperties("code", strArticleCode, "subcode", strArticleSubcode);
	
		// Only the first matching article is used. The result is null when none match, and
		// otherwise reads "met <name>".
		if(lstArticles != null && lstArticles.size() > 0) {
			Article objArticle = lstArticles.get(0);
			strName = String.format("met %s", objArticle.name);
		}
	
		return strName;
	}

	/**
	 * Method constructs recipe IN request
	 * 
	 * @param lstRecipeIds - the list of recipe ID'S 
	 * @return Cursor - the recipes cursor with ordered data
	 */
	public Cursor getCursorForRecipeIds(ArrayList<Long> lstRecipeIds) {
		StringBuilder	buffQuery = new StringBuilder();
		
		for(Long uRecipeId : lstRecipeIds) {
			buffQuery.append(String.format("%d,", uRecipeId));
		}
			
		String strCondition = buffQuery.toString();
		// This drops the trailing comma, so the list must hold at least one ID; an empty list
		// makes substring(0, -1) throw. For example, IDs 3 and 7 give "3,7,", which is trimmed to
		// "3,7".
		strCondition = strCondition.substring(0, strCondition.length() - 1);
		String strQuery = "SELECT * FROM " + getTableName() + " WHERE _ID IN (" + strCondition + ") ORDER BY raiting DESC, name";
		return rawQueryForCursor(strQuery, null);
	}

	/**
	 * Gets the number of recipes that have matching wine code with given code
	 * 
	 * @param nWineCode - the wine code from the wine table
	 * @param fFiltered - <code>true</code> if recipes that are in dont like list should be filtered out
	 * @return long - the number of recipes with matching wine codes
	 */
	public long getNumberOfRecipesWithWineCode(int nWineCode, boolean fFiltered) {
		// The single code is wrapped so the multi-code builder can be reused. Codes are written
		// into the SQL as numbers, which is why the argument array is null.
		int[] arrayWineCodes = new int[1];
		arrayWineCodes[0] = nWineCode;
		
		// build query string for number of recipes with matching wine code
		String strQuery = getSQLStatementForRecipesWithWineCode(arrayWineCodes, fFiltered);

		// build query and execute 
		return getNumberOfRowsForQuery(strQuery, null);

	}

	/**
	 * Queries the number of filtered out recipes with given wine code
	 * 
	 * @param nWineCode
	 * @return long - the number of filtered out menus with matching wine code
	 */
	public long getNumberOfFilteredMenusWithWineCode(int nWineCode) {
		// get how many recipes in total where wine code with nWineCode code
		long uTotalRecipes = getNumberOfRecipesWithWineCode(nWineCode, false);

		// get number of good recipes
		long uGoodRecipes = getNumberOfRecipesWithWineCode(nWineCode, true);

		return (uTotalRecipes - uGoodRecipes);
	}
	
	/**
	 * Gets the cursor with menus that have wine codes in araWineCodes
	 * 
	 * @param arrayWineCodes - the array of wine codes 
	 * @param fFiltered - <code>true</code> if recipes that are in dont like list should be filtered out
	 * @return Cursor - the result ordered cursor that contain recipes with given wine codes
	 */
	public Cursor getCursorWithRecipesForWineCodes(int[] arrayWineCodes, boolean fFiltered) {
		// get the recipes IN statement for wine codes
		String strWineCodes = getSQLStatementForRecipesWithWineCode(arrayWineCodes, fFiltered);
		strWineCodes += " ORDER BY raiting DESC, name";
	
		return rawQueryForCursor(strWineCodes, null);
	}

	/**
	 * Constructs the query for recipes with given wine codes
	 * 
	 * @param arrayWineCodes - the list of wine codes
	 * @param fFiltered - <code>true</code> if filtered out entries should be excluded 
	 * @return String - the query string to get recipes with wine codes in the array
	 */
	private String getSQLStatementForRecipesWithWineCode(int[] arrayWineCodes, boolean fFiltered) {
		StringBuilder stringBuffer 	= new StringBuilder();
		StringBuilder strWineCodes 	= new StringBuilder();
	
		for(int nWineCodeIter : arrayWineCodes) {
			strWineCodes.append(String.format("%d,", nWineCodeIter));
		}
	
		// This removes the trailing comma. The array must be non-empty, because deleteCharAt(-1)
		// throws. For example, {12, 15} gives "12,15".
		strWineCodes.deleteCharAt(strWineCodes.length() - 1);
		stringBuffer.append("SELECT * FROM menu WHERE wineCode IN ( ");
		stringBuffer.append(strWineCodes.toString() + " ) ");
	
		// filter, if do not like list is used, remove recipes from the result
		if(fFiltered) {
			String strFilterCondition = getDontWantFilterCondition();
			if(strFilterCondition.length() > 0) {
				stringBuffer.append(String.format(" AND %s ", strFilterCondition));
			}
		}
	
		return stringBuffer.toString();
	}

	/**
	 * Method constructs SQL statement condition for the NOT IN recipe IDs, or an empty string
	 * if there are no names marked in the dont like list
	 * 
	 * @return String - the optional condition to filter the recipes
	 */
	private String getDontWantFilterCondition() {
		// This returns an empty string when no name filter is set. Otherwise it returns a "
		// menu._id NOT IN (...)" condition with no joining AND; callers add the AND themselves. It
		// refers to menu._id, so the outer query must expose the table as menu.
		StringBuilder 		buffCondition = new StringBuilder();
		GroceryItemDao 		daoGrItem = BelbeTraManager.getInstance().getGroceryItemDao();
		String 				strNameFilter = daoGrItem.getSQLArticleNameFilter("name");
		String 				strIngrFiler = daoGrItem.getSQLArticleNameFilter("description");
		
		// check if there are some nouns that are marked as dont like and compose other NOT IN statement
		if(strNameFilter.length() > 0) {
			// exclude dont wanted recipe ingredients
			buffCondition.append(" menu._id NOT IN ( ");
			// Only the length of the name filter decides whether the condition is built. The
			// description filter is then inserted as returned.
			buffCondition.append(String.format("SELECT DISTINCT _id as menuId FROM Menu WHERE %s UNION ", strNameFilter));
			buffCondition.append(String.format("SELECT DISTINCT menuId FROM MenuIngredient WHERE %s UNION ", strIngrFiler));
			// The third source excludes menus that have an ingredient whose article is on a
			// grocery list of type DEFAULT.
			buffCondition.append("SELECT DISTINCT menuId FROM MenuIngredient WHERE articleId IN ( ");
			buffCondition.append("SELECT articleId FROM GroceryItem WHERE listId IN ( ");
			buffCondition.append("SELECT _id FROM GroceryList WHERE type = 'DEFAULT')) ");
			buffCondition.append(") ");
		}	

		return  buffCondition.toString();
	}
	
	/**
	 * Gets the menus cursor for given properties
	 * 
	 * @param orderBy - the required order by sql statement for menus cursor result
	 * @param fFiltered - <code>true</code> if filtered menus must be returned
	 * @param properties - the list of properties to filter the menus table
	 * @return Cursor - the menus cursor for the properties
	 */
	public Cursor getOrderedMenusCursorByProperty(String orderBy, boolean fFiltered, Object... properties) {
		//***************************************************************************
		// Construct arguments array
		//***************************************************************************
		ArrayList<String> lstValues = new ArrayList<String>();
		
		if(properties != null) {
			// iterate through properties list
			for(int intPos = 0; intPos < properties.length; intPos += 2) {
				// Only the values at odd indexes are read, and nulls are skipped to match the IS
				// NULL conditions, which have no placeholder.
				Object objValue = properties[intPos + 1];
				
				// just add values if not null
				if(objValue != null) {
					lstValues.add(objValue.toString());
				}
			}
		}
		
		// create array for SQL request
		String[] strArguments = new String[lstValues.size()];
		strArguments = lstValues.toArray(strArguments);
		
		String 	strQuery = queryStringForPropperties(orderBy, fFiltered, properties);
		return rawQueryForCursor(strQuery, strArguments);
	}

	/**
	 * Composes the query string for menu properties table
	 * 
	 * @param properties - the object array of menu properties
	 * @return String - the SQL query string to filter the menus with given property
	 */
	private String queryStringForPropperties(String orderBy, boolean fFiltered, Object[] properties) {
		//***************************************************************************
		// Construct SQL statement from the properties
		//***************************************************************************
		// compose SELECT statement - condition
		StringBuilder  buffCondition = new StringBuilder(128);
		if(properties != null) {
			// iterate through properties list
			for(int intPos = 0; intPos < properties.length; intPos += 2) {
				// Properties alternate between name and value. The name goes into the SQL verbatim
				// as a column and the value is bound. An array of odd length makes
				// properties[intPos + 1] throw.
				String 	strName = properties[intPos].toString();
				Object 	objValue = properties[intPos + 1];
				
				if(intPos > 0) {
					buffCondition.append(" AND ");
				}
				
				buffCondition.append(strName);
				// A null value becomes IS NULL with no placeholder. This is why the argument loops
				// skip null values; both must stay in step.
				buffCondition.append(objValue == null ? " IS NULL" : "=?");
			}
		}
		
		boolean fWhere = buffCondition.length() > 0;
		
		//***************************************************************************
		// Compose query string
		//***************************************************************************
		StringBuilder 	buffQuery = new StringBuilder();
		
		// compose SELECT statement
		buffQuery.append("SELECT * FROM menu ");

		// optional WHERE statement
		if(fWhere) {
			buffQuery.append(String.format(" WHERE %s ", buffCondition.toString()));
		}
		
		// check if we need to filter
		if(fFiltered) {
			// check if we have exclude condition
			String strExcludeCondition = getDontWantFilterCondition();
			if(strExcludeCondition.length() > 0) {
				// The exclusion is joined with AND after a WHERE built from properties; otherwise
				// it starts the WHERE itself.
				buffQuery.append(fWhere ? " AND " : " WHERE ");
				buffQuery.append(strExcludeCondition);
			}
		}
		
		// if there is required order statement
		if(orderBy != null) {
			// orderBy is inserted verbatim; null leaves the order to the database.
			buffQuery.append(String.format(" ORDER BY %s ", orderBy));
		}

		return buffQuery.toString();
	}

	
	/**
	 * Gets the number of recipes in table with properties
	 * 
	 * @param orderBy - the required order by sql statement for menus cursor result
	 * @param properties - the list of properties 
	 * @return long - the number of menus that are filtered out
	 */
	public long getNumberOfFilteredMenusWithProperties(String orderBy, Object... properties) {
		//***************************************************************************
		// Construct arguments array
		//***************************************************************************
		ArrayList<String> lstValues = new ArrayList<String>();
		
		if(properties != null) {
			// iterate through properties list
			for(int intPos = 0; intPos < properties.length; intPos += 2) {
				// The same pairing applies: skipping nulls here keeps the arguments aligned with
				// the "=?" placeholders.
				Object objValue = properties[intPos + 1];
				
				// just add values if not null
				if(objValue != null) {
					lstValues.add(objValue.toString());
				}
			}
		}
		
		// create array for SQL request
		String[]	strArguments = new String[lstValues.size()];
		strArguments = lstValues.toArray(strArguments);

		// get How many recipes there, total
		String 		strQuery = queryStringForPropperties(orderBy, false, properties);
		long 		uTotalRecipes = getNumberOfRowsForQuery(strQuery, strArguments);

		// count how many rows we keep
		strQuery = queryStringForPropperties(orderBy, true, properties);
		
		long 		uGoodRecipes = getNumberOfRowsForQuery(strQuery, strArguments);

		// how many rows to filter out
		return (uTotalRecipes - uGoodRecipes);
	}
	
	/******************************************************************************
	 * Gets the number of rows for given query string and number of arguments
	 * 
	 * @param strQuery - the main query string (SELECT * FROM MENU WHERE ... )
	 * @param lstArguments - the arguments for given query string
	 * @return long - the number of rows
	 */
	private long getNumberOfRowsForQuery(String strQuery, String[] lstArguments) {
		// build query and execute 
		StringBuilder	buffQuery = new StringBuilder();
		
		// Create the SELECT COUNT statement
		buffQuery.append(String.format("SELECT COUNT(*) as RecipesCount FROM (%s)", strQuery));
		
		// The caller's whole SELECT, including its ORDER BY and LIMIT, becomes a subquery. The
		// count is therefore its row count after any LIMIT the caller leaves in.
		Cursor cursor = rawQueryForCursor(buffQuery.toString(), lstArguments);
		
		// move the iterator to the first position
		cursor.moveToFirst();
		// COUNT(*) always yields exactly one row, even when nothing matches, so the first row can
		// always be read.
		long uNumberOfRows = cursor.getLong(cursor.getColumnIndex("RecipesCount"));

		// close the cursor after reading
		cursor.close();

		return uNumberOfRows;
	}

	//*************************************************************************
	// INTERFACE IMPLEMENTATION
	//*************************************************************************
	/* (non-Javadoc)
	 * @see nl.dornevio.android.data.dao.DataRowMapper#mapRow(android.database.Cursor)
	 */
	@Override
	public Menu mapRow(Cursor cursor) {
		// This lets the DAO pass itself as the row mapper to rawQueryForList; each row goes
		// through mapEntityToModel.
		return mapEntityToModel(cursor);
	}

	//*************************************************************************
	// STATIC METHODS
	//*************************************************************************
	/**
	 * Gets the list for person numbers for which the recipe should be formed
	 * 
	 * @return ArrayList<String> - the list for persons for the menu
	 */
	public static ArrayList<String> getFormedPersonsList() {
		ArrayList<String> lstPersons = new ArrayList<String>();
		
		// The first label is singular. The loop adds 2 to 20, giving 20 entries from "1 persoon"
		// to "20 personen".
		lstPersons.add("1 persoon");
		
		// intPos runs from 1 to 19, and the label shows intPos + 1.
		for(int intPos = 1; intPos < MENU_PERSONS; intPos++) {
			lstPersons.add(String.format("%d personen", intPos + 1));
		}
		
		return lstPersons;
	}

	/**
	 * Gets the min ID that is currently used for the recipe
	 * 
	 * @return long - the minimum id used for recipe ID in the SQL database
	 */
	public static long getMinRecipeId() {
		// -1 marks the value as not yet loaded. Once a non-negative value is read, it is kept in
		// the static field and never read again, so later inserts or deletes do not change it.
		if(0 > m_uMinRecipeId) {
			MenuDao daoMenu = BelbeTraManager.getInstance().getMenuDao();
			String  strTableName = daoMenu.getTableName();

			Cursor cursor = daoMenu.rawQueryForCursor("SELECT MIN(_id) AS minID FROM " + strTableName, null);

			// move the iterator to the first position
			cursor.moveToFirst();
			m_uMinRecipeId = cursor.getLong(cursor.getColumnIndex("minID"));
			// close the cursor after reading
			cursor.close();
		}

		return m_uMinRecipeId;
	}

	/**
	 * Gets the max ID that is currently used for the recipe
	 * 
	 * @return long - the maximum id used for recipe in the SQL database
	 */
	public static long getMaxRecipeId() {
		// This has the same caching as the minimum: the value is read once while negative, then
		// kept.
		if(0 > m_uMaxRecipeId) {
			MenuDao daoMenu = BelbeTraManager.getInstance().getMenuDao();
			String  strTableName = daoMenu.getTableName();

			Cursor cursor = daoMenu.rawQueryForCursor("SELECT MAX(_id) AS maxID FROM " + strTableName, null);

			// move the iterator to the first position
			cursor.moveToFirst();
			m_uMaxRecipeId = cursor.getLong(cursor.getColumnIndex("maxID"));
			// close the cursor after reading
			cursor.close();
		}

		return m_uMaxRecipeId;
	}
	
	/**
	 * Gets the menus table row count
	 * 
	 * @return int - the number of rows in the table
	 */
	public int getCount() {
		String[] 		arguments = new String[] {};
	    StringBuilder 	buffQuery = new StringBuilder();
	    
	    buffQuery.append("SELECT * FROM Menu");
	    
	    // This counts by loading and mapping every row; the list size is the count.
	    List<Menu> lstRows = rawQueryForList(buffQuery.toString(), arguments, this);
	    return lstRows.size();
	}
}
