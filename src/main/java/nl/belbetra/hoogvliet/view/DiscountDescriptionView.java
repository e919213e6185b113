/*
 * Fills one discount entry layout from plain strings. Every text setter shows its view when the
 * string is non-null and non-empty and sets it to GONE otherwise, so blank fields take no space in
 * the layout. Both price setters turn commas into periods and add a trailing space, and the old
 * price can also be struck through. The discounted price gets a font loaded from assets and is the
 * one text view that setFontColor leaves alone.
 */
package nl.belbetra.hoogvliet.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.belbetra.hoogvliet.app.R;

/**
 * DiscountDescriptionView is a custom view for discount entries.
 * It is strongly tied to the R.layout.discounts_description_view layout file and gives 
 * methods to fill in the view with its basic information:
 * description, price etc..
 */

public class DiscountDescriptionView extends LinearLayout
{
	//+++ member variables
	private TextView m_tvArticleName 				= null;
	private TextView m_tvArticleDescription 		= null;
	private TextView m_tvQuantity 					= null;
	private	TextView m_tvOldPrices					= null;
	private TextView m_tvDiscountedPrices			= null;
	private TextView m_tvPricePerUnit				= null;
	/**
	 * These views are bound once in the constructor, and the setters below use them directly
	 * without null checks.
	 */
	private ImageView m_ivHoogvlietIcon				= null;
	//--- member variables

	
	public DiscountDescriptionView(Context context, AttributeSet attrs)
	{
	   super(context, attrs);
	   
	   // Inflate the layout
	   LayoutInflater linflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	   // Inflating with this as the root attaches the layout's views under this LinearLayout,
	   // which is where the findViewById calls below look.
	   linflater.inflate(R.layout.discounts_description_view, this);
	   
	   // The font is loaded from assets each time a view is built, and only the discounted price
	   // text uses it.
	   Typeface tf_AGBE_XBd = Typeface.createFromAsset(context.getAssets(), "fonts/AkzidenzGroteskBE-XBd.ttf");
	   
	   m_tvArticleName = (TextView) findViewById(R.id.discount_details_name);
	   m_tvArticleDescription = (TextView) findViewById(R.id.discount_details_descr);
	   m_tvQuantity = (TextView) findViewById(R.id.discount_details_quantity);
	   m_tvOldPrices = (TextView) findViewById(R.id.discount_details_old_price);
	   m_tvDiscountedPrices = (TextView) findViewById(R.id.discount_details_discounted_prices);
	   m_tvDiscountedPrices.setTypeface(tf_AGBE_XBd);
	   
	   m_tvPricePerUnit = (TextView) findViewById(R.id.discount_details_additional_price);
	   m_ivHoogvlietIcon = (ImageView) findViewById(R.id.discount_details_icon);
	}
	
	
	public void setName (String strName)
   {
	   // compareTo("") != 0 means the string is not empty; a null or empty name hides the view
	   // without changing its old text.
	   if (strName != null && strName.compareTo("") != 0)
	   {
		   m_tvArticleName.setVisibility(View.VISIBLE);
		   m_tvArticleName.setText(strName);
	   }
	   else 
	   {
		   m_tvArticleName.setVisibility(View.GONE);
	   }
   }
	
	
	public void setDescription (String strDescription)
	{
	   if (strDescription != null && strDescription.compareTo("") != 0)
	   {
		   m_tvArticleDescription.setVisibility(View.VISIBLE);
		   m_tvArticleDescription.setText(strDescription);
	   }
	   else 
	   {
		   m_tvArticleDescription.setVisibility(View.GONE);
	   }
	}
	
	
	public void setQuantity (String strQuantity)
	{
	   if (strQuantity != null && strQuantity.compareTo("") != 0)
	   {
		   m_tvQuantity.setVisibility(View.VISIBLE);
		   m_tvQuantity.setText(strQuantity);
	   }
	   else 
	   {
		   m_tvQuantity.setVisibility(View.GONE);
	   }
	}
   
	
	public void setOldPrice (String strPrices, boolean bIsOld)
   {
	   
	   if (strPrices != null && strPrices.compareTo("") != 0)
	   {
		   m_tvOldPrices.setVisibility(View.VISIBLE);
		   // replace comma charachter ,
		   // by punktum .
		   final String strPricesReplacedCommaByPunctum = String.format("%s ", strPrices.replace(',', '.'));
		   // The text now has commas replaced by periods plus a trailing space, so "1,99" becomes
		   // "1.99 ".
		   if (bIsOld)
			{ 
		      SpannableString spannableString = new SpannableString (strPricesReplacedCommaByPunctum);
		      // The span runs from 0 to the full length, so the trailing space is struck through
		      // as well.
		      spannableString.setSpan(new StrikethroughSpan(), 0, strPricesReplacedCommaByPunctum.length(), 0);
		      m_tvOldPrices.setText (spannableString, TextView.BufferType.SPANNABLE);
		   }
		   else
		   {
			   // Plain text replaces any span, so a strikethrough from an earlier call does not
			   // carry over.
			   m_tvOldPrices.setText(strPricesReplacedCommaByPunctum);
		   }
		}
	   else 
	   {
		   m_tvOldPrices.setVisibility(View.GONE);
	   }
	}
	
	public void setHoogvlietIconVisible (boolean isVisible)
	{
		// GONE, not INVISIBLE, so a hidden icon takes no space in the layout.
		m_ivHoogvlietIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}
	
	public void setPricePerUnitText (String strPricePerUnit)
	{
	   if (strPricePerUnit != null && strPricePerUnit.compareTo("") != 0)
	   {
		   m_tvPricePerUnit.setVisibility(View.VISIBLE);
		   m_tvPricePerUnit.setText(strPricePerUnit);
	   }
	   else 
	   {
		   m_tvPricePerUnit.setVisibility(View.GONE);
	   }
	}
	
	/**
	 * m_tvDiscountedPrices is not recoloured and keeps the colour from its layout.
	 */
	public void setFontColor (int newColor)
	{
		m_tvArticleName.setTextColor(newColor);
		m_tvArticleDescription.setTextColor(newColor);
		m_tvQuantity.setTextColor(newColor);
		m_tvOldPrices.setTextColor(newColor);
		m_tvPricePerUnit.setTextColor(newColor);
	}
	
	public void setDiscountedPrice (String strPrices)
	{
	   if (strPrices != null && strPrices.compareTo("") != 0)
	   {
		   m_tvDiscountedPrices.setVisibility(View.VISIBLE);
		   // replace comma charachter ,
		   // by punktum .
		   final String strPricesReplacedCommaByPunctum = String.format("%s ", strPrices.replace(',', '.'));
		   // Uses the same comma-to-period conversion and trailing space as setOldPrice, but is
		   // never struck through.
		   m_tvDiscountedPrices.setText(strPricesReplacedCommaByPunctum);
	   }
	   else 
	   {
		   m_tvDiscountedPrices.setVisibility(View.GONE);
	   }
	}
}
