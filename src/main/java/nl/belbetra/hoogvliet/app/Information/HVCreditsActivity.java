package nl.belbetra.hoogvliet.app.Information;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import nl.belbetra.hoogvliet.app.GroceryList.SectionedAdapter;
import nl.belbetra.hoogvliet.app.HoogvlietBaseSensorListActivity;
import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.utils.ApplicationUtils;
import nl.belbetra.hoogvliet.view.cells.CreditsCell;

/**
 * Simple listview for showing credits and app version.
 *
 */
public class HVCreditsActivity extends HoogvlietBaseSensorListActivity
{
	/**
	 * Holds two sections in a fixed order: the app version first, then the creators.
	 */
	private SectionedAdapter m_adapter = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credits);
        // Dividers are hidden because each cell draws its own rounded top, middle or bottom
        // background.
        getListView().setDividerHeight(0);
		getListView().setSelector(R.drawable.rounded_cell_selector);
        
        // create the basic adapter and add several sections
        // each section will display a different table of options
		m_adapter = new SectionedAdapter()
		{
			@Override
		    protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent)
		    {
		        // A recycled header keeps its styling, so styling is applied only when the view is
		        // created. The caption is set on every call because a reused view still shows its
		        // old caption.
		        TextView result = (TextView) convertView;

		        if (result == null)
		        {
		            // prepare a reusable view to be displayed inside the list
		        	result = new TextView(HVCreditsActivity.this);
		            result.setBackgroundResource(R.drawable.rounded_cell_top_bg);
		            result.setTextColor(Color.BLACK);
		            result.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		            result.setGravity(Gravity.BOTTOM);
		            result.setGravity(Gravity.CENTER_VERTICAL);
		            // Padding is in pixels, while the text size above is in dip.
		            result.setPadding(20, 20, 0, 10);
		        }

		        result.setText(caption);

		        return(result);
		    }
		};
        
        // application version section
        m_adapter.addSection(getString(R.string.app_version), new AppVersionAdapter());

		// creators section
        m_adapter.addSection(getString(R.string.created_by), new CreatorsAdapter());
        
        // plug the adapter into the listview
    	setListAdapter(m_adapter);
    }

    
    //
    // opens the link stored in the tag of the clicked cell
    //
     
    @Override
	protected void onListItemClick(ListView list, View view, int position, long id) 
	{
    	// determine the link string from the tag property
    	String url = (String)view.getTag(); 
    	// Only cells with a string tag open a link. The version cell and the headers carry no tag,
    	// so clicks on them do nothing.
    	if (url != null)
    	{
            // if we have a valid link we are ready to open it up
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
    	}
	}
    
    
    //
    // credits section basic adapter
    // offers the created by information
    //
    
	private class CreatorsAdapter extends BaseAdapter
	{
		@Override
		public int getCount() 
		{
			// One creator row. Each extra row needs its own case in getView, and only the last row
			// gets the bottom background.
			return 1;
		}

		@Override
		public Object getItem(int position) 
		{
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
	        // recycle and reuse any convertView if possible or initialize it
	        CreditsCell cell = (CreditsCell)convertView;
	        // The background is picked only when the cell is created, so a recycled cell keeps the
	        // background of the position it was made for. This holds as long as the count stays at
	        // 1.
	        if (cell == null)
	        {
	            // prepare a reusable view to be displayed inside the list
	            cell = new CreditsCell(getApplicationContext());

	            // last cell has a different drawable
	            if (position == getCount()-1)
	            	cell.setBackgroundResource(R.drawable.rounded_cell_bottom_bg);
	            else
	        		cell.setBackgroundResource(R.drawable.rounded_cell_middle_bg);
	        }
	        
	        // decide what to do
	        switch(position)
	        {
	        	// The tag set here is the URL that onListItemClick opens.
	        	case 0:
	        	{
					// set the company logo
					cell.setImage(R.drawable.qq_logo);

					// set the company name as the main text
					cell.setText(getString(R.string.creators_qq_text));
					
					// nice detailed description
					cell.setDetailedText(getString(R.string.creators_qq_text_detailed));
					
		            // attach a tag to the cell, for the listview click event, giving the link
		            cell.setTag(getString(R.string.creators_qq_link));
		            break;
	        	}
	        }
	        
	        return(cell);
        }
	}
	
	
    //
    // version section basic adapter
    // offers the application version
    //
	
	private class AppVersionAdapter extends BaseAdapter
	{
		@Override
		public int getCount() 
		{
			return 1;
		}

		@Override
		public Object getItem(int position) 
		{
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
	        TextView cell = (TextView)convertView;
	        
	        // initialize it
            if (cell == null)
            {
	            // prepare a reusable view to be displayed inside the list
	            cell = new TextView(HVCreditsActivity.this);
	            // Without a unit, setTextSize is in scaled pixels (sp).
	            cell.setTextSize(14);
	            cell.setTextColor(Color.GRAY);
	            cell.setGravity(Gravity.CENTER_VERTICAL);
	            
	            // last cell has a different drawable
	            if (position == getCount()-1)
	            	cell.setBackgroundResource(R.drawable.rounded_cell_bottom_bg);
	            else
	        		cell.setBackgroundResource(R.drawable.rounded_cell_middle_bg);
	            
		        cell.setPadding(20, 10, 0, 10);
	        }

            // configure the text inside the cell
            Context context = getApplicationContext();
            // Rebuilt on every call. Html.fromHtml renders the bold tag, so version 1.2 reads
            // "Applicatie versie: 1.2" with 1.2 in bold.
            String text = String.format("Applicatie versie: <b>%s</b>", ApplicationUtils.getApplicationVersion(context));
            cell.setText(Html.fromHtml(text));
	        
	        return(cell);
	    }
	}
}
