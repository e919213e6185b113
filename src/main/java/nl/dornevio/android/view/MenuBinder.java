package nl.dornevio.android.view;

import android.app.Activity;
import android.content.res.Resources;
import android.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import nl.dornevio.android.util.FileUtil;
import nl.dornevio.android.util.StringUtil;

/**
 * Provides binding between menu clicks and event handling in the controller.
 * This class uses reflection to determine if a method with the same name as
 * the menu item is present. If so, it will automatically call this method.
 * 
 * This class requries FileUtil to be configured, so that, if an error occurs
 * when accessing a method, this error will be logged to a file.
 * 
 * If, for instance, a menu item is defined as follows: @+id/menu_clear_log
 * a corresponding method will be searched for with the name: onSelectMenuClearLog.
 * This can be overridden with the "methodPrefix" parameter.
 * 
 * The search is performed using the Reflection API. To speed up this process,
 * found methods are cached in an internal map.
 */
public class MenuBinder {
   
    /** DEBUG: Activity tag. */
    public static final String TAG = "MenuBinder";

    
    // ------------------------------------------------------------------------
    // Member variables
    // ------------------------------------------------------------------------
    
    /** The prefix used to construct the name of a method. */
    private String methodPrefix = "onSelect";
    
    /** Caches the methods for action ids. */
    private Map<Integer, Method> actionMap = new HashMap<Integer, Method>(8);

    /** The activity this menu belongs to. */
    private Activity activity;
    
    
    // ------------------------------------------------------------------------
    // Constructor
    // ------------------------------------------------------------------------
    
    /** Constructor for the MenuBinder class. */
    public MenuBinder(Activity activity) {
        // Menu methods are looked up on this activity's runtime class and invoked on this
        // instance.
        this.activity = activity;
    }

    
    // ------------------------------------------------------------------------
    // Getter and setters
    // ------------------------------------------------------------------------
    
    public String getMethodPrefix() {
        return methodPrefix;
    }

    /**
     * Methods already resolved stay cached under their old names; the new prefix only applies to
     * items not yet looked up.
     */
    public void setMethodPrefix(String pMethodPrefix) {
        this.methodPrefix = pMethodPrefix;
    }
    

    // ------------------------------------------------------------------------
    // Public methods
    // ------------------------------------------------------------------------

    /**
     * Return the name of the method corresponding with a particular action id.
     * Action ids must be defined according to the CamelCase or JavaBean naming
     * conventions, i.e. DoThis or doThis. Underscores (_) will be removed and
     * words made uppercase.
     * 
     * If, for instance, a menu item is defined as follows: @+id/menu_clear_log
     * a corresponding method will be searched for with the name: onSelectMenuClearLog:
     * <ol>
     * <li>menu_clear_log (original resource id)</li>
     * <li>onSelect_menu_clear_log (method prefix prepended)</li>
     * <li>onSelectMenuClearLog (transformed resource id)</li>
     * </ol>
     */
    public String getActionName(String pResourceId) {
        // Determine event handler name.
        String[] lstParts = pResourceId.split("_");
        // Example: with prefix "onSelect", "menu_clear_log" splits into "menu", "clear", "log" and
        // is joined as "onSelectMenuClearLog".
        StringBuilder methodName = new StringBuilder(32);
        methodName.append(this.methodPrefix);
        for (String part : lstParts) {
            methodName.append(StringUtil.capWord(part));
        }
        return methodName.toString();
    }

    /**
     * This method should be called from OnItemSelected() in the controller:
     * 
     * @Override
     * public boolean onOptionsItemSelected(MenuItem item) {
     *     return menuBinder.handleItemSelected(item);
     * }
     */
    public boolean handleItemSelected(MenuItem pItem) {
        boolean bConsumed = false;
        
        // Lookup possible existing action method for action id.
        Method action = this.actionMap.get(pItem.getItemId());
        // Only successful lookups are cached, so a missing method is searched for and logged again
        // on every selection.
        if (action == null) {
            // Resolve action id in menu.
            Resources resources = this.activity.getResources();
            
            // Map action to optional method.
            try {
                // Android throws Resources.NotFoundException here if the item id has no resource
                // entry; such an item has no method either.
                String lowercaseName = resources.getResourceEntryName(pItem.getItemId());
                String methodName = getActionName(lowercaseName);
                Class<?>[] lstClasses = { MenuItem.class };
                // getMethod finds only public methods, inherited ones included, that take exactly
                // one MenuItem parameter.
                action = this.activity.getClass().getMethod(methodName, lstClasses);
                // Register action to action id.
                this.actionMap.put(pItem.getItemId(), action);
            } catch (NoSuchMethodException | Resources.NotFoundException e) {
                // Item has no resource entry or method does not exist in controller.
            	FileUtil.appendLog(e.getStackTrace());
                // Returning false leaves the item unconsumed so normal menu handling continues.
                return bConsumed;
            }
        }

        // Execute method.
        Object result;
        try {
            result = action.invoke(this.activity, pItem);
            // A boolean return arrives boxed as a Boolean. A void method yields null and is
            // treated as consumed.
            if (Boolean.class.isInstance(result)) {
            	// Derive consumed status from method result.
                bConsumed = (Boolean)result;
            } else {
            	// Assume consumed if we have reached this point.
                bConsumed = true;
            }
        } catch (InvocationTargetException e) {
            // The invoked method threw an exception; its own trace is logged.
            FileUtil.appendLog(e.getCause().getStackTrace());
        } catch (Exception e) {
            // Any other reflection failure is logged and the item stays unconsumed.
            FileUtil.appendLog(e.getStackTrace());
        }
        return bConsumed;
    }
}
