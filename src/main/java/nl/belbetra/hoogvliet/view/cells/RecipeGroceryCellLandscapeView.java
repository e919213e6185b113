/*
 * A landscape ingredient row with a name, a quantity, a checkmark layout and a terminator line.
 * Unlike RecipeGroceryCellView, selection here swaps no bitmap; it shows or removes the whole
 * checkmark layout.
 */
package nl.belbetra.hoogvliet.view.cells;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.belbetra.hoogvliet.app.R;

public class RecipeGroceryCellLandscapeView extends LinearLayout {

	private TextView m_tvName = null;
	private TextView m_tvQuantity = null;
	private LinearLayout m_llCheckmarkImageLayout = null;
	private ImageView m_ivTerminatorLine = null;
	
	public RecipeGroceryCellLandscapeView(Context context) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.recipe_grocery_cell_landscape, this);
		m_tvName = (TextView)findViewById(R.id.grocery_ingredient_name);
		m_tvQuantity = (TextView)findViewById(R.id.grocery_ingredient_quantity);

		m_llCheckmarkImageLayout = (LinearLayout)findViewById(R.id.grocery_checkmark_image_layout);
		m_ivTerminatorLine = (ImageView)findViewById(R.id.grocery_cell_terminator);
	}
	
	public void setIngredientName( String strName) {
		m_tvName.setText(strName);
	}
	
	public void setIngredientQuantity(String strQuantity) {
		m_tvQuantity.setText(strQuantity);
	}
	
	/**
	 * Overrides View.setSelected without calling super, so only the checkmark layout's visibility
	 * changes.
	 */
	public void setSelected(boolean bIsSelected) {
		m_llCheckmarkImageLayout.setVisibility(bIsSelected ? VISIBLE : GONE);
	}
	
	public void setTerminatorLineVisibility(boolean isVisible) {
		m_ivTerminatorLine.setVisibility(isVisible ? VISIBLE : GONE);
	}
}
