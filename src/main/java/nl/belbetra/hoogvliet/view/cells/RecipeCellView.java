/*
 * A recipe list row with a title, description, image, terminator line and a RaitingStarView, all
 * found once in the constructor from the inflated recipe_cell layout. setRating narrows the long
 * rating to int and leaves the range check to RaitingStarView.setRaiting.
 */
package nl.belbetra.hoogvliet.view.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.view.RaitingStarView;

public class RecipeCellView extends LinearLayout {
	private TextView m_tvTitle = null;
	private TextView m_tvDescription = null;
	private ImageView m_ivImage = null;
	private ImageView m_ivTerminatorLine = null;
	private RaitingStarView m_rvRatingStar = null;
	
	public RecipeCellView(Context context) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		inflater.inflate(R.layout.recipe_cell, this);

		m_tvTitle = (TextView) findViewById(R.id.recipe_cell_title);
		m_tvDescription = (TextView) findViewById(R.id.recipe_cell_description);
		m_ivImage = (ImageView) findViewById(R.id.recipe_cell_image);
		m_ivTerminatorLine = (ImageView) findViewById(R.id.terminator_line);
		m_rvRatingStar = (RaitingStarView)findViewById(R.id.recipe_cell_rating_star);
	}
	
	public void setTitleText(String text) {
		m_tvTitle.setText(text);
	}
	
	public void setDescriptionText(String text) {
		m_tvDescription.setText(text);
	}
	
	public void setImage(Bitmap image)
	{
		m_ivImage.setImageBitmap(image);
	}
	
	public void setTerminatorLineVisibility(boolean isVisible){
		m_ivTerminatorLine.setVisibility(isVisible ? LinearLayout.VISIBLE : LinearLayout.GONE);
	}
	
	/**
	 * Returns the same ImageView that setImage fills.
	 */
	public ImageView getImage()
	{
		return m_ivImage;
	}
	
	/**
	 * The cast to int drops the high 32 bits, and values within int range pass through unchanged.
	 * For example, 4L shows 4 and 7L hides the star.
	 */
	public void setRating( long uRating )
	{
		m_rvRatingStar.setRaiting( (int)uRating );
	}
}
