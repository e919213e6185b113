/*
 * Shows one grocery list (generic, default or dont-want, chosen by an intent extra) as category
 * sections. The user can check items, remove them, copy the default list into the generic one,
 * mail the list, or add items by search or by barcode scan. Every onResume rereads the list type
 * from the current intent and calls reloadData. reloadData groups the DAO's items under readable
 * category headers, with one GroceryListAdapter per section inside a SectionedAdapter. The remove
 * action relies on onPrepareOptionsMenu having filled m_itemsToRemove first, and the list type
 * lives in a static field shared by every instance.
 */
package nl.belbetra.hoogvliet.app.GroceryList;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.CaptureActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.dornevio.android.util.FileUtil;
import nl.dornevio.android.util.StringUtil;
import nl.belbetra.data.GroceryItemDao;
import nl.belbetra.data.GroceryListDao;
import nl.belbetra.hoogvliet.app.HoogvlietBaseSensorListActivity;
import nl.belbetra.hoogvliet.app.Products.HoogvlietWineDetailsActivity;
import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.app.Recipes.HoogvlietRecipesListActivity;
import nl.belbetra.hoogvliet.app.barcode.HVBarcodeScanProductsContainer;
import nl.belbetra.hoogvliet.utils.ApplicationUtils;
import nl.belbetra.hoogvliet.view.HeaderView;
import nl.belbetra.hoogvliet.view.InfoView;
import nl.belbetra.hoogvliet.view.cells.GroceryCellView;
import nl.belbetra.model.Article;
import nl.belbetra.model.GroceryItem;
import nl.belbetra.model.GroceryList;
import nl.belbetra.service.BelbeTraManager;

public class HoogvlietGroceryList extends HoogvlietBaseSensorListActivity {

	/**
	 * Both the recipes screen and the details screen are started with this code, so
	 * onActivityResult handles results from either under the same case.
	 */
	public static final int REQUEST_CODE_DETAILS = 0;

	public static final String EXTRA_SEARCH_STRING = "search_string";
	public static final String EXTRA_LIST_TYPE = "list_type";
	public static final String EXTRA_SUBTITLE = "subtitle";
	/**
	 * Set only when another list type opens the default list, so that leaving the default list by
	 * Back or by a completed copy goes to the generic list.
	 */
	private static final String EXTRA_OPEN_GENERIC_ON_BACK = "open_generic_on_back";

	private static final int DIALOG_REMOVE_ALL = 0;
	
	/**
	 * Minimum gap in milliseconds between two accepted menu selections; onOptionsItemSelected
	 * ignores anything that arrives sooner.
	 */
	private static final long MENU_TIMEOUT = 1000;


	/**
	 * Static, so it holds the type last set by whichever instance ran onCreate or onResume most
	 * recently; getCurrentGroceryListType and prepareNewGroceryItem read it from here.
	 */
	private static String m_groceryListType = null;
	/**
	 * Last created instance, used as the context for the notification shown from the remove-all
	 * dialog callback.
	 */
	private static HoogvlietGroceryList instance = null;

	/**
	 * Maps each readable section header to that section's GroceryListAdapter; rebuilt on every
	 * reloadData. Being a HashMap, its iteration order is unspecified, so the email and the
	 * removal lists do not follow the on-screen section order.
	 */
	private HashMap<String, Adapter> m_dataSource = null;
	/**
	 * Formatted quantity text per item, filled in reloadData and read by getView and by the email
	 * body.
	 */
	private HashMap<GroceryItem, String> m_readableQuantity = null;
	private SectionedAdapter m_adapter = null;
	private GroceryItemDao m_groceryItemDao = null;
	/**
	 * Computed in prepareItemsToRemove each time the menu is prepared, then consumed by the remove
	 * action or the remove-all dialog.
	 */
	private ArrayList<GroceryItem> m_itemsToRemove = null;
	private boolean m_bShouldRemoveAllItems = false;
	private boolean m_bOpenGenericOnBack = false;
	/**
	 * Parallel arrays: the category code at index i in the keys array is shown as the caption at
	 * index i in the values array.
	 */
	private String[] m_arraySctionHeaderKeys = null;
	private String[] m_arraySctionHeaderValues = null;
	
	private long menuItemSelectedTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

		setContentView(R.layout.hv_list);

		getListView().setDividerHeight(0);

		m_groceryListType = getIntent().getStringExtra(EXTRA_LIST_TYPE);
		if (m_groceryListType == null)
		{
			m_groceryListType = GroceryList.GROCERY_TYPE_GENERIC;
		}


		m_arraySctionHeaderKeys = getResources().getStringArray(R.array.section_header_keys);
		m_arraySctionHeaderValues = getResources().getStringArray(R.array.section_header_values);
		m_groceryItemDao = BelbeTraManager.getInstance().getGroceryItemDao();

		// The header view reuses convertView when one is given and otherwise builds a TextView
		// with white 14-size text on the section header colour; only the caption changes per call.
		m_adapter = new SectionedAdapter() {
			protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
				TextView result = (TextView) convertView;
				if (result == null) {
					result = new TextView(HoogvlietGroceryList.this);
					result.setBackgroundResource(R.color.section_header);
					result.setPadding(10, 0, 0, 0);
					result.setTextColor(Color.WHITE);
					result.setTextSize(14);
				}

				result.setText(caption);

				return (result);
			}
		};


		m_groceryListType = getIntent().getStringExtra(EXTRA_LIST_TYPE);
		if (m_groceryListType == null)
		{
			m_groceryListType = GroceryList.GROCERY_TYPE_GENERIC;
		}

		m_bOpenGenericOnBack = getIntent().getBooleanExtra(EXTRA_OPEN_GENERIC_ON_BACK, false);
		setTitleForCurrentListType();
		// onResume, which always follows, loads the list
	}

	@Override
	protected void onResume() {
		// onNewIntent replaces the activity's intent through setIntent when it carries neither a
		// search string nor an article id, so a list type sent that way takes effect here.
		String newGroceryListType = getIntent().getStringExtra(EXTRA_LIST_TYPE);
		// The list is reloaded on every resume, so quantities merged into an item already on the
		// list show as the database holds them.
		m_groceryListType = newGroceryListType;
		if (m_groceryListType == null)
		{
			m_groceryListType = GroceryList.GROCERY_TYPE_GENERIC;
		}
		setTitleForCurrentListType();
		reloadData();
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// if is triggered from search form
		String searchString = intent.getStringExtra(EXTRA_SEARCH_STRING);
		if (searchString != null) {
			startSearch(searchString, false, null, false);
			
		} else {
			long articleId = intent.getLongExtra("article_id", 0);
			if (articleId != 0) {
				// The new item is built for the type held in the static field, not for a type
				// carried by this intent.
				GroceryItem dontWantItem = prepareNewGroceryItem(articleId);
				GroceryItemDao daoGroceryItem = BelbeTraManager.getInstance().getGroceryItemDao();
				daoGroceryItem.refreshTableDataWithGroceryItem(dontWantItem, true, false, false, false, null);
				ApplicationUtils.showNotification(this, getString(R.string.did_add_to_dont_want_list));
			} else {
				// Keeping the new intent lets onResume, which runs after onNewIntent, switch to
				// the list type it names.
				setIntent(intent);
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Select/Deselect item and redraw view
		GroceryItem item = (GroceryItem) m_adapter.getItem(position);
		item.isSelected = !item.isSelected;
		((GroceryCellView) v).setSelected(item.isSelected);
	}

	private void reloadData() {
		// Sections are rebuilt from scratch, so a category that no longer has items disappears
		// rather than leaving an empty header.
		m_dataSource = new HashMap<String, Adapter>();
		m_adapter.removeAllSections();

		ArrayList<GroceryItem> list = (ArrayList<GroceryItem>) m_groceryItemDao.getGroceryList(m_groceryListType);
		m_readableQuantity = BelbeTraManager.getInstance().getUnitDao().getFormattedQuantityStringsForGroceryItems(list);

		findViewById(R.id.text_empty_list).setVisibility(
				list.size() > 0 ? View.GONE : View.VISIBLE);

		// Records categories in the order each first appears in the DAO's list; for example, items
		// in categories A, B, A give sections A then B, with both A items in the first section.
		List<String> sortedList = new ArrayList<String>();
		Map<String, ArrayList<GroceryItem>> notSortedMap = new HashMap<String, ArrayList<GroceryItem>>();
		for (GroceryItem item : list) {
			// The readable header, not the raw code, is the grouping key, so two codes that map to
			// the same caption share one section.
			ArrayList<GroceryItem> category = notSortedMap.get(getReadableSectionHeader(item.CategoryCode));
			if (category == null) {
				category = new ArrayList<GroceryItem>();
				notSortedMap.put(getReadableSectionHeader(item.CategoryCode), category);
				sortedList.add(getReadableSectionHeader(item.CategoryCode));
			}

			category.add(item);
		}

		// Create an adapter for the Grocery Items
		for (String category : sortedList) {
			GroceryListAdapter adapter = new GroceryListAdapter();
			adapter.setGroceryList(notSortedMap.get(category));

			m_dataSource.put(category, adapter);
			m_adapter.addSection(category, adapter);
		}

		// The adapter is set again after every rebuild so the ListView picks up the new sections.
		setListAdapter(m_adapter);
	}

	public void onClickGroceryCell(View v) {
		// On the dont-want list, the row opens recipes that use the item as an ingredient; on
		// other lists it opens the details editor for that item id.
		if (m_groceryListType.equals(GroceryList.GROCERY_TYPE_DONTWANT)) {
			// The tag is expected to be the GroceryItem that getView stores on the cell's
			// disclosure view.
			GroceryItem groceryItem = (GroceryItem) v.getTag();

			Intent intent = new Intent(this, HoogvlietRecipesListActivity.class);
			intent.putExtra("ArticleCode", groceryItem.articleCode);
			intent.putExtra("ArticleSubcode", groceryItem.articleSubcode);
			intent.putExtra("recipes_condition", HoogvlietRecipesListActivity.MENU_COND_INGEDIENTS);
			intent.putExtra("filter_recipes", false);

			// header info
			StringBuilder headerString = new StringBuilder(getString(R.string.with));
			headerString.append(" ").append(groceryItem.name);
			intent.putExtra("header_subtitle", headerString.toString());

			// info text, extra info
			intent.putExtra("info_text", getString(R.string.recipes_new_info));
			startActivityForResult(intent, REQUEST_CODE_DETAILS);

		} else {
			Intent intent = new Intent(this, HoogvlietGroceryDetails.class);
			intent.putExtra("grocery_item_id", ((GroceryItem) v.getTag()).id);
			intent.putExtra("button_title", getString(R.string.save));
			startActivityForResult(intent, REQUEST_CODE_DETAILS);
		}
	}

	public void onClickWineCode(View v) {
		// The tag is expected to be the wine code text; text that does not parse as an int,
		// including a null tag, is ignored without opening anything.
		String strWineCode = (String) v.getTag();
		try {
			int wineCode = Integer.valueOf(strWineCode);
			Intent intent = new Intent(this, HoogvlietWineDetailsActivity.class);
			intent.putExtra("wine_code", wineCode);
			startActivity(intent);
		} catch (NumberFormatException e) {
			return;
		}
	}

	/**
	 * Picks the checked items in every section; when none are checked, it takes every item and
	 * sets m_bShouldRemoveAllItems. For example, 2 checked out of 5 gives those 2, while 0 checked
	 * out of 5 gives all 5 with the flag set.
	 */
	private void prepareItemsToRemove() {
		m_itemsToRemove = new ArrayList<GroceryItem>();
		for (String key : m_dataSource.keySet()) {
			GroceryListAdapter adapter = (GroceryListAdapter) m_dataSource.get(key);
			m_itemsToRemove.addAll(adapter.getAllCheckedItems());
		}

		// An empty list also sets the flag, but the remove action then sees zero items and shows
		// the error alert instead of the dialog.
		m_bShouldRemoveAllItems = (m_itemsToRemove.size() == 0);
		if (m_bShouldRemoveAllItems) {
			for (String key : m_dataSource.keySet()) {
				GroceryListAdapter adapter = (GroceryListAdapter) m_dataSource.get(key);
				m_itemsToRemove.addAll(adapter.getGroceryList());
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.grocery_list_menu, menu);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs on each menu opening, so the removal set and the menu title reflect the selection
		// at that moment.
		prepareItemsToRemove();
		// The menu is inflated anew, so items the dont-want list removed are back for another list type.
		menu.clear();
		getMenuInflater().inflate(R.menu.grocery_list_menu, menu);

		// dynamically change title for menu item
		String removeScope;
		if (m_bShouldRemoveAllItems) {
			removeScope = getString(R.string.all);
		} else {
			removeScope = getString(R.string.checked);
		}

		// Title reads as the remove word followed by either the all word or the checked word,
		// matching what the action will remove.
		String menuRemoveTitle = String.format("%s %s", getString(R.string.remove), removeScope);
		menu.findItem(R.id.remove_items).setTitle(menuRemoveTitle);

		if (m_groceryListType.equals(GroceryList.GROCERY_TYPE_DEFAULT)) {
			menu.findItem(R.id.default_list).setTitle(getString(R.string.add_to_grocery_list));

		} else if (m_groceryListType.equals(GroceryList.GROCERY_TYPE_DONTWANT)) {
			// The dont-want list has no default-list entry and no mail entry.
			menu.removeItem(R.id.default_list);
			menu.removeItem(R.id.send_via_email);

		} else {
			menu.findItem(R.id.default_list).setTitle(getString(R.string.default_grocery_list));
		}
		
		menu.findItem(R.id.remove_items).setTitle(menuRemoveTitle);

		return true;
	}

	/**
	 * Menu item is selected event. Fires if user select some menu item by click by if user press some shortcut
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean result = false;
		// The first selection always passes, since menuItemSelectedTime starts at 0. A second tap
		// 500 ms after an accepted one is dropped and the method returns false.
		long currentTime = (new Date()).getTime();
		if (currentTime - menuItemSelectedTime > MENU_TIMEOUT) {
			
			menuItemSelectedTime = currentTime;
			switch (menuItem.getItemId()) {
			case R.id.remove_items:
				if (m_itemsToRemove.size() == 0) {
					ApplicationUtils.showErrorAlert(this, R.string.impossible_to_delete, R.string.list_is_empty, false);
				} else {
					// Removing everything needs confirmation through the dialog; removing only
					// checked items happens at once.
					if (m_bShouldRemoveAllItems) {
						showDialog(DIALOG_REMOVE_ALL);

					} else {
						m_groceryItemDao.removeItems(m_itemsToRemove);
						// Reload after removal so the removed rows and any emptied sections
						// disappear.
						reloadData();

						String notificationText = null;
						if (m_groceryListType.equals(GroceryList.GROCERY_TYPE_DONTWANT)) {
							// More than one removed item picks the plural message; exactly one
							// picks the singular.
							if (m_itemsToRemove.size() > 1) {
								notificationText = getString(R.string.some_items_did_delete);
							} else {
								notificationText = getString(R.string.one_item_did_delete);
							}

						} else {
							if (m_itemsToRemove.size() > 1) {
								notificationText = getString(R.string.some_products_did_delete);
							} else {
								notificationText = getString(R.string.one_product_did_delete);
							}
						}

						if (notificationText != null) {
							ApplicationUtils.showNotification(this, notificationText);
						}
					}
				}
				result = true;
				break;

			case R.id.send_via_email:
				sendGroceryListViaEmail();
				result = true;
				break;

			case R.id.add_grocery_item:
				startSearch(null, false, null, false);
				result = true;
				break;

			case R.id.default_list:
				onDefaultGroceryList();
				result = true;
				break;

			default:
				result = super.onOptionsItemSelected(menuItem);
			}
		}

		return result;
	}

	/**
	 * If user click on "Android" back button
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed;
		// after opening the default list from another list, back returns to the generic list
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event != null) && m_bOpenGenericOnBack) {
			m_bOpenGenericOnBack = false;
			Intent intent = new Intent(this, HoogvlietGroceryList.class);
			intent.putExtra(EXTRA_LIST_TYPE, GroceryList.GROCERY_TYPE_GENERIC);
			startActivity(intent);
			finish();

			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}

		return consumed;
	}

	/**
	 * On the default list, this copies the checked items, or all items when none are checked, into
	 * the generic list. From any other list, it opens the default list in its place with
	 * m_bOpenGenericOnBack set, so that Back or a completed copy there leads to the generic list.
	 */
	private void onDefaultGroceryList() {
		// From the default list, checked items are copied, or all items when nothing is checked.
		if (m_groceryListType.equals(GroceryList.GROCERY_TYPE_DEFAULT)) {
			ArrayList<GroceryItem> itemsToAdd = new ArrayList<GroceryItem>();
			for (String key : m_dataSource.keySet()) {
				GroceryListAdapter adapter = (GroceryListAdapter) m_dataSource.get(key);
				itemsToAdd.addAll(adapter.getAllCheckedItems());
			}

			if ((itemsToAdd != null) && (itemsToAdd.size() == 0)) {
				for (String key : m_dataSource.keySet()) {
					GroceryListAdapter adapter = (GroceryListAdapter) m_dataSource.get(key);
					itemsToAdd.addAll(adapter.getGroceryList());
				}
			}

			if ((itemsToAdd != null) && (itemsToAdd.size() > 0)) {
				// After a copy the activity always closes; a fresh generic list is started only
				// when this default list was opened from another list.
				m_groceryItemDao.addGroceryItemsToGenericList(itemsToAdd);
				ApplicationUtils.showNotification(this, getString(R.string.did_add_to_default_list));

				if (m_bOpenGenericOnBack) {
					m_bOpenGenericOnBack = false;
					Intent intent = new Intent(this, HoogvlietGroceryList.class);
					intent.putExtra(EXTRA_LIST_TYPE, GroceryList.GROCERY_TYPE_GENERIC);
					startActivity(intent);
				}
				finish();

			} else {
				ApplicationUtils.showErrorAlert(this, R.string.impossible_to_add, R.string.list_is_empty, false);
			}

		} else {
			// The current screen is finished, so Back from the default list depends on
			// m_bOpenGenericOnBack to get back to the generic list.
			Intent intent = new Intent(this, HoogvlietGroceryList.class);
			intent.putExtra(EXTRA_LIST_TYPE, GroceryList.GROCERY_TYPE_DEFAULT);
			intent.putExtra(EXTRA_OPEN_GENERIC_ON_BACK, true);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Serves one section's items; several instances coexist, one per category, and are reached
	 * through m_dataSource.
	 */
	private class GroceryListAdapter extends BaseAdapter {

		private ArrayList<GroceryItem> m_groceryList;

		/**
		 * False for the dont-want list, where quantities are hidden.
		 */
		private boolean shouldShowQuantity = true;

		@Override
		public int getCount() {
			return m_groceryList.size();
		}

		@Override
		public Object getItem(int position) {
			return m_groceryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids; they are only unique within this section.
			return position;
		}

		@Override
		public View getView(int position, View convertView, android.view.ViewGroup parent) {
			GroceryCellView cell = (GroceryCellView) convertView;

			if (cell == null) {
				// A reused convertView is assumed to be a GroceryCellView, which holds as long as
				// this adapter alone creates its cells.
				cell = new GroceryCellView(HoogvlietGroceryList.this);
			}

			GroceryItem item = (GroceryItem) getItem(position);
			// The disclosure carries the item so that onClickGroceryCell can read it from the tag.
			cell.getDisclosure().setTag(item);
			cell.setTitle(item.name);
			cell.setSubtitle(m_readableQuantity.get(item));
			cell.setSelected(item.isSelected);
			// The separator line is hidden on the last row of each section; with 3 items, rows 0
			// and 1 show it and row 2 does not.
			cell.setTerminatorLineVisibility(position == (getCount() - 1) ? false : true);
			cell.setQuantityStringVisibility(shouldShowQuantity);
			cell.setWineCodeVisible(item.wineCode);
			return (cell);
		}

		public void setGroceryList(ArrayList<GroceryItem> groceryList) {
			m_groceryList = groceryList;
			// Evaluated when the list is assigned, using the list type current at that time.
			shouldShowQuantity = m_groceryListType.equals(GroceryList.GROCERY_TYPE_DONTWANT) ? false : true;
		}

		public ArrayList<GroceryItem> getGroceryList() {
			return m_groceryList;
		}

		/**
		 * Returns a new list on each call, so callers may add to it without touching the section's
		 * items.
		 */
		public ArrayList<GroceryItem> getAllCheckedItems() {
			ArrayList<GroceryItem> resultList = new ArrayList<GroceryItem>();
			for (GroceryItem item : m_groceryList) {
				if (item.isSelected) {
					resultList.add(item);
				}
			}

			return resultList;
		}
	}

	private void sendGroceryListViaEmail() {
		InputStream is = null;
		String mailBody = null;
		try {
			is = this.getAssets().open("mailGroceryList.html");
			mailBody = StringUtil.InputStreamToString(is);
		} catch (IOException e) {
			FileUtil.appendLog(e.getStackTrace());
			e.printStackTrace();
		}

		StringBuilder strBuilder = new StringBuilder();

		for (String key : m_dataSource.keySet()) {
			GroceryListAdapter adapter = (GroceryListAdapter) m_dataSource.get(key);
			// Each section becomes a bold header line, then one line per item in the form " o name
			// - quantity".
			strBuilder.append(String.format("<br /><strong>%s</strong><br />", key));
			for (GroceryItem item : adapter.getGroceryList()) {
				strBuilder.append(String.format(" o %s - %s<br />", item.name, m_readableQuantity.get(item)));
			}
		}

		// The generated listing is the only substitution value for the template.
		String[] values = { strBuilder.toString() };
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.shopping_list_for_hoogvliet));
		emailIntent.setType("text/html");
		// Html.fromHtml turns the filled template into styled text for the mail body.
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(StringUtil.replaceParameters(mailBody, values)));
		startActivity(Intent.createChooser(emailIntent, getString(R.string.send_mail_via)));
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Through showDialog, the activity creates this dialog once and then reuses it.
		Dialog dialog = null;
		switch (id) {
		case DIALOG_REMOVE_ALL:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.remove_all_confirmation_message));
			// Not cancelable, so the user must press one of the two buttons.
			builder.setCancelable(false);
			String positiveButtonTitle = new StringBuilder(getString(R.string.remove)).append(" ").append(getString(R.string.all)).toString();
			builder.setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Reads m_itemsToRemove when the button is pressed, not when the dialog was
					// built, so a reused dialog removes the set computed by the latest menu
					// preparation.
					m_groceryItemDao.removeItems(m_itemsToRemove);
					reloadData();

					ApplicationUtils.showNotification(instance, getString(R.string.all_items_did_delete));
				}
			});
			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			dialog = builder.create();
			break;
		default:
			break;
		}
		return dialog;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For REQUEST_CODE_DETAILS, result code 1 reports a removal and result codes 2 or 3 report
		// a save, which reloads the list since onResume only sees a changed count. Other results
		// show nothing.
		switch (requestCode) {
		case REQUEST_CODE_DETAILS:
			switch (resultCode) {
			case HoogvlietGroceryDetails.RESULT_REMOVE:
				// A removal only shows a notification here; the removed row disappears through the
				// reload in onResume.
				showNotification(getString(R.string.recipe_removed));
				break;
			case HoogvlietGroceryDetails.RESULT_UPDATE:
			case HoogvlietGroceryDetails.RESULT_ADD:
				reloadData();
				showNotification(getString(R.string.recipe_saved));
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	private void showNotification(String textInfo) {
		// Uses a custom toast layout centred vertically for long duration, unlike the
		// ApplicationUtils notifications used elsewhere in this class.
		View layout = getLayoutInflater().inflate(R.layout.recipe_grocery_add_noification, null);
		TextView notificationText = (TextView) layout.findViewById(R.id.notification_text);
		notificationText.setText(textInfo);
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();

	}

	private String getReadableSectionHeader(String receivedCategory) {

		// Linear search for the category code among the header keys; i ends at the index of the
		// match or at the array length when there is none.
		int i;
		for (i = 0; i < m_arraySctionHeaderKeys.length; ++i) {
			if (m_arraySctionHeaderKeys[i].equals(receivedCategory)) {
				break;
			}
		}

		String result;
		// A matched code shows its caption from the parallel values array; an unknown code is
		// shown as it is, and a null code gives null.
		if (i != m_arraySctionHeaderKeys.length) {
			result = m_arraySctionHeaderValues[i];
		} else {
			result = receivedCategory;
		}

		return result;
	}

	public void onClickOkButton(View v) {
		// Opens the search with no initial query; the add button below does the same.
		startSearch(null, false, null, false);
	}

	public void onClickAddButton(View v) {
		startSearch(null, false, null, false);
	}

	public void onClickScanButton(View v) {
		// Clears the scanned-product container before each scan session and passes the current
		// list type to the scanner.
		HVBarcodeScanProductsContainer.resetList();
		Intent intent = new Intent(this, CaptureActivity.class);
		intent.putExtra("extra_grocery_list", m_groceryListType);
		startActivity(intent);
	}

	/**
	 * Static accessor for the shared list type, which the last active instance has set.
	 */
	public static String getCurrentGroceryListType() {
		return m_groceryListType;
	}

	private GroceryItem prepareNewGroceryItem(long articleId) {
		GroceryListDao groceryListDao = BelbeTraManager.getInstance().getGroceryListDao();
		GroceryItem newItem = new GroceryItem();
		newItem.formulaCode = HoogvlietGroceryList.getCurrentGroceryListType();
		// The item is attached to the stored list that matches the current type, and its formula
		// code is that type.
		newItem.listId = groceryListDao.getGroceryList(HoogvlietGroceryList.getCurrentGroceryListType()).id;
		Article article = BelbeTraManager.getInstance().getArticleDao().findById(articleId);
		newItem.articleCode = article.code;
		newItem.articleSubcode = article.subcode;
		newItem.name = article.name;
		newItem.articleId = article.id;
		// Set some defaults for new article values
		newItem.unitCode = article.defaultUnit;
		newItem.quantity = article.defaultQuantity;

		return newItem;
	}

	private void setTitleForCurrentListType() {
		HeaderView headerView = (HeaderView) findViewById(R.id.header_view);
		InfoView infoView = (InfoView) findViewById(R.id.info_view);

		// Each of the three known types sets its own subtitle and info text; any other type leaves
		// the header views unchanged.
		if (m_groceryListType.equals(GroceryList.GROCERY_TYPE_GENERIC)) {
			headerView.setSubtitle(getString(R.string.grocery_subtitle_to_buy));
			infoView.setText(getString(R.string.list));

		} else if (m_groceryListType.equals(GroceryList.GROCERY_TYPE_DEFAULT)) {
			headerView.setSubtitle(getString(R.string.grocery_subtitle_standard));
			infoView.setText(getString(R.string.standard_list));

		} else if (m_groceryListType.equals(GroceryList.GROCERY_TYPE_DONTWANT)) {
			String subtitle = getIntent().getStringExtra(EXTRA_SUBTITLE);
			if (subtitle == null) {
				headerView.setSubtitle(getString(R.string.grocery_subtitle_dont_want));
			} else {
				// With a subtitle extra, the header reads "<subtitle> <because>..."; for example,
				// subtitle S and the because word W give "S W...".
				headerView.setSubtitle(String.format("%s %s...", subtitle, getString(R.string.because)));
			}
			headerView.setTitle(getString(R.string.i_will_not_eat));
			infoView.setText(getString(R.string.grocery_info_text_dont_want));
		}
	}
}
