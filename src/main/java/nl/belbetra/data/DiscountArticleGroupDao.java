/*
 * Data access for DiscountArticleGroup rows: finds the client formula's group whose date window
 * contains the shifted current day, and deletes a group together with its discount articles. It
 * also owns DISCOUNT_DATE_OFFSET, the two-hour shift that DiscountArticleDao applies the same way.
 */
package nl.belbetra.data;

import java.util.Date;
import java.util.List;

import nl.dornevio.android.data.dao.DataAccessObject;
import nl.dornevio.android.util.DateUtils;
import nl.belbetra.model.DiscountArticleGroup;
import nl.belbetra.service.BelbeTraManager;

public class DiscountArticleGroupDao extends DataAccessObject<DiscountArticleGroup> {

    /** MS to add to getTimeInMillis to check for the time section. */
    public static final long DISCOUNT_DATE_OFFSET = 2 * (1000 * 60 * 60); // +2H.

    public DiscountArticleGroupDao() {
        super(DiscountArticleGroup.class);
    }
    
    /** Returns the discount group for current date. */
    public DiscountArticleGroup getCurrentDiscountGroup() {
        DiscountArticleGroup objCurrentDiscountGroup = null;

        Date dtNow = new Date();
        Date dtToday = new Date(dtNow.getTime() + DiscountArticleGroupDao.DISCOUNT_DATE_OFFSET);
        DateUtils.roundDateToDayFormat(dtToday);
        String strDate = String.format("%d", dtToday.getTime());
        
        String strQuery = "FormulaCode = ? AND FromDate <= ? AND ToDate >= ?";
        String[] lstArguments = { FormulaDao.CLIENT_FORMULA_CODE, strDate, strDate };
        String strOrderByClause = "FromDate";
        
        // Groups are sorted by FromDate, so when several windows overlap the earliest-starting one
        // is returned; with no match the result stays null.
        List<DiscountArticleGroup> lstDiscountGroups = modelQuery(strQuery, lstArguments, strOrderByClause);

        if (lstDiscountGroups.size() > 0) {
            objCurrentDiscountGroup = lstDiscountGroups.get(0);
        }

        return objCurrentDiscountGroup;
    }
    
    /**
     * Deletes a DiscountArticleGroup and all discount articles in the group.
     */
    @Override
    public boolean delete(DiscountArticleGroup discountArticleGroup) {
        // The group row is removed first; an exception while deleting its DiscountArticle rows
        // turns the result false but leaves the group deleted.
        boolean bSuccess = super.delete(discountArticleGroup);

        BelbeTraManager manager = BelbeTraManager.getInstance();
        DiscountArticleDao dao = manager.getDiscountArticleDao();
        
        try {
            String deleteStatement = "DELETE FROM " + dao.getTableName() + " WHERE groupId = ?;";
            dao.executeUpdate(deleteStatement, new String[] { Long.toString(discountArticleGroup.id) });

        } catch (Exception e) {
            bSuccess = false;
        }

        return bSuccess;
    }

}
