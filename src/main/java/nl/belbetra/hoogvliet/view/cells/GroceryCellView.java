/*
 * A grocery list row with a name, a quantity, a checkmark, a details image, a terminator line and
 * a wine-code badge that can be hidden. setSelected stores the state in the selected field and
 * swaps the checkmark bitmap. setWineCodeVisible shows the badge only for a code that parses as an
 * integer. getDisclosure hands out the details image view.
 */
package nl.belbetra.hoogvliet.view.cells;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.utils.WineUtils;

public class GroceryCellView extends LinearLayout{

	private TextView m_tvName = null;
	private TextView m_tvQuantity = null;
	private ImageView m_ivCheckmarkImage = null;
	private ImageView m_ivTerminatorLine = null;
	private ImageView m_ivDisclosure = null;
	private ImageView m_ivWineCode = null;
	
	/**
	 * Holds the last value given to setSelected. It starts false, before any checkmark image is
	 * set.
	 */
	boolean selected = false;
	
	public GroceryCellView(Context context) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.grocery_cell, this);
		m_tvName = (TextView)findViewById(R.id.grocery_ingredient_name);
		m_tvQuantity = (TextView)findViewById(R.id.grocery_ingredient_quantity);

		m_ivCheckmarkImage = (ImageView)findViewById(R.id.grocery_checkmark_image);
		m_ivDisclosure = (ImageView)findViewById(R.id.details_button_image);
		
		m_ivTerminatorLine = (ImageView)findViewById(R.id.grocery_cell_terminator);
		m_ivWineCode = (ImageView)findViewById(R.id.wine_code);
	}
	
	public void setTitle(String name) {
		m_tvName.setText(name);
	}
	
	public void setSubtitle(String quantity) {
		m_tvQuantity.setText(quantity);
	}
	
	/**
	 * Overrides View.setSelected without calling super, so the framework's own selected state is
	 * not changed here. Each call decodes a new bitmap from resources.
	 */
	public void setSelected(boolean isSelected) {
		Bitmap checkmarkImage = null;
		Resources resources = getResources();
		selected = isSelected;
		if (selected) {
			checkmarkImage = BitmapFactory.decodeResource(resources, R.drawable.hv_checkmark_on);
                } else {
			checkmarkImage = BitmapFactory.decodeResource(resources, R.drawable.hv_checkmark_off);
                }
		m_ivCheckmarkImage.setImageBitmap(checkmarkImage);
	}
	
	public void setTerminatorLineVisibility(boolean isVisible) {
		m_ivTerminatorLine.setVisibility(isVisible ? View.VISIBLE :  View.GONE);
	}
	
	public void setQuantityStringVisibility(boolean isVisible) {
		m_tvQuantity.setVisibility(isVisible ? View.VISIBLE : View.GONE );
	}

	public ImageView getDisclosure() {
		return m_ivDisclosure;
	}
	
	/**
	 * A code such as "3" sets the badge image from WineUtils and stores the original string as the
	 * view's tag. Null, "" or "3a" throw NumberFormatException, which hides the badge with
	 * INVISIBLE and keeps its space.
	 */
	public void setWineCodeVisible(String strCode) {
		try
		{
			int wineCode = Integer.valueOf(strCode);
			m_ivWineCode.setTag(strCode);
			m_ivWineCode.setVisibility(VISIBLE);
			m_ivWineCode.setImageBitmap(WineUtils.getSmallWineCodeImage(wineCode, getResources()));
		}
		catch(NumberFormatException e)
		{
			m_ivWineCode.setVisibility(INVISIBLE);
		}
	}
}
