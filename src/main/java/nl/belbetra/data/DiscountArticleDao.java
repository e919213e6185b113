/*
 * Data access for DiscountArticle rows, mostly reading the current discounts of one formula. Each
 * date-bound query takes the present time plus DiscountArticleGroupDao.DISCOUNT_DATE_OFFSET and
 * matches rows whose FromDate to ToDate window contains it. getArgumentList and
 * getQueryStringForDiscounts must take the same branch for a given include and exclude pair,
 * because one supplies the bound values for the other's placeholders. An optional name filter from
 * GroceryItemDao can hide discounts, and one count method measures how many it hides.
 */
package nl.belbetra.data;

import android.database.Cursor;

import java.util.Date;
import java.util.List;

import nl.dornevio.android.data.dao.DataAccessObject;
import nl.dornevio.android.data.dao.DataRowMapper;
import nl.dornevio.android.util.DateUtils;
import nl.belbetra.model.DiscountArticle;
import nl.belbetra.service.BelbeTraManager;

public class DiscountArticleDao extends DataAccessObject<DiscountArticle> implements DataRowMapper<DiscountArticle> {
    
    /** Code for special. */
    public static final String SPECIAL_2H = "2h";
    public static final String SPECIAL_3H = "3h";
    public static final String CODE_16 = "16";
    public static final String CODE_18 = "18";
    
    /** Code for special. */
    public static final String SPECIAL_5P = "5p";
    public static final String SPECIAL_10P = "10p";
    public static final String SPECIAL_15P = "15p";
    public static final String SPECIAL_20P = "20p";
    public static final String SPECIAL_25P = "25p";
    public static final String SPECIAL_30P = "30p";
    public static final String SPECIAL_33P = "33p";
    public static final String SPECIAL_35P = "35p";
    public static final String SPECIAL_40P = "40p";
    public static final String SPECIAL_45P = "45p";
    public static final String SPECIAL_50P = "50p";

    /** Code for special. */
    public static final String SPECIAL_2B = "2b";
    public static final String SPECIAL_1_PLUS_1_G = "1+1g";
    public static final String SPECIAL_2_PLUS_1_G = "2+1g";
    public static final String SPECIAL_3_PLUS_1_G = "3+1g";
    public static final String SPECIAL_2EG = "2eg";
    public static final String SPECIAL_1_PLUS_1_2H1B = "1+1-2h1bg";
    
    /** Code for special. */
    public static final String SPECIAL_HALF = "hp";
    public static final String SPECIAL_2EHP = "2ehp";
    public static final String SPECIAL_GRATIS = "gratis";

    /**
     * CODE_VV holds the same string as THEME_VOLUME_VOORDEEL, and CODE_2H, CODE_3H, CODE_2B,
     * CODE_30P, CODE_40P and CODE_50P repeat SPECIAL_ values, so an equals test on a stored code
     * cannot tell these pairs apart.
     */
    public static final String CODE_VV = "vv";
    
    public static final String CODE_2H = "2h";
    public static final String CODE_3H = "3h";
    public static final String CODE_2B = "2b";
    
    public static final String CODE_1PLUS1 = "1+1";
    public static final String CODE_2PLUS1 = "2+1";
    public static final String CODE_2PLUS2 = "2+2";
    public static final String CODE_3PLUS1 = "3+1";
    public static final String CODE_4PLUS1 = "4+1";
    
    public static final String CODE_2IS1 = "2=1";
    public static final String CODE_3IS2 = "3=2";
    public static final String CODE_4IS3 = "4=3";
    
    public static final String CODE_40P = "40p";
    public static final String CODE_30P = "30p";
    public static final String CODE_50P = "50p";
    
    public static final String CODE_FROZEN = "dv";
    public static final String CODE_FAIRTRADE = "ft";
    public static final String CODE_EKO = "eko";
    public static final String CODE_BIO = "bio";
    public static final String CODE_NEW = "new";
    public static final String CODE_NL = "nl";
    public static final String CODE_STACKY = "stacky";
    public static final String CODE_PV = "pv";
    public static final String CODE_OP = "op";
    public static final String CODE_PK = "pk";
    
    public static final String THEME_VOLUME_VOORDEEL = "vv";
    public static final String THEME_WK = "wk";
    public static final String THEME_EK = "ek";
    public static final String THEME_RONDE_PRIJZEN = "ro";
    public static final String THEME_KORTINGSWEKEN = "ko";
    public static final String THEME_LAST_MINUTE = "la";
    public static final String THEME_OLD_AND_NEW = "on";
    public static final String THEME_GRATIS_WEKEN = "gr";
    public static final String THEME_CHRISTMAS = "ke";
    public static final String THEME_EASTER = "pa";
    
    public DiscountArticleDao() {
        super(DiscountArticle.class);
    }
    
    @Override
    public String[] getInitStatementsArray() {
        // The index covers articleId only; the formula and date conditions used by the queries
        // below get no index from this statement.
        String[] list = new String[] {
            "CREATE INDEX 'idx_discount_article_id' ON DiscountArticle (articleId);"
        };
        return list;
    }
    
    /**
     * Counts the discounts the name filter hides: the same query is counted without and with the
     * filter and the difference returned, e.g. 40 current discounts minus 35 kept gives 5. One
     * argument array serves both counts because the filter is inlined as SQL text and adds no
     * placeholders; with an empty filter both queries are identical and the result is 0.
     */
    public long getNumberOfFilteredDiscountArticles(String strFormulaCode, String strIncludeArticleCategory, String strExcludeArticleCategory) {
        String[] lstArguments = getArgumentList(strFormulaCode, strIncludeArticleCategory, strExcludeArticleCategory);
        long allDiscountCount = getNumberOfRowsForQuery(getQueryStringForDiscounts(strFormulaCode, strIncludeArticleCategory, strExcludeArticleCategory, false), lstArguments);	
        long keptDiscountCount = getNumberOfRowsForQuery(getQueryStringForDiscounts(strFormulaCode, strIncludeArticleCategory, strExcludeArticleCategory, true), lstArguments);
        return allDiscountCount - keptDiscountCount;
    }

    private String[] getArgumentList(String strFormulaCode, String strIncludeArticleCategory, String strExcludeArticleCategory) {
        String[] lstArguments;
        // The argument shape must match the placeholders chosen in getQueryStringForDiscounts.
        // Include or exclude gives formula, category, date, date, otherwise formula, date, date.
        // Include wins over exclude in both methods.
        Date dtNow = new Date();
        // The offset is 2 × 3,600,000 = 7,200,000 ms before the date goes to
        // DateUtils.roundDateToDayFormat; the same millisecond string fills both the FromDate and
        // ToDate slots, so a row matches when its window contains that instant.
        Date dtToday = new Date(dtNow.getTime() + DiscountArticleGroupDao.DISCOUNT_DATE_OFFSET);
        DateUtils.roundDateToDayFormat(dtToday);
        String strDate = String.valueOf(dtToday.getTime());
        if (strIncludeArticleCategory != null) {
        	lstArguments = new String[] { strFormulaCode, strIncludeArticleCategory, strDate, strDate };
        } else if (strExcludeArticleCategory != null) {
            lstArguments = new String[] { strFormulaCode, strExcludeArticleCategory, strDate, strDate };
        } else {
            lstArguments = new String[] { strFormulaCode, strDate, strDate };
        }
        return lstArguments;
    }
    
    /**
     * Returns a raw cursor over the formula's current discounts, optionally limited to or
     * excluding one article category and optionally hiding filtered names; the caller owns the
     * cursor and must close it.
     */
    public Cursor getDiscountedArticlesOfFormula(String strFormulaCode, String strIncludeArticleCategory, String strExcludeArticleCategory, boolean hideFilteredDiscounts) {
        String[] lstArguments = getArgumentList(strFormulaCode, strIncludeArticleCategory, strExcludeArticleCategory);
        String query = getQueryStringForDiscounts(strFormulaCode, strIncludeArticleCategory, strExcludeArticleCategory, hideFilteredDiscounts);
        return rawQueryForCursor(query, lstArguments);
    }
    
    private String getQueryStringForDiscounts(String strFormulaCode, String strIncludeArticleCategory, String strExcludeArticleCategory, boolean hideFilteredDiscounts) {
        StringBuilder query = new StringBuilder();
        // Every branch applies the FromDate/ToDate window, so only current discounts match.
        if (strIncludeArticleCategory != null) {
            // Goes from ArticleCategory.artilceId to Article._id, then through Article.Code to
            // DiscountArticle.ArticleCode.
            query.append("SELECT * FROM DiscountArticle dae WHERE dae.FormulaCode = ? AND dae.ArticleCode IN (");
            query.append("SELECT ate.Code FROM Article ate WHERE _id IN (");
            query.append("SELECT artilceId FROM ArticleCategory WHERE CategoryCode = ?)) ");
            query.append("AND dae.FromDate <= ? AND dae.ToDate >= ? ");
        } else if (strExcludeArticleCategory != null) {
            // Mirror of the include branch using NOT IN, so discounts whose article code maps to
            // no article in the category, including codes absent from Article, are kept.
            query.append("SELECT * FROM DiscountArticle dae WHERE dae.FormulaCode = ? AND dae.ArticleCode NOT IN (");
            query.append("SELECT ate.Code FROM Article ate WHERE _id IN (");
            query.append("SELECT artilceId FROM ArticleCategory WHERE CategoryCode = ?)) ");
            query.append("AND dae.FromDate <= ? AND dae.ToDate >= ? ");
        } else {
            // With neither category given only formula and date are bound, matching the
            // three-value argument array.
            query.append("SELECT * FROM DiscountArticle dae WHERE FormulaCode = ? ");
            query.append("AND FromDate <= ? AND ToDate >= ? ");
        }
        // The filter is appended as literal SQL rather than bound values, so the argument array
        // built for the same inputs still lines up with the placeholders.
        if (hideFilteredDiscounts) {
            String dontWantCondition = getDontWantFilterCondition();
            if (dontWantCondition.length() > 0) {
                query.append(String.format(" AND %s ", dontWantCondition));
            }
        }

        // Rows sort by name, then by DicountPrice ascending, so equal names list the lowest price
        // first.
        query.append(" ORDER BY Name, DicountPrice");
        
        return query.toString();
    }

    /**
     * Builds an SQL fragment that excludes DiscountArticle rows whose name matches the filter
     * GroceryItemDao renders for column name; it returns an empty string when that filter is
     * empty, which callers treat as no condition.
     */
    private String getDontWantFilterCondition() {
        StringBuilder condition = new StringBuilder();
        
        BelbeTraManager manager = BelbeTraManager.getInstance();
        GroceryItemDao dao = manager.getGroceryItemDao();
        String articleNameFilter = dao.getSQLArticleNameFilter("name");
        if (articleNameFilter.length() > 0) {
            condition.append(" _id NOT IN ( ");
            condition.append(String.format("SELECT DISTINCT _id FROM DiscountArticle WHERE %s ", articleNameFilter));
            condition.append(") ");
        }
        return condition.toString();
    }
    
    /**
     * Wraps the query as a subquery under COUNT(*), so its ORDER BY does not affect the total;
     * COUNT yields exactly one row, 0 for an empty result, so moveToFirst lands on it and the
     * value is read by the alias RecipesCount.
     */
    private long getNumberOfRowsForQuery(String query, String[] lstArguments) {
        // Create a inner query in the main query to get proper count.
        String rawQuery = String.format("SELECT COUNT(*) as RecipesCount FROM (%s)", query);
        Cursor oCursor = rawQueryForCursor(rawQuery, lstArguments);
        oCursor.moveToFirst();
        long numberOfRows = oCursor.getLong(oCursor.getColumnIndex("RecipesCount"));
        oCursor.close();
        return numberOfRows;
    }
    
    /**
     * Returns the current discount articles of the client formula that have the given wine code.
     */
    public List<DiscountArticle> getDiscountArticlesWithWineCode(int nWineCode) {
        Date dtNow = new Date();
        Date dtToday = new Date(dtNow.getTime() + DiscountArticleGroupDao.DISCOUNT_DATE_OFFSET);
        DateUtils.roundDateToDayFormat(dtToday);
        
        String strWhere = "FormulaCode = ? AND FromDate <= ? AND ToDate >= ? AND (WineCode1 = ? OR WineCode2 = ? OR WineCode3 = ?)";
        String strDate = String.valueOf(dtToday.getTime());
        String strWineCode = String.valueOf(nWineCode);
        // The wine code is bound three times, once per column, e.g. 7 gives formula, date, date,
        // "7", "7", "7"; a row matches when any of WineCode1 to WineCode3 equals it.
        String[] lstArguments = { FormulaDao.CLIENT_FORMULA_CODE, strDate, strDate, strWineCode, strWineCode, strWineCode };
        String strOrderBy = "Name, DicountPrice";

        return modelQuery(strWhere, lstArguments, strOrderBy);
    }

	/**
	 * Counts every DiscountArticle row regardless of formula or date by loading and mapping them
	 * all through mapRow and taking the list size.
	 */
	public int getCount() {
        String[] oArguments = new String[] {};
        StringBuilder sbRawQuery = new StringBuilder();
        sbRawQuery.append("SELECT * FROM DiscountArticle");
        List<DiscountArticle> entityList = rawQueryForList(sbRawQuery.toString(), oArguments, this);
		return entityList.size();
	}
    
    /**
     * Delegates to the base class mapping, letting rawQueryForList use this DAO to turn each
     * cursor row into a DiscountArticle.
     */
    @Override
    public DiscountArticle mapRow(Cursor oResultSet) {
        return mapEntityToModel(oResultSet);
    }
    
}
