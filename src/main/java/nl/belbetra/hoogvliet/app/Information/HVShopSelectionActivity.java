/*
 * Loads the shop list on a low-priority background thread and keeps the three choice cells
 * disabled until the main-thread handler finds at least one shop. The all-shops and zip-code cells
 * just open other screens. The nearest-shops path asks the best enabled location provider for
 * updates and starts a 10-second timer. A location fix, a disabled provider or the timer each stop
 * the updates and re-enable the cell; only a fix stores distances and opens the list in nearest
 * mode. The field locationManager is non-null only while such a lookup is pending.
 */
package nl.belbetra.hoogvliet.app.Information;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import nl.dornevio.android.util.FileUtil;
import nl.belbetra.hoogvliet.app.HoogvlietBaseSensorActivity;
import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.utils.HVShopManager;
import nl.belbetra.hoogvliet.utils.ImageManager;
import nl.belbetra.hoogvliet.view.cells.SelectionCellView;

public class HVShopSelectionActivity extends HoogvlietBaseSensorActivity  implements LocationListener {

	/**
	 * Minimum time between location updates passed to requestLocationUpdates.
	 */
	private static final long NOTIFICATION_UPDATE_TIME = 200; //msec
	/**
	 * Limit on a nearest-shops lookup before timerTaskCancelLocation gives up and shows a toast.
	 */
	private static final long MAX_TIME_DEFINING_LOCATION = 10000; //msec

	private LinearLayout m_loadingIndicator = null;
	private TextView m_loadingIndicatorText = null;

	private SelectionCellView m_cellNearestShops = null;
	private SelectionCellView m_cellSearchByZipCode = null;
	private SelectionCellView m_cellAllShops = null;

	private Timer timer = null;

	/**
	 * Set when a lookup starts and cleared by every path that ends it, so onPause removes updates
	 * only while one is pending.
	 */
	private LocationManager locationManager = null;

	/**
	 * Runs HVShopManager.initShops off the UI thread and then messages the handler even on
	 * failure, so the handler's shop-list check alone decides the outcome.
	 */
	private class ShopManager extends Thread {

		@Override
		public void run() {

			try {
				HVShopManager.initShops();
			} catch (Exception e) {
				FileUtil.appendLog(e.getStackTrace());
			}

			m_messageHandler.sendEmptyMessage(0);
		}
	}

	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        setContentView(R.layout.shop_selection);

        ImageView banner = (ImageView)findViewById(R.id.banner);
        ImageManager.loadInformationBannerImage(banner);

        m_loadingIndicator = (LinearLayout)findViewById(R.id.loading_indicator);
        m_loadingIndicatorText = (TextView)findViewById(R.id.notification_text);

        m_cellAllShops = (SelectionCellView)findViewById(R.id.all_shops);
        m_cellNearestShops = (SelectionCellView)findViewById(R.id.nearest_shops);
        m_cellSearchByZipCode = (SelectionCellView)findViewById(R.id.search_by_zip_code);

        // Gives the loading indicator at least the banner drawable's size.
        m_loadingIndicator.setMinimumHeight(banner.getDrawable().getMinimumHeight());
        m_loadingIndicator.setMinimumWidth(banner.getDrawable().getMinimumWidth());

        // Cells stay disabled until m_messageHandler confirms shops were loaded.
        m_cellAllShops.setEnabled(false);
        m_cellNearestShops.setEnabled(false);
        m_cellSearchByZipCode.setEnabled(false);

        initShops();
    }

    public void onNearestShopsClick(View view) {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

	    // With enabledOnly true, getBestProvider returns null when no enabled provider fits, which
	    // leads to the unavailable toast.
	    String provider = locationManager.getBestProvider(new Criteria(), true);

		if (provider != null) {
			locationManager.requestLocationUpdates(provider, NOTIFICATION_UPDATE_TIME, 500.0F, this);

			// Disabling the cell keeps a second tap from registering again and starting another
			// timer while this lookup runs.
			m_cellNearestShops.setEnabled(false);
			m_loadingIndicator.setVisibility(View.VISIBLE);
			m_loadingIndicatorText.setText(getString(R.string.determine_location));


			timer = new Timer();
			// TimerTask runs on the Timer's own thread, which is why timerTaskCancelLocation hands
			// its view changes to runOnUiThread.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					timerTaskCancelLocation();
				}
			}, MAX_TIME_DEFINING_LOCATION);

		} else {
			showNotification(R.string.location_service_does_not_available);  
		}
    }

    public void onSearchByZipCodeClick(View view) {
    	Intent intent = new Intent(HVShopSelectionActivity.this, HVShopZipCodeInputActivity.class);
    	startActivity(intent);
    }

    public void onAllShopsClick(View view) {
    	Intent intent = new Intent(HVShopSelectionActivity.this, HVShopListActivity.class);
    	startActivity(intent);
    }

    private void initShops() {
    	ShopManager manager = new ShopManager();
     	manager.setPriority(Thread.MIN_PRIORITY);
     	manager.start();
    }

    @Override
    protected void onPause() {
        if (locationManager != null) {
        	((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);	
        }
    	super.onPause();
    }

    @Override
    protected void onDestroy() {
    	// Clears the distances set by a nearest-shops lookup and ends its pending time limit.
    	HVShopManager.zeroizeDistances();
    	if (timer != null) {
    		timer.cancel();
    	}
    	super.onDestroy();
    }

	/**
	 * The first fix ends the lookup: cancelling the timer keeps the timeout toast from firing
	 * after navigation.
	 */
	public void onLocationChanged(Location location) {
		if (timer != null) {
			timer.cancel();	
		}

		HVShopManager.setCurrentLocation(location);
		HVShopManager.calculateDistance(location);

		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
	    locationManager = null;

	    m_cellNearestShops.setEnabled(true);
		m_loadingIndicator.setVisibility(View.GONE);

		Intent intent = new Intent(HVShopSelectionActivity.this, HVShopListActivity.class);
		intent.putExtra("mode", HVShopListActivity.MODE_SHOW_NEAREST);
		startActivity(intent);
	}

	/**
	 * Ends the lookup at once, with the same cleanup and toast as a timeout.
	 */
	public void onProviderDisabled(String provider) {
		if (timer != null) {
			timer.cancel();	
		}

		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
	    locationManager = null;

		m_cellNearestShops.setEnabled(true);
		m_loadingIndicator.setVisibility(View.GONE);
		showNotification(R.string.location_service_does_not_available);  
		
	}

	public void onProviderEnabled(String provider) {

	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Runs on the Timer thread: stops updates here, then moves the cell and indicator changes to
	 * the UI thread.
	 */
	private void timerTaskCancelLocation() {
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
	    locationManager = null;
		runOnUiThread(timer_Tick);
	}

	private Runnable timer_Tick = new Runnable() {
		public void run() {
			m_cellNearestShops.setEnabled(true);
			m_loadingIndicator.setVisibility(View.GONE);
			showNotification(R.string.location_service_does_not_available);  
		}
	};

	private void showNotification(int stringId) {
		Context context = getApplicationContext();
		int duration = Toast.LENGTH_LONG;

		Toast toast = Toast.makeText(context, stringId, duration);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
	}

    /**
     * Created during activity construction, so its messages are handled on the main thread, where
     * the views may be changed.
     */
    private Handler m_messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			m_loadingIndicator.setVisibility(View.GONE);

			// A null or empty shop list leaves all three cells disabled and shows a toast instead.
			if ((HVShopManager.getAllShops() != null) && (HVShopManager.getAllShops().size() > 0)) {
		        m_cellAllShops.setEnabled(true);
		        m_cellNearestShops.setEnabled(true);
		        m_cellSearchByZipCode.setEnabled(true);
			} else {
				showNotification(R.string.shops_are_not_available);
			}
		}
	};
}
