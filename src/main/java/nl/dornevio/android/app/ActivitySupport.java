package nl.dornevio.android.app;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import nl.dornevio.android.view.DialogBuilder;
import nl.dornevio.android.view.MenuBinder;

/**
 * Support-class for activity-like classes which need dialog-support and such.
 * 
 */
public class ActivitySupport {

	private Activity activity;
	/**
	 * -1 means no options menu has been set.
	 */
	private int optionsMenuId = -1;
	private MenuBinder menuBinder;
	private boolean autobindOptionsMenu = false;
	
	/**
	 * constructor
	 * @param activity
	 */
	public ActivitySupport(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Retrieve the current activity.
	 * @return the current activity.
	 */
	public Activity getActivity() {
		return activity;
	}
	
	/**
	 * Retrieve the options menu id or -1 if no options menu is set.
	 * @return the current options menu id or -1 
	 */
	public int getOptionsMenu() {
		return optionsMenuId;
	}
	
	/**
	 * Set the related options menu. Also creates a new menu binder.
	 * @param optionsMenuId
	 */
	public void setOptionsMenu(int optionsMenuId) {
		this.optionsMenuId = optionsMenuId;
		// Every call builds a fresh binder, replacing whatever binder existed before.
		this.menuBinder = new MenuBinder(activity);
	}
	
	/**
	 * Determine if the activity uses autobinding for the options menu.
	 * @return true if using autobinding; false if not
	 */
	public boolean isAutobindOptionsMenu() {
		return autobindOptionsMenu;
	}
	
	/**
	 * Enable or disable autobinding for the options menu.
	 * @param autobindOptionsMenu
	 */
	public void setAutobindOptionsMenu(boolean autobindOptionsMenu) {
		this.autobindOptionsMenu = autobindOptionsMenu;
	}
	
	/**
	 * Display the dialog
	 * @param builder
	 */
	public void showDialog(DialogBuilder builder) {
		// The lookup uses the builder's own dialog id. If a builder is already registered under
		// that id, that one is shown and the passed builder is never registered.
		DialogBuilder existingBuilder = DialogBuilder.getByDialogId(builder.getDialogId());
		if (null == existingBuilder) {
			DialogBuilder.register(builder);
			existingBuilder = builder;
		}
		// The activity receives the generated id, not the dialog id, so onCreateDialog and
		// onPrepareDialog get that generated id back.
		activity.showDialog(existingBuilder.getGeneratedId());
	}
	
	/**
	 * Causes the dialogs to be created with the requested dynamic content.
	 * 
	 * @param bundle
	 *            containing the dialog parameters.
	 * @return the dialog the dialog builder has created.
	 */
	public Dialog onCreateDialog(int dialogId, Bundle bundle) {
		return DialogBuilder.create(dialogId, bundle);
	}

	/**
	 * Causes the dialogs to be updated with the requested dynamic content,
	 * changing details and such.
	 * 
	 * @param dialog
	 *            to be prepared.
	 * @param bundle
	 *            containing the dialog parameters.
	 * 
	 */
	public void onPrepareDialog(int dialogId, Dialog dialog, Bundle bundle) {
		DialogBuilder.prepare(dialogId, dialog, bundle);
	}
	
	/**
	 * Prepare the options menu.
	 * @param menu
	 * @return true; false when no options menu has been set
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		if (optionsMenuId == -1)
			return false;
		MenuInflater inflater = activity.getMenuInflater();
		// Inflates whichever id setOptionsMenu stored. Returning true lets the menu be displayed.
		inflater.inflate(optionsMenuId, menu);
		return true;
	}
	
	/**
	 * Callback used when some menu-item has been clicked in the options menu.
	 * @param item
	 * @return true when the item has been handled; false otherwise
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		// With autobinding on, the binder created by setOptionsMenu handles the item, so
		// setOptionsMenu must have run first. Returning false leaves the item to the activity.
		if(autobindOptionsMenu)
			return this.menuBinder.handleItemSelected(item);
		else
			return false;
	}
}
