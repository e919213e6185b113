/*
 * A discount row showing an article's name, short description, image and an old/new price pair.
 * The two price setters share the old-price label: setOldPrice writes "van x " and setNewPrice
 * then appends "voor ", so setOldPrice must come first for each article. Name and description
 * ignore null, so the previous text stays. The terminator line and the icon switch between VISIBLE
 * and GONE.
 */
package nl.belbetra.hoogvliet.view.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import nl.belbetra.hoogvliet.app.R;

public class DiscountCellView extends LinearLayout
{
	private TextView m_tvArticleName = null;
	private TextView m_tvArticleDescription = null;
	private TextView m_tvArticleOldPrice = null;
	private TextView m_tvArticleNewPrice = null;
	private ImageView m_ivImage = null;
	private ImageView m_ivTerminatorLine = null;
	private ImageView m_ivHoogvlietIcon = null;

	public DiscountCellView(Context context) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.discounts_cell, this);
		m_tvArticleName = (TextView) findViewById(R.id.discount_cell_name);
		m_tvArticleDescription = (TextView) findViewById(R.id.discount_cell_short_descr);
		m_tvArticleOldPrice = (TextView) findViewById(R.id.discount_cell_old_price);
		m_tvArticleNewPrice = (TextView) findViewById(R.id.discount_cell_new_price);
		m_ivImage = (ImageView) findViewById(R.id.discount_cell_image);
		m_ivTerminatorLine = (ImageView) findViewById(R.id.terminator_line);
		m_ivHoogvlietIcon = (ImageView) findViewById( R.id.discount_cell_hoogvliet_icon );
	}
	
	public void setName(String string) {
		if (string != null) {
			m_tvArticleName.setText( string);
		}
	}
	
	public void setDescription(String string) {
		if (string != null) {
			m_tvArticleDescription.setText(string);
		}
	}
	
	/**
	 * 0.0 means "no old price" and clears the label. Otherwise the price is printed with two
	 * decimals, e.g. 2.5 gives "van 2.50 ".
	 */
	public void setOldPrice(double price) {
		if (price != 0.0) {
			m_tvArticleOldPrice.setText("van " + formatPrice(price) + " ");
		} else {
			m_tvArticleOldPrice.setText("");
		}
	}
	
	/**
	 * This appends to whatever the old-price label already holds. For example, old 2.5 and then
	 * new 1.99 gives "van 2.50 voor " and "1.99". With no old price the old-price label reads just
	 * "voor ". A zero price clears only the new-price label.
	 */
	public void setNewPrice(double price) {
		if (price != 0.0) {
			m_tvArticleOldPrice.setText(m_tvArticleOldPrice.getText() + "voor "); 
			
			m_tvArticleNewPrice.setText(formatPrice(price));
		} else {
			m_tvArticleNewPrice.setText("");
		}
	}

	/**
	 * US symbols keep a dot as the decimal separator whatever the device locale. The pattern has
	 * no grouping, so 1234.5 gives "1234.50" and 0.5 gives "0.50".
	 */
	private static String formatPrice(double price) {
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.US);
		String pattern = "##0.00"; 
		DecimalFormat df = new DecimalFormat(pattern, dfs); 
		return df.format(price);
	}
	
	public void setImage(Bitmap image) {				
		m_ivImage.setImageBitmap(image);
	}
	
	public void setTerminatorLineVisibility(boolean isVisible) {
		m_ivTerminatorLine.setVisibility(isVisible ? LinearLayout.VISIBLE : LinearLayout.GONE);
	}
	/**
	 * Returns the same ImageView that setImage fills.
	 */
	public ImageView getImageView() {
		return m_ivImage;
	}
	public void setHoogvlietIconVisibility( boolean bIsVisible )
	{
		m_ivHoogvlietIcon.setVisibility( bIsVisible ? View.VISIBLE : View.GONE );
	}
}
