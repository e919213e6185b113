/*
 * Data access for Article rows that also serves as its own row mapper, so raw query results come
 * back as Article models; the setup statements index code alone and code with subcode.
 */
package nl.belbetra.data;

import android.database.Cursor;

import java.util.List;

import nl.dornevio.android.data.dao.DataAccessObject;
import nl.dornevio.android.data.dao.DataRowMapper;
import nl.belbetra.model.Article;

public class ArticleDao extends DataAccessObject<Article> implements DataRowMapper<Article> {

    public ArticleDao() {
        super(Article.class);
    }
    
    @Override
    public String[] getInitStatementsArray() {
        String[] list = new String[] {
            "CREATE INDEX 'idx_article_code' ON Article (code);",
            "CREATE INDEX 'idx_article_code_subcode' ON Article (code, subcode);"
        };
        return list;
    }
    
    /**
     * Prefix search: the input is bound with a trailing percent, so "app" becomes "app%" and
     * matches names that start with it, while a percent or underscore inside the input also acts
     * as a wildcard. At most 100 rows come back, sorted by name.
     */
    public List<Article> getArticleCursorMatchingSearchString(String searchString) {
        String likeStatement = String.format("%s%%", searchString);
        String[] arguments = { likeStatement };
        StringBuilder rawQuery = new StringBuilder();
        rawQuery.append("SELECT * FROM article ");
        rawQuery.append("WHERE name LIKE ? ");
        rawQuery.append("ORDER BY Name ");
        rawQuery.append("LIMIT 100");

        return rawQueryForList(rawQuery.toString(), arguments, this);
    }

    @Override
    public Article mapRow(Cursor oResultSet) {
        return mapEntityToModel(oResultSet);
    }
}
