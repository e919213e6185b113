/*
 * Binds the generic DataAccessObject to AddedArticle, adding no queries or setup statements of its
 * own.
 */
package nl.belbetra.data;

import nl.dornevio.android.data.dao.DataAccessObject;
import nl.belbetra.model.AddedArticle;

public class AddedArticleDao extends DataAccessObject<AddedArticle> {

    public AddedArticleDao() {
        super(AddedArticle.class);
    }

}
