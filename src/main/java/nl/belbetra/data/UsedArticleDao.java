/*
 * Provides data access for UsedArticle rows; everything is inherited from DataAccessObject.
 */
package nl.belbetra.data;

import nl.dornevio.android.data.dao.DataAccessObject;
import nl.belbetra.model.UsedArticle;

public class UsedArticleDao extends DataAccessObject<UsedArticle> {

  public UsedArticleDao() {
    super(UsedArticle.class);
  }
  
}
