/*
 * Data access for ArticleCategory rows; its one setup statement indexes categoryCode so lookups by
 * category code, such as the CategoryCode = ? subqueries in DiscountArticleDao, need not scan the
 * table.
 */
package nl.belbetra.data;

import nl.dornevio.android.data.dao.DataAccessObject;
import nl.belbetra.model.ArticleCategory;

public class ArticleCategoryDao extends DataAccessObject<ArticleCategory> {

    public ArticleCategoryDao() {
        super(ArticleCategory.class);
    }
    
    @Override
    public String[] getInitStatementsArray() {
        String[] list = new String[] {
            "CREATE INDEX 'idx_articlecategory_code' ON ArticleCategory (categoryCode);"
        };
        return list;
    }
}
