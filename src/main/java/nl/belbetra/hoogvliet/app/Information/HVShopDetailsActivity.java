/*
 * Shows one shop, taken from the list that the launching intent selects: its contacts, extra
 * services, opening hours for this week and next, a map with a marker, and buttons to call or get
 * a route. The shop index and source mode come from the intent. onCreate finds the views and
 * builds the map with zoom buttons and a touch hand-off from the scroll view;
 * refreshActivityWithShop then fills every view. The header's up and down buttons step the index
 * through HVShopManager's list for the same mode and refresh in place. A route needs a current
 * location, and when HVShopManager has none, a one-off location request with a timeout runs first
 * and retries the route on a fix.
 */
package nl.belbetra.hoogvliet.app.Information;

import android.content.Intent;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.utils.ApplicationUtils;
import nl.belbetra.hoogvliet.utils.GoogleMapsUtils;
import nl.belbetra.hoogvliet.utils.HVShopManager;
import nl.belbetra.hoogvliet.view.HeaderView;
import nl.belbetra.hoogvliet.view.InfoView;
import nl.belbetra.hoogvliet.view.cells.SelectionCellView;
import nl.belbetra.model.Shop;

/**
 * A com.google.android.maps.MapActivity.
 * It shows details of Shop: street, contacts, how to get, map presentation
 */

public class HVShopDetailsActivity extends MapActivity {
	
	public static final String INTENT_EXTRA_SHOP_INDEX = "shopOrderIndex";
	public static final String INTENT_EXTRA_SHOP_DETAILS_MODE = "shopDetailsMode";
	public static final int MAP_ZOOM_LEVEL = 16;
	/**
	 * Milliseconds the location lookup may take before the timer gives up and shows the
	 * not-available toast.
	 */
	private static final long MAX_TIME_DEFINING_LOCATION=10000;
	/**
	 * Minimum time in milliseconds between location updates, passed to requestLocationUpdates
	 * together with a 500 m minimum distance.
	 */
	private static final long NOTIFICATION_UPDATE_TIME=200;
	
	private ScrollView m_svActivityContent	= null;
	private HeaderView m_hvShopHeader		= null;
	private InfoView m_ivContactsTitle		= null;
	private TextView m_tvContacts			= null;
	private TextView m_tvServices			= null;
	private TextView m_tvWorkingTime		= null;
	private TextView m_tvWorkingTimeNextWeek= null;
	private MapView m_vMap					= null;
	private LinearLayout m_llMapLayout		= null;
	private SelectionCellView m_cellMakeRoute	= null;
	private SelectionCellView m_cellMakeCall	= null;
	private MapController m_ctrlMap			= null;
	/**
	 * Stays -1 when the intent carries no index, and in that case onCreate sets up none of the
	 * views.
	 */
	private int m_nCurrentShopIndex			= -1;
	/**
	 * Source id passed to HVShopManager together with the index; HVShopListActivity sends either
	 * SOURCE_ALL or SOURCE_FILTERED.
	 */
	private int m_nShopDetailsMode			= -1;
	
	private LinearLayout m_llProgressView	= null;
	
	/**
	 * MapActivity requires this; the map only shows a marker and draws no route, hence false.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * This field, timer and locationListener hold the single pending location lookup started by
	 * onClickMakeRoute. A new tap cancels the old timer and listener before it replaces them.
	 */
	private LocationManager locationManager=null;
	private Timer timer =null;
	private LocationListener locationListener=null;

    /* Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.information_shop_details);
        
        // A missing or negative index skips all setup below, leaving only the inflated layout.
        m_nCurrentShopIndex = getIntent().getIntExtra(INTENT_EXTRA_SHOP_INDEX, -1);
        if ( m_nCurrentShopIndex>=0 ){
        	m_nShopDetailsMode = getIntent().getIntExtra(INTENT_EXTRA_SHOP_DETAILS_MODE, -1);
        	
        	m_svActivityContent		= (ScrollView) findViewById( R.id.information_shop_details_scroll_view );
        	m_hvShopHeader			= (HeaderView) findViewById(R.id.information_shop_details_header);
            m_ivContactsTitle		= (InfoView) findViewById(R.id.information_shop_details_name);
            m_tvContacts			= (TextView) findViewById(R.id.information_shop_details_contacts);
            m_tvServices			= (TextView) findViewById(R.id.information_shop_details_services);
            m_tvWorkingTime			= (TextView) findViewById(R.id.information_shop_details_working_time);
            m_tvWorkingTimeNextWeek	= (TextView) findViewById(R.id.information_shop_details_working_time_nw);
            
            m_llMapLayout			= (LinearLayout) findViewById(R.id.information_shop_details_map);
            m_llProgressView		= (LinearLayout)findViewById( R.id.loading_indicator);
            
    //-------| Map initialisation |------------------------------------------------------------------------------------------------        	        	
    		m_vMap					= new MapView(this, "YOUR_MAPS_API_KEY");
        	// The map is created in code and added to its container at full width and a fixed
        	// height of 250 pixels.
        	m_vMap.setEnabled( true );
			m_vMap.setClickable( true );
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
			    ViewGroup.LayoutParams.FILL_PARENT, 250);
			m_llMapLayout.addView(m_vMap, params);
            m_cellMakeRoute			= (SelectionCellView) findViewById(R.id.information_shop_details_route_cell);
            m_cellMakeCall			= (SelectionCellView) findViewById(R.id.information_shop_details_call_cell);
    	    // The controller is kept for the zoom buttons and for zooming and centring in
    	    // refreshActivityWithShop.
    	    m_ctrlMap				= m_vMap.getController();
    	    
    	    //|----| Adding zoom buttons to MapView |-------------------------------------------------------------------------------------
            final ZoomControls zoomView = new ZoomControls(this);              
            // The zoom buttons are added as a child of the map view itself, so they sit on top of
            // the map.
            zoomView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            zoomView.setGravity(Gravity.RIGHT|Gravity.BOTTOM);
            // Wire the zoom in and out buttons:
            zoomView.setOnZoomInClickListener(new View.OnClickListener() {
            	
            	@Override
            	public void onClick(View v) {
            		m_ctrlMap.zoomIn();
            	}
            });
            
            zoomView.setOnZoomOutClickListener(new View.OnClickListener() {
            	
                	@Override
                	public void onClick(View v) {
                		m_ctrlMap.zoomOut();
                	}
                });
            m_vMap.addView(zoomView);
            m_vMap.displayZoomControls(true);
    
    	    // The surrounding scroll view would otherwise take vertical drags. A press on the map
    	    // installs a listener on the scroll view that forwards each move to the map, and a
    	    // release removes it again. Returning false lets the map also handle the original
    	    // press itself.
    	    m_vMap.setOnTouchListener( new View.OnTouchListener()
        	{
        		@Override
    	        public boolean onTouch(View v, MotionEvent event) {
    			  switch ( event.getAction() )
    			  {
    			  	case MotionEvent.ACTION_DOWN:
      			    {
        			  //register a touch listener on the scrollview instead
       			      //when the Activity has detected a touch on the scrollview, move the touch event to the map view
      			      HVShopDetailsActivity.this.m_svActivityContent.setOnTouchListener( new View.OnTouchListener()
        			  {
        				@Override
        				public boolean onTouch(View v, MotionEvent event) {
        					switch ( event.getAction() )
        					{
        						case MotionEvent.ACTION_MOVE:
	        			        {                       			           
        							// Example: map at window y=400, scroll view at y=100. A move
        							// at y=350 in scroll-view coordinates is shifted by -400+100,
        							// giving y=50 inside the map.
        							int[] location = new int[2];
        							int[] sv_location = new int[2];
        							HVShopDetailsActivity.this.m_vMap.getLocationInWindow(location);
        							HVShopDetailsActivity.this.m_svActivityContent.getLocationInWindow(sv_location);
        							// Shift the event's coordinates using the location of the mapview (in window)
        							event.offsetLocation(-location[0]+sv_location[0], -location[1]+sv_location[1]);
        							// Dispatch the event on the map
	        					    HVShopDetailsActivity.this.m_vMap.onTouchEvent( event );
	        			        }
        						break;

        						case MotionEvent.ACTION_UP:
								    HVShopDetailsActivity.this.m_svActivityContent.setOnTouchListener( null );
									break;
	        				}
        					
        					// Returning true consumes every event, so the scroll view does not
        					// scroll while the hand-off listener is installed.
        					return true;
        				}
    	              });            	  
	        		  break;
	        		}
        				    			  
    	    		// A release or a touch outside the map removes the hand-off listener from the
    	    		// scroll view.
    	    		case MotionEvent.ACTION_OUTSIDE:
    	    		case MotionEvent.ACTION_UP:
    	    			HVShopDetailsActivity.this.m_svActivityContent.setOnTouchListener( null );
    	    			break;	
    	    		}
    	    		
    	    		return false;
    	        }
    	      });
        	    
            refreshActivityWithShop(HVShopManager.getShopAtIndex(m_nCurrentShopIndex, m_nShopDetailsMode));
        }
    }

    /**
     * Reload activity after pressing Up/Down buttons. Indices of a new selected shop is incrementing/decrementing.
     * @param shopToDisplay
     */
    private void refreshActivityWithShop(Shop shopToDisplay){
    	// Down is disabled on the last index and up on the first, so with a single shop both are
    	// disabled.
    	boolean bHideDownBtn=false;
    	boolean bHideUpBtn=false;
    	
    	if(m_nCurrentShopIndex==HVShopManager.getShopsCount(m_nShopDetailsMode)-1)
    		bHideDownBtn=true;
    	
    	if(m_nCurrentShopIndex==0)
    		bHideUpBtn=true;
    	
    	m_hvShopHeader.setDownButtonEnabled(!bHideDownBtn);
        m_hvShopHeader.setUpButtonEnabled(!bHideUpBtn);
        m_hvShopHeader.setTitle(shopToDisplay.city);
    	
    	m_ivContactsTitle.setText(shopToDisplay.getDisplayDetail1());
    	// The spans assume getFullContactInfo starts with nameForDisplay, followed directly by
    	// propertiesString. Example: a 10-character name and 6-character properties give colour
    	// spans 0-10 and 10-16, bold over 0-16, and 1.1x size over 0-10.
    	SpannableString strFullContactInfo= new SpannableString( shopToDisplay.getFullContactInfo() );
    	strFullContactInfo.setSpan(new ForegroundColorSpan( getResources().getColor( R.color.info_view_bg_color ) ), 0, shopToDisplay.nameForDisplay.length(), 0);
    	// Skipped when the properties string is empty, because the span would cover no characters.
    	if(shopToDisplay.propertiesString.length()>0)
    		strFullContactInfo.setSpan(new ForegroundColorSpan( getResources().getColor( R.color.shop_remark_label_color ) ), shopToDisplay.nameForDisplay.length(), shopToDisplay.nameForDisplay.length()+shopToDisplay.propertiesString.length(), 0);
    	strFullContactInfo.setSpan(new StyleSpan( Typeface.BOLD ), 0, shopToDisplay.nameForDisplay.length()+shopToDisplay.propertiesString.length(), 0);
    	strFullContactInfo.setSpan(new RelativeSizeSpan(1.1f), 0, shopToDisplay.nameForDisplay.length(), 0);
        m_tvContacts.setText( strFullContactInfo, TextView.BufferType.SPANNABLE);
    	
        // With no extra services the whole text view is hidden. Otherwise only the first 14
        // characters (the length of "Extra services") are styled, so getExtraServicesText is
        // expected to begin with that label.
        if ( shopToDisplay.extraServices.size() == 0 )
        	m_tvServices.setVisibility( View.GONE );
        else
        {
        	String servicesLabel="Extra services";
        	SpannableString extraServicesText = new SpannableString( shopToDisplay.getExtraServicesText() );
        	extraServicesText.setSpan(new ForegroundColorSpan( getResources().getColor( R.color.info_view_bg_color ) ), 0, servicesLabel.length(), 0);
        	extraServicesText.setSpan(new StyleSpan( Typeface.BOLD ), 0, servicesLabel.length(), 0);
        	extraServicesText.setSpan(new RelativeSizeSpan(1.1f), 0, servicesLabel.length(), 0);
        	m_tvServices.setVisibility( View.VISIBLE );
        	m_tvServices.setText( extraServicesText );
        }
    	// Calling is enabled only when the phone number is non-null and non-empty.
    	m_cellMakeCall.setEnabled((shopToDisplay.phone!=null) && (shopToDisplay.phone.compareTo("")!=0));
        m_tvWorkingTime.setText(shopToDisplay.getWorkingTime());
        m_tvWorkingTimeNextWeek.setText(shopToDisplay.getWorkingTimeNextWeek());
        
        // Each shop change resets the zoom to the fixed level, whatever zoom the user had chosen.
        m_ctrlMap.setZoom( MAP_ZOOM_LEVEL );
        
        // GeoPoint takes microdegrees, so degrees are multiplied by 1e6 and truncated to int; for
        // example 52.5 becomes 52500000.
        int nLatitude = new Double( shopToDisplay.shopLocation.getLatitude() * 1e6).intValue();
        int nLongitude = new Double( shopToDisplay.shopLocation.getLongitude() * 1e6).intValue();
        GeoPoint pntShop = new GeoPoint( nLatitude, nLongitude );
        
        GoogleMapsUtils.ShopLocationMarkersList lstShopMarkers =
            	new GoogleMapsUtils.ShopLocationMarkersList( getResources().getDrawable( R.drawable.hv_logo ) );
        OverlayItem newShopMarker = new OverlayItem( pntShop, shopToDisplay.nameForDisplay, shopToDisplay.getDistanceAsString() );
        lstShopMarkers.addOverlay( newShopMarker );

        // Clearing the old overlays first leaves only the current shop's marker after an up or
        // down step.
        List<Overlay> lstMapOverlays = m_vMap.getOverlays();
        lstMapOverlays.clear();
        lstMapOverlays.add( lstShopMarkers );
        m_ctrlMap.animateTo( pntShop );

        
        String strMakeRoute=getString(R.string.information_shop_details_make_route);
        String strDistance=shopToDisplay.getDistanceAsString();
        
        // The distance is appended in parentheses only when one exists, giving "route label
        // (distance)"; otherwise the bare label is shown.
        if(strDistance!=null && strDistance.length()>0)
        	m_cellMakeRoute.setText(String.format("%s (%s)", strMakeRoute, strDistance ));
        else
        	m_cellMakeRoute.setText(String.format("%s", strMakeRoute));

    }
    
    public void onClickDownButton( View view )
    {
        // This bound check matches the disabled down button, so a tap on the last shop changes
        // nothing.
        if (m_nCurrentShopIndex+1<HVShopManager.getShopsCount(m_nShopDetailsMode)){
        	m_nCurrentShopIndex++;
        	refreshActivityWithShop(HVShopManager.getShopAtIndex(m_nCurrentShopIndex, m_nShopDetailsMode));
        }
    }

    public void onClickUpButton( View view )
    {
        // This bound check matches the disabled up button, so the index never goes below 0.
        if (m_nCurrentShopIndex-1>=0){
        	m_nCurrentShopIndex--;
        	refreshActivityWithShop(HVShopManager.getShopAtIndex(m_nCurrentShopIndex, m_nShopDetailsMode));
        }
    }
    
    public void onClickMakeRoute( View view )
    {

        // When a location is already known, the route is handed straight to GoogleMapsUtils.
        Location currentLocation=HVShopManager.m_currentLocation;
        Shop shop=HVShopManager.getShopAtIndex(m_nCurrentShopIndex, m_nShopDetailsMode);
        
        if(currentLocation!=null){
        	GoogleMapsUtils.makeRouteFromLocationToLocation(currentLocation, shop.shopLocation, this);
        }
        else{
        	locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        	// A lookup still pending from an earlier tap is ended before the new one starts.
        	if(timer!=null)
        		timer.cancel();
        	if(locationListener!=null)
        		locationManager.removeUpdates(locationListener);
        	// Empty Criteria with enabledOnly set to true accepts any enabled provider. A null
        	// result means none is enabled, which is reported with a toast.
        	String bestProvider= locationManager.getBestProvider(new Criteria(), true);
        	if(bestProvider!=null){
        		// The progress view stays visible until a fix arrives, the provider is disabled,
        		// or the timer fires.
        		m_llProgressView.setVisibility(View.VISIBLE);
        		locationListener =new LocationListener() {
					
					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
						
					}
					
					@Override
					public void onProviderEnabled(String provider) {
						m_llProgressView.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onProviderDisabled(String provider) {
						// When the provider is turned off during the lookup, the lookup ends the
						// same way as a timeout: the timer and updates stop, the progress view is
						// hidden and the toast is shown.
						if(timer!=null)
							timer.cancel();
						
						((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
						m_llProgressView.setVisibility(View.GONE);
						showNotifLocationServiceNotAvailable();
					}
					
			        // The first fix stops updates and the timer, stores the location, and
			        // recomputes shop distances. It then calls onClickMakeRoute again, which now
			        // finds a stored location and takes the direct route branch.
			        @Override
			        public void onLocationChanged(Location location)
			        {
			        	((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
						if(timer!=null)
							timer.cancel();
						
			        	m_llProgressView.setVisibility(View.GONE);
						
						HVShopManager.setCurrentLocation(location);
						HVShopManager.calculateDistance(location);
			            onClickMakeRoute(m_cellMakeRoute);
			        }
				};
				
				locationManager.requestLocationUpdates(bestProvider, NOTIFICATION_UPDATE_TIME, 500, locationListener);
	            
	            // start a timer in case it takes too long to get a fix
	            timer = new Timer();
	            // TimerTask runs on the Timer's own thread; if no fix arrives within
	            // MAX_TIME_DEFINING_LOCATION, timerTaskCancelLocation stops the lookup.
	            timer.schedule(new TimerTask() {
	                @Override
	                public void run() {
	                	timerTaskCancelLocation();
	                }
	            },  MAX_TIME_DEFINING_LOCATION);
        	}
        	else
        		showNotifLocationServiceNotAvailable();
        }
    }
    
    /**
     * ACTION_DIAL opens the dialer with the shop's number filled in; the user still has to place
     * the call.
     */
    public void onClickCallToWinkle( View view )
    {
    	String strURI="tel:"+HVShopManager.getShopAtIndex(m_nCurrentShopIndex, m_nShopDetailsMode).phone;
    	Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(strURI));
    	startActivity(intent);
    }
     
	public void onClickHomeButton( View aView )
	{
		ApplicationUtils.goToHomeScreen( this, this );
	}

    /**
     * Runs on the timer thread. Updates are removed here, and only the view change and toast are
     * posted to the UI thread through timer_Tick. The next onClickMakeRoute fetches
     * locationManager again after it is set to null here.
     */
    private void timerTaskCancelLocation(){
    	locationManager.removeUpdates(locationListener);
        locationManager = null;
        
        runOnUiThread(timer_Tick);
    }
    
    private Runnable timer_Tick = new Runnable() {
        @Override
        public void run() {
        	m_llProgressView.setVisibility(View.GONE);
        	showNotifLocationServiceNotAvailable();
        }
    };
    
    /**
     * The same toast is used by every lookup failure: no enabled provider, provider disabled, or
     * timeout.
     */
    private void showNotifLocationServiceNotAvailable(){
    	Toast toast = Toast.makeText(this, R.string.location_service_does_not_available, Toast.LENGTH_LONG);
    	toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
    }

}
