/*
 * Deletes a menu group together with its menus and those menus' ingredients.
 */
package nl.belbetra.data;

import nl.dornevio.android.data.dao.DataAccessObject;
import nl.belbetra.model.MenuGroup;
import nl.belbetra.service.BelbeTraManager;

public class MenuGroupDao extends DataAccessObject<MenuGroup>
{
  public MenuGroupDao() {
    super(MenuGroup.class);
  }
  
  @Override
  public boolean delete(MenuGroup menuGroup) {
    boolean bSuccess = super.delete(menuGroup);
    
    BelbeTraManager manager = BelbeTraManager.getInstance();
    MenuIngredientDao menuIngredientDao = manager.getMenuIngredientDao();
    MenuDao menuDao = manager.getMenuDao();
    
    try {
      // Ingredients go first because their subquery finds menus by groupId, and it would match
      // nothing once the menus were deleted.
      menuIngredientDao.executeUpdate(
          "DELETE FROM " + menuIngredientDao.getTableName() + " WHERE menuId in (SELECT _ID FROM " + menuDao.getTableName() + " WHERE groupId = ?);", 
          new String[] { Long.toString(menuGroup.id)});
      menuDao.executeUpdate(
          "DELETE FROM " + menuDao.getTableName() + " WHERE groupId = ?;", 
          new String[] { Long.toString(menuGroup.id)});
    } catch (Exception e) {
       // Any failure in either statement makes the result false, even when the group row itself
       // was removed.
       bSuccess = false; 
    }
    
    return bSuccess;
  }
  
}
