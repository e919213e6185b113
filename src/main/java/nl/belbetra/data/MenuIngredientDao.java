/*
 * Provides data access for MenuIngredient rows and declares the indexes created for their table.
 */
package nl.belbetra.data;

import nl.dornevio.android.data.dao.DataAccessObject;
import nl.belbetra.model.MenuIngredient;

public class MenuIngredientDao extends DataAccessObject<MenuIngredient> {

  public MenuIngredientDao() {
    super(MenuIngredient.class);
  }
  
  @Override
  public String[] getInitStatementsArray() {
    // The menuId index serves per-menu lookups such as the ingredient delete in MenuGroupDao.
    String[] list = {"CREATE INDEX 'idx_ingredient_id' ON MenuIngredient (articleId);",
                     "CREATE INDEX 'idx_ingredient_code' ON MenuIngredient (articleCode);",
                     "CREATE INDEX 'idx_ingredient_code_subcode' ON MenuIngredient (articleCode, articleSubcode);",
                     "CREATE INDEX 'idx_ingredient_menuid' ON MenuIngredient (menuId);",};
    return list;
  }
  
}
