/*
 * A compact star badge that inflates its own layout and sizes its number label from an XML text
 * size attribute. It shows a rating number only when the rating lies from 1 to MAX_RAITING, and
 * showBigStar swaps the star background between two drawables.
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

public class RaitingStarView extends LinearLayout
{
	private static final int MAX_RAITING = 5;
	private TextView m_tvRaitingText = null;
	public RaitingStarView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.recipe_raiting_star, this);
		m_tvRaitingText = (TextView) findViewById(R.id.raiting_star_text);
        // Index 0 below is the first attribute of the RaitingStarView styleable. Its size comes in
        // pixels; when the attribute is absent, the text size is 20 sp.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RaitingStarView);
        // scaledDensity below turns these 20 sp into pixels, so a scaledDensity of 2.0 gives a 40
        // px default.
        int nDefaultTextSize = 20; // Default Text Size
        m_tvRaitingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.RaitingStarView_android_textSize, nDefaultTextSize * getResources().getDisplayMetrics().scaledDensity));
        a.recycle();
	}
	
	public void setRaiting(int raiting)
	{
		// Only 1 to 5 shows the badge. A value of 0, a negative or 6 and up hides it with
		// INVISIBLE, which keeps its space in the layout and leaves the last text in place.
		if ( 0 < raiting && raiting <= MAX_RAITING )
		{
			this.setVisibility(VISIBLE);
			m_tvRaitingText.setText(String.format("%d", raiting));
		}
		else
		{
			this.setVisibility(INVISIBLE);
		}
	}
	
	public void showBigStar( boolean bShow )
	{
		if ( bShow ) {
			findViewById(R.id.raiting_star_background).setBackgroundResource(R.drawable.hv_star_bigger);
		} else {
			findViewById(R.id.raiting_star_background).setBackgroundResource(R.drawable.hv_star_big);			
		}
	}
}
