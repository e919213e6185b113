/*
 * Lists shops in one of three modes chosen by the intent: all shops, the nearest ones, or those
 * found for a postcode. onCreate picks the shop list and the header texts for the mode, and a
 * BaseAdapter turns that list into ShopCellView rows. Tapping a row opens HVShopDetailsActivity
 * with the row position as index. It also passes a source that makes the details screen index the
 * matching HVShopManager list: SOURCE_ALL for the all mode and SOURCE_FILTERED for the other two.
 */
package nl.belbetra.hoogvliet.app.Information;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import nl.belbetra.hoogvliet.app.HoogvlietBaseSensorListActivity;
import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.utils.HVShopManager;
import nl.belbetra.hoogvliet.view.HeaderView;
import nl.belbetra.hoogvliet.view.InfoView;
import nl.belbetra.hoogvliet.view.cells.ShopCellView;
import nl.belbetra.model.Shop;

/**
 * A class-activity for displaying shops (in 3 modes described by constants MODE_XXXX)
 */
public class HVShopListActivity extends HoogvlietBaseSensorListActivity { 
	
	public static final int MODE_SHOW_ALL = 0;
	public static final int MODE_SHOW_NEAREST = 1;
	public static final int MODE_ZIPCODE = 2;
	
	public static final String EXTRA_ZIPCODE = "zipcode";
	public static final String EXTRA_MODE = "mode";
	
	/**
	 * Read once in onCreate; onListItemClick uses it again to choose the source for the details
	 * screen.
	 */
	private int m_mode;
	private class ShopListAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {	return shops.size(); }
		
		@Override
		public Object getItem(int position) {
			return shops.get(position);
		}

		@Override
		public long getItemId(int position) { return position; }

		/**
		 * Reuses convertView when the list offers one, so every field is set again for the new
		 * position. The distance is set only when the shop has a non-empty distance string.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ShopCellView cell = (ShopCellView) convertView;
			if(cell == null) { cell = new ShopCellView(HVShopListActivity.this); }
			Shop s = (Shop) getItem(position);
			
			cell.setText(s.nameForDisplay);
			cell.setDetailedText1(s.getDisplayDetail1());
			cell.setDetailedText2(s.getDisplayDetail2());
			cell.setDetailedText3(s.getDisplayDetail3());
			
			String strDist=s.getDistanceAsString();			
			if(strDist!=null && strDist.length()>0)
				cell.setDistance(strDist);		
			
			// The separator line is hidden only on the last row.
			cell.setTerminatorLineVisibility(position != getCount() - 1);
			cell.setRemark(s.propertiesString);
			return cell;
		}
	}
	
	/**
	 * Filled in onCreate before the adapter is attached, since the adapter reads this list
	 * directly for its count and items.
	 */
	private ArrayList<Shop> shops = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_list);
		
		
		getListView().setDividerHeight(0);
		String title = null; 
		String subTitle = null;
		
		// With no mode extra the screen shows all shops.
		m_mode = getIntent().getIntExtra(EXTRA_MODE, MODE_SHOW_ALL);
		switch(m_mode) {
		case MODE_SHOW_ALL: 
			shops = HVShopManager.getAllShops();
			title = getString(R.string.all_shops);
			subTitle = "";
			break;
		case MODE_SHOW_NEAREST: 
			shops = HVShopManager.getNearestShops();
			title = getString(R.string.founded_shops);
			subTitle = getString(R.string.nearest_ten);
			break;
		case MODE_ZIPCODE:
			String zipCode = getIntent().getStringExtra(EXTRA_ZIPCODE);
			shops = HVShopManager.getShopsByZipCode(zipCode, this);
			title = getString(R.string.founded_shops);
			// Example: for zipcode "1234" the subtitle is the postcode-area label followed by a
			// space and 1234.
			subTitle = String.format("%s %s", getString(R.string.nearest_postcode_area), zipCode);
			break;
		}
		
		HeaderView headerView = (HeaderView) findViewById(R.id.header_view);
		headerView.setTitle(title);
		headerView.setSubtitle(subTitle);
		
		InfoView subtitle = (InfoView) findViewById(R.id.info_view);
		subtitle.setText(getString(R.string.choose_shop));
		
		setListAdapter(new ShopListAdapter());
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent showDescription = new Intent(this, HVShopDetailsActivity.class);		
		// The row position is used directly as the shop index, which relies on HVShopManager
		// keeping the same order for the chosen source.
		showDescription.putExtra(HVShopDetailsActivity.INTENT_EXTRA_SHOP_INDEX, position);
		showDescription.putExtra(HVShopDetailsActivity.INTENT_EXTRA_SHOP_DETAILS_MODE, 
				m_mode==MODE_SHOW_ALL ? HVShopManager.SOURCE_ALL : HVShopManager.SOURCE_FILTERED );
		startActivity(showDescription);
	}
}
