/*
 * Data access for ArticleGroup rows whose delete cascades by hand: after the group row goes, it
 * removes the category links of the group's articles and then the articles themselves, using DAOs
 * from the BelbeTraManager singleton.
 */
package nl.belbetra.data;

import nl.dornevio.android.data.dao.DataAccessObject;
import nl.belbetra.model.ArticleGroup;
import nl.belbetra.service.BelbeTraManager;

public class ArticleGroupDao extends DataAccessObject<ArticleGroup> {

    public ArticleGroupDao() {
        super(ArticleGroup.class);
    }
    
    /**
     * Deletes an ArticleGroup and all articles in the group.
     */
    @Override
    public boolean delete(ArticleGroup articleGroup) {
        boolean bSuccess = super.delete(articleGroup);
        
        BelbeTraManager manager = BelbeTraManager.getInstance();
        ArticleCategoryDao catDao = manager.getArticleCategoryDao();
        ArticleDao dao = manager.getArticleDao();

        try {
            // Links must be deleted before articles, because this subquery finds the article ids
            // through Article.groupId; once the articles were gone it would match nothing and the
            // links would remain.
            String deleteStatement = "DELETE FROM " + catDao.getTableName() + " WHERE artilceId in " +
                                 "(SELECT _ID FROM " + dao.getTableName() + " WHERE groupId = ?);";
            catDao.executeUpdate(deleteStatement, new String[] { Long.toString(articleGroup.id) });

            deleteStatement = "DELETE FROM " + dao.getTableName() + " WHERE groupId = ?;";
            dao.executeUpdate(deleteStatement, new String[] { Long.toString(articleGroup.id) });
        } catch (Exception e) {
            // A failure in either statement reports false, even though the group row already
            // removed by super.delete stays removed.
            bSuccess = false;
        }

        return bSuccess;
    }
}
