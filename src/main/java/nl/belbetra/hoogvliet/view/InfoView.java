/*
 * Wraps one text view from an inflated layout, setting its text and size from XML attributes in
 * the constructor and through two setters afterwards.
 */
package nl.belbetra.hoogvliet.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.belbetra.hoogvliet.app.R;

public class InfoView extends LinearLayout{
	
	public InfoView(Context context, AttributeSet attrs){
		
		super(context, attrs);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.info_view, this);
		
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.InfoView);

        String strText = attributes.getString(R.styleable.InfoView_info);
        // Without the info attribute the layout's own text stays.
        if (strText != null)
        {
            setText(strText);
        }
		
        // getDimension returns pixels, so they are applied as pixels; the default is 14 dip.
        TextView textView = (TextView) findViewById(R.id.info_view_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, attributes.getDimension(R.styleable.InfoView_android_textSize, 14 * getResources().getDisplayMetrics().density));
        
        attributes.recycle();
	}
	
	public void setText(String text)
    {
    	TextView textView = (TextView) findViewById(R.id.info_view_text);
        textView.setText(text);
    }

	/**
	 * Takes the size in dip, while the constructor applies the attribute's pixel value; passing 14
	 * here gives the same size as the constructor's default.
	 */
	public void setTextSize(Integer size)
    {
    	TextView textView = (TextView) findViewById(R.id.info_view_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }
}
