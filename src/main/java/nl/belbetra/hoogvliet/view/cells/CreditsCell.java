/*
 * A credits row that inflates its layout into itself and keeps one image and two labels, which the
 * setters then fill. The setters use the views that the constructor's lookups found.
 */
package nl.belbetra.hoogvliet.view.cells;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nl.belbetra.hoogvliet.app.R;

public class CreditsCell extends RelativeLayout {	
	ImageView m_image = null;
	TextView m_text = null;
	TextView m_detailedText = null;
	
	public CreditsCell(Context context) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.credits_cell, this);
		m_image = (ImageView) findViewById(R.id.image);
		m_text = (TextView) findViewById(R.id.text);
		m_detailedText = (TextView) findViewById(R.id.detailed_text);		
	}
	
	/**
	 * image is a drawable resource id, not a bitmap; it is resolved through this view's resources.
	 */
	public void setImage(int image) {
		m_image.setImageDrawable(getResources().getDrawable(image));		
	}
	
	public void setText(String text) {
		m_text.setText(text);
	}

	public void setDetailedText(String detailedText) {
		m_detailedText.setText(detailedText);
	}
}
