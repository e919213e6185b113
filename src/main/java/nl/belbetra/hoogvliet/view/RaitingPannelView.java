/*
 * Shows a rating as five star images, each drawing an on or off bitmap. The constructor inflates
 * the layout, caches the five stars in order and decodes the two bitmaps once; setRaitingValue
 * redraws all five from those shared bitmaps and stores the value that getRaitingValue returns.
 */
package nl.belbetra.hoogvliet.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import nl.belbetra.hoogvliet.app.R;

public class RaitingPannelView extends LinearLayout{

	private ImageView[] m_lstStarViews = new ImageView[5];
	/**
	 * Index 0 holds the off image and index 1 the on image.
	 */
	private Bitmap[] m_lstStarStateImages = new Bitmap[2];
	/**
	 * Starts at 0, while the stars show the layout's own images until the first accepted
	 * setRaitingValue call.
	 */
	private int m_nRaiting = 0;

	public RaitingPannelView(Context context, AttributeSet attrs){
		
		super(context,attrs);
		
		LayoutInflater layoutInflater =	(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.recipe_raiting_panel, this);
		
		m_lstStarViews[0] = (ImageView)findViewById(R.id.first_raiting_star);
		m_lstStarViews[1] = (ImageView)findViewById(R.id.second_raiting_star);
		m_lstStarViews[2] = (ImageView)findViewById(R.id.third_raiting_star);
		m_lstStarViews[3] = (ImageView)findViewById(R.id.fourth_raiting_star);
		m_lstStarViews[4] = (ImageView)findViewById(R.id.fifth_raiting_star);
		
		m_lstStarStateImages[0] = BitmapFactory.decodeResource(getResources(), R.drawable.hv_star_rating_off);
		m_lstStarStateImages[1] = BitmapFactory.decodeResource(getResources(), R.drawable.hv_star_rating_on);
	}
	
	public void setRaitingValue(int nRaiting){
		
		// Only 0 to 5 are accepted; anything else returns without changing the stored value or the
		// stars. For 3, stars 0 to 2 get the on image and stars 3 and 4 the off image.
		if(nRaiting < 0 || nRaiting >= 6)
			return;
		
		m_nRaiting = nRaiting;
		
		for(int i=0; i< nRaiting ; i++)
			m_lstStarViews[i].setImageBitmap(m_lstStarStateImages[1]);
		
		for(int i = nRaiting ; i < 5 ; i++)
			m_lstStarViews[i].setImageBitmap(m_lstStarStateImages[0]);
		
	}
	
	public int getRaitingValue(){
		
		return m_nRaiting;
	}
}
