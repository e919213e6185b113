/*
 * An ingredient row with a name, a quantity, a checkmark image and a terminator line. setSelected
 * decodes the on or off checkmark bitmap on each call. setCheckmarkImageVisibility hides or shows
 * that image on its own, so a hidden checkmark keeps the bitmap chosen last.
 */
package nl.belbetra.hoogvliet.view.cells;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.belbetra.hoogvliet.app.R;

public class RecipeGroceryCellView extends LinearLayout {

	private TextView m_tvName = null;
	private TextView m_tvQuantity = null;
	private ImageView m_ivCheckmarkImage = null;
	private ImageView m_ivTerminatorLine = null;
	
	public RecipeGroceryCellView(Context context) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.recipe_grocery_cell, this);
		m_tvName = (TextView)findViewById(R.id.grocery_ingredient_name);
		m_tvQuantity = (TextView)findViewById(R.id.grocery_ingredient_quantity);

		m_ivCheckmarkImage = (ImageView)findViewById(R.id.grocery_checkmark_image);
		
		m_ivTerminatorLine = (ImageView)findViewById(R.id.grocery_cell_terminator);
	}
	
	public void setIngredientName( String strName) {
		m_tvName.setText(strName);
	}
	
	public void setIngredientQuantity(String strQuantity) {
		m_tvQuantity.setText(strQuantity);
	}
	
	/**
	 * Overrides View.setSelected without calling super and keeps no state of its own. The chosen
	 * bitmap is the only record of selection.
	 */
	public void setSelected(boolean bIsSelected) {
		Bitmap checkmarkImage = null;
		Resources rs = getResources();
		if (bIsSelected) {
			checkmarkImage = BitmapFactory.decodeResource(rs, R.drawable.hv_checkmark_on);
		} else {
			checkmarkImage = BitmapFactory.decodeResource(rs, R.drawable.hv_checkmark_off);
		}
		m_ivCheckmarkImage.setImageBitmap(checkmarkImage);
	}
	
	public void setTerminatorLineVisibility(boolean bIsVisisble) {
		m_ivTerminatorLine.setVisibility(bIsVisisble ? VISIBLE : GONE);
	}
	
	/**
	 * Changes visibility only. A later setSelected still sets the bitmap, but the bitmap does not
	 * show while the image is GONE.
	 */
	public void setCheckmarkImageVisibility(boolean bIsVisible) {
		m_ivCheckmarkImage.setVisibility(bIsVisible ? VISIBLE : GONE);
	}
}
