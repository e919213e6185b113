/*
 * Lists eight wines in one scrolling list divided into red, white and rose sections. A
 * SectionedAdapter joins three WineMapAdapter instances with fixed codes: 1–3 red, 4–6 white, 7–8
 * rose. Its header views take their colour from the section's index. Each row is a WineCellView
 * that carries its wine code. A click reads that code back and opens HoogvlietWineDetailsActivity
 * with it as the "wine_code" extra.
 */
package nl.belbetra.hoogvliet.app.Products;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import nl.belbetra.hoogvliet.app.GroceryList.SectionedAdapter;
import nl.belbetra.hoogvliet.app.HoogvlietBaseSensorListActivity;
import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.utils.WineUtils;
import nl.belbetra.hoogvliet.view.HeaderView;
import nl.belbetra.hoogvliet.view.cells.WineCellView;

/** Shows the wines grouped into red, white and rose sections. */
public class HoogvlietWineMapActivity extends HoogvlietBaseSensorListActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hv_list);
		// hv_list is a shared layout, so its info view, empty-list text and scan button are hidden
		// for this screen.
		findViewById(R.id.info_view).setVisibility(View.GONE);
		findViewById(R.id.text_empty_list).setVisibility(View.GONE);
		findViewById(R.id.grocery_scan_button).setVisibility(View.GONE);
		
		HeaderView headerView = (HeaderView) findViewById(R.id.header_view);
		headerView.setTitle(getString(R.string.wine_map_header_title));
		headerView.setSubtitle("");
		
		SectionedAdapter adapter = new SectionedAdapter() {

		    @Override
		    protected View getHeaderView(String title, int index, View convertView, ViewGroup parent) {
		        // Styling is applied only when a new header view is created. A reused view gets the
		        // colour of its section and its title again.
		        TextView result = (TextView)convertView;

		        if (null == result) {
		            result = new TextView(getApplicationContext());
		            result.setBackgroundColor(Color.WHITE);
		            result.setPadding(5, 0, 0, 0);
		            result.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		            result.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
		        }
		        
		        // The index follows the order of the addSection calls below: 0 red, 1 white, 2
		        // rose. Any other index keeps the text colour the view already had.
		        switch (index) {
					case 0:
						result.setTextColor(getResources().getColor(R.color.wine_category_color_red));
						break;
						
					case 1:
						result.setTextColor(getResources().getColor(R.color.wine_category_color_white));
						break;
	
					case 2:
						result.setTextColor(getResources().getColor(R.color.wine_category_color_rose));
						break;
	
					default:
						break;
		        }
				result.setText(title);
		        
		        return (result);
		    }
		};
		
		WineMapAdapter redWineAdapter = new WineMapAdapter();
		// The codes given to each section must stay within the 1–8 range accepted in
		// onListItemClick.
		redWineAdapter.setWineCodes(new Integer[] { 1, 2, 3 });
		
		WineMapAdapter whiteWineAdapter = new WineMapAdapter();
		whiteWineAdapter.setWineCodes(new Integer[] { 4, 5, 6 });
		
		WineMapAdapter roseWineAdapter = new WineMapAdapter();
		roseWineAdapter.setWineCodes(new Integer[] { 7, 8 });
		
		// The order of these calls sets the section index used by getHeaderView to pick the
		// colours.
		adapter.addSection(getString(R.string.wine_category_name_red), redWineAdapter);
		adapter.addSection(getString(R.string.wine_category_name_white), whiteWineAdapter);
		adapter.addSection(getString(R.string.wine_category_name_rose), roseWineAdapter);
		
		getListView().setAdapter(adapter);
		getListView().setDividerHeight(0);
	}
	
	@Override
	protected void onListItemClick (ListView l, View v, int position, long id) {
		// Reads the code that getView passed into the WineCellView constructor.
		int wineCode = ((WineCellView) v).getWineCode();
		// Only codes 1 to 8 open the details screen, matching the codes assigned to the three
		// sections.
		if ((wineCode >= 1) && (wineCode <= 8)) {
			Intent intent = new Intent(this, HoogvlietWineDetailsActivity.class);
			intent.putExtra("wine_code", wineCode);
			startActivity(intent);
		}
	}
	
	/** Adapter for the wines of one section. */
	private class WineMapAdapter extends BaseAdapter {
		
		/**
		 * Must be set through setWineCodes before the list asks for the count; until then it is
		 * null.
		 */
		private Integer[] wineCodes;

		/**
		 * Returns the number of wine codes in this section.
		 */
		public int getCount() {
			return wineCodes.length;
		}

		/**
		 * Returns the wine code at the specified position.
		 */
		public Object getItem(int position) {
			return wineCodes[position];
		}

		/**
		 * Uses the position as the row id.
		 */
		public long getItemId(int position) {
			// Ids restart at 0 in each section, so they are unique only within one section.
			return position;
		}

		/**
		 * Creates a new cell for the wine at the specified position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			int wineCode = (Integer) getItem(position);
			// Each call builds a new cell instead of reusing convertView. Passing the code here
			// lets onListItemClick read it back through getWineCode.
			WineCellView cell = new WineCellView(getApplicationContext(), wineCode);
			cell.setWineCodeImage(WineUtils.getSmallWineCodeImage(wineCode, getResources()));
			cell.setWineDescription(WineUtils.getSpannableDescriptionForWineWithCode(wineCode, getResources()), TextView.BufferType.SPANNABLE);
			return cell;
		}

		public void setWineCodes(Integer[] wineCodes) {
			this.wineCodes = wineCodes;
		}
	}
}
