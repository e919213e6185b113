/*
 * Shows the recipes whose ids arrive in the "RecipesList" extra as a horizontal CoverFlow of
 * images, with the selected recipe's name and subtitle in two text views. ImageAdapter builds each
 * cover from the in-memory image cache, or shows a default image and queues a load through
 * ImageManager. It keeps track of views with pending loads so that a recycled view can be taken
 * off the queue. Selecting a cover records its position, and clicking that same cover opens the
 * landscape description with the whole id list and the position. An orientation listener closes
 * the screen when the device turns upright or upside down, and a shake opens a random recipe.
 */
package nl.belbetra.hoogvliet.app.Recipes;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import nl.belbetra.data.MenuDao;
import nl.belbetra.hoogvliet.app.HoogvlietBaseSensorActivity;
import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.utils.ImageCache;
import nl.belbetra.hoogvliet.utils.ImageManager;
import nl.belbetra.hoogvliet.utils.RecipesShakerUtils;
import nl.belbetra.hoogvliet.view.CoverFlow;
import nl.belbetra.model.Menu;
import nl.belbetra.service.BelbeTraManager;

public class CoverFlowActivity extends HoogvlietBaseSensorActivity implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

	/**
	 * list of recipes ids as long list
	 */
	long[] m_recipesIds = null;
	/**
	 * Position of the centred cover, or -1 when none is selected; onItemClick compares against it.
	 */
	int	   m_selectedPosition = -1;

	/**
	 * Instance of MenuDao
	 */
	protected MenuDao 	m_daoMenu = null;
	/**
	 * Default image for the first load
	 */
	private Bitmap m_bmDefaultImage = null;
	
	TextView m_tvRecipeTitle = null;
	TextView m_tvRecipeSubtitle = null;
	
	OrientationEventListener orientationListener = null;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recipe_landscape);
        
        CoverFlow coverFlow;
        coverFlow = (CoverFlow) findViewById(R.id.coverflow);
        
        // get the UI components
        m_tvRecipeTitle = (TextView)findViewById(R.id.cover_title);
        m_tvRecipeSubtitle = (TextView)findViewById(R.id.cover_subtitle);
        
        // get the param from the state
        m_recipesIds = getIntent().getLongArrayExtra("RecipesList");
        
        // create the data access object
        m_daoMenu = BelbeTraManager.getInstance().getMenuDao();
        
        // load the default image and create its reflection
        m_bmDefaultImage = ImageManager.createReflectedImage(
        						BitmapFactory.decodeResource(getResources(),R.drawable.hv_flow_default));

        // create the flow
        ImageAdapter coverImageAdapter = new ImageAdapter(this);
        coverFlow.setAdapter(coverImageAdapter);
        coverFlow.setOnItemSelectedListener(this);
        coverFlow.setOnItemClickListener(this);
        
        // The negative spacing makes neighbouring covers overlap by 25 pixels. The flow starts on
        // the first recipe, and the animation duration is in milliseconds.
        coverFlow.setSpacing(-25);
        coverFlow.setSelection(0, true);
        coverFlow.setAnimationDuration(2000);
        
        // this class handles the oreintation listener 
        orientationListener = new OrientationEventListener(this) {
        	 
            @Override
            public void onOrientationChanged(int orientation) {

            	// Orientation is in degrees. Readings from 0 to 30, above 350, or between 150 and 210
            	// count as upright or upside down and end this screen. A flat device reads
            	// ORIENTATION_UNKNOWN (-1) and keeps it.
            	if ((orientation >= 0 && orientation <  30) || // around 0
            		(orientation > 150 && orientation < 210) ||  // around 180
            		orientation > 350)  // around 0
            	{
                    // Disabling first stops further readings from calling finish again while the
                    // activity closes.
                    disable();
                    CoverFlowActivity.this.finish();
            	}
            }
        };

    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// enable listener when activity leaves paused  state
        if (orientationListener.canDetectOrientation()) {
            // The listener is only enabled when the device can report orientation; onPause
            // disables it again, so it runs only while the screen is in front.
            orientationListener.enable();
        }

    }
	@Override
    public void onPause() {
    	super.onPause();
        // Disable the listener when activity enters in paused state
        if (orientationListener != null) { 
            orientationListener.disable();
        }
    }

	/*
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back disables the listener before the default handling closes the screen, so no reading
	    // arrives during the close.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)&& (orientationListener != null)) {
	    	 // Disable the listener when the back button is pressed
            orientationListener.disable();
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	
    public class ImageAdapter extends BaseAdapter {
    	
		/**
		 * The views created here are capped by the check against 25 in getView, not by this
		 * constant.
		 */
		static final int MAX_IMAGEVIEW_COUNT = 14;
		/**
		 * Views currently waiting for an ImageManager load; a view is removed once it gets its
		 * image straight from memory.
		 */
		private ArrayList<ImageView> m_requestedImageViews = null;
		/**
		 * Every ImageView this adapter has created, oldest first.
		 */
		private ArrayList<ImageView> m_imageViews = null;

		Context m_Context;
		
		
		public ImageAdapter (Context context) {
            m_Context = context;
            m_requestedImageViews = new ArrayList<ImageView>();
            m_imageViews = new ArrayList<ImageView>();
		}

		@Override
		public int getCount() {
			// The cover count equals the number of ids passed in the intent.
			return m_recipesIds.length;
		}

		@Override
		public Object getItem(int position) {
			// Both item and id are just the position; the listeners turn it into a recipe id
			// through m_recipesIds[position].
			return position;
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}

		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
            // The Gallery hands back a view it no longer shows, or null when a new one is needed.
            ImageView ivReflectedImage = (ImageView)convertView;
            if (ivReflectedImage == null) {
            	ivReflectedImage = new ImageView(m_Context);
            	ivReflectedImage.setTag("reflected");
            	// Once more than 25 views are tracked, the oldest is dropped and its queued load
            	// cancelled. For example, the 27th new view evicts the first before being added.
            	if (m_imageViews.size() > 25)
            	{
            		ImageView viewToRemove = m_imageViews.get(0);
            		ImageManager.deleteViewFromQueue(viewToRemove);
            		m_imageViews.remove(viewToRemove);
            	}
            	m_imageViews.add(ivReflectedImage);
            }
            else {
            	// A recycled view may still be waiting for the image of its previous position;
            	// dequeuing it stops that image from arriving on the new position.
            	if(m_requestedImageViews.contains(ivReflectedImage)) {
            		ImageManager.deleteViewFromQueue(ivReflectedImage);
            	}
            }
            
            // The cache key is the recipe id followed by ".jpg", for example "42.jpg" for id 42.
            Bitmap bmImageInMemory = ImageManager.tryToGetImageFromMemory(
            		String.format("%d.jpg", m_recipesIds[position]), ImageCache.IMAGE_TYPE_RECIPE_LARGE);
            
            if (bmImageInMemory != null) {
            	// On a cache hit the image is scaled to 120 by 120 and given a reflection at once.
            	// No load is pending then, so the view leaves the requested list.
            	Bitmap bmScaledBitmap = ImageManager.getScaledImage(
            			bmImageInMemory, 120, 120);
            	ivReflectedImage.setImageBitmap(ImageManager.createReflectedImage(bmScaledBitmap));
            	m_requestedImageViews.remove(ivReflectedImage);
            }
            else {
            	// load the default image first and 
            	// schedule the image for loading.
            	ivReflectedImage.setImageBitmap(m_bmDefaultImage);
            	// the recipe id is a a part of filename
            	ImageManager.loadLargeRecipeImage(ivReflectedImage, 
            			m_recipesIds[position],120,120);
            	// The placeholder shows until ImageManager delivers the image for this view.
            	m_requestedImageViews.add(ivReflectedImage);
            }
            
            // Every cover gets the same fixed 120 by 180 cell, whatever the bitmap size.
            ivReflectedImage.setLayoutParams(new Gallery.LayoutParams(120, 180));                   
            ivReflectedImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ivReflectedImage.setTag("reflected");

            //  Set antialias to true
            BitmapDrawable bmDrawable = (BitmapDrawable)ivReflectedImage.getDrawable();
            // The cast holds because setImageBitmap wraps the bitmap in a BitmapDrawable.
            bmDrawable.setAntiAlias(true);                                          
            
            return ivReflectedImage;
	        
		}
		 
		public float getScale(boolean focused, int offset) {
			  // The scale halves with each step away from the centre: offset 0 gives 1, ±1 gives
			  // 0.5, and ±2 gives 0.25.
			  return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
		}

    }

	// ----------------------------------------------------------
	// -----------  OnItemSelectedListener interface 

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The recipe is looked up by id on every selection to fill the title and subtitle.
		Menu menu = BelbeTraManager.getInstance().getMenuDao().findById(m_recipesIds[position]);
		m_tvRecipeTitle.setText(menu.name);
		m_tvRecipeSubtitle.setText(menu.getSubtitle(Menu.MENU_DETAILED_SUBTITLE));
		// Recording the position here lets a later click on the same cover open it.
		m_selectedPosition = position;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android.widget.AdapterView)
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// When nothing is selected, the text is cleared and the reset to -1 stops any click from
		// opening a recipe.
		m_tvRecipeTitle.setText(null);
		m_tvRecipeSubtitle.setText(null);
		m_selectedPosition = -1;
	}

	// ----------------------------------------------------------
	// --------------OnItemClickListener interface  ------------
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A click opens a recipe only when it hits the cover that is already selected; a click on
		// any other cover does nothing here.
		if (position == m_selectedPosition)
		{
			// disable orientation Listener
			if (orientationListener != null) { 
				orientationListener.disable();
			}
			Menu menu = BelbeTraManager.getInstance().getMenuDao().findById(m_recipesIds[position]);
			Intent showLandscapeScreen = new Intent(CoverFlowActivity.this,
									HoogvlietRecipeDescriptionLandscapeActivity.class);
			// The landscape screen reads "recipes_list" together with "current_recipe_order_No"
			// first, so "menu_id" is only its fallback.
			showLandscapeScreen.putExtra("menu_id", menu.id);
			showLandscapeScreen.putExtra("recipes_list", m_recipesIds);
			showLandscapeScreen.putExtra("current_recipe_order_No", m_selectedPosition);
			startActivity(showLandscapeScreen);	
		}
	}

	// -------------------------------------------------------------
	// -------------------Sensor events processing ------------
	@Override
	public void processSensorEvent(SensorEvent se) {
		float x = se.values[0];
		float y = se.values[1];
		float z = se.values[2];

		m_fAccelLast = m_fAccelCurrent;
		// Combines the three accelerometer axes into one magnitude; the base class keeps
		// m_fAccelLast and m_fAccelCurrent between events.
		m_fAccelCurrent = (float) Math.sqrt( (x * x) + (y * y) + (z * z));
		// While the previous magnitude is still 0, there is no earlier reading to compare against,
		// so no delta is taken.
		if (m_fAccelLast != 0)
		{
			float fDelta = Math.abs(m_fAccelCurrent - m_fAccelLast);
			long uRandomRecipeId = RecipesShakerUtils.getRandomRecipeIdForSensorDelta(fDelta);
			// RecipesShakerUtils returns an id above 0 only when it picks a recipe for this delta;
			// otherwise nothing happens.
			if (0 < uRandomRecipeId)
			{
				// disable orientation Listener
				if (orientationListener != null) { 
					orientationListener.disable();
				}
				Intent showRecipeDetails = new Intent(CoverFlowActivity.this,
										HoogvlietRecipeDescriptionLandscapeActivity.class);  
				// A one-element list at position 0 makes the landscape screen show just the random
				// recipe.
				long[] lstRecipeIds = { uRandomRecipeId };
				showRecipeDetails.putExtra("current_recipe_order_No", 0);
				showRecipeDetails.putExtra("recipes_list", lstRecipeIds);
				startActivity(showRecipeDetails);				
			}
		}		
	}
}
