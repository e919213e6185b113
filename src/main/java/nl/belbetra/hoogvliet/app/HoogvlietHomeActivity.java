package nl.belbetra.hoogvliet.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEvent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.UUID;

import nl.dornevio.android.util.LogUtil;
import nl.belbetra.data.DiscountArticleDao;
import nl.belbetra.data.MenuDao;
import nl.belbetra.hoogvliet.app.Discounts.HoogvlietDiscountsListActivity;
import nl.belbetra.hoogvliet.app.GroceryList.HoogvlietGroceryList;
import nl.belbetra.hoogvliet.app.Information.HVInformationActivity;
import nl.belbetra.hoogvliet.app.Products.HoogvlietProductsActivity;
import nl.belbetra.hoogvliet.app.Recipes.HoogvlietRecipesBaseActivity;
import nl.belbetra.hoogvliet.utils.ApplicationUtils;
import nl.belbetra.hoogvliet.utils.DisplayManager;
import nl.belbetra.hoogvliet.utils.ImageManager;
import nl.belbetra.hoogvliet.view.HeaderView;
import nl.belbetra.hoogvliet.view.cells.SelectionCellView;
import nl.belbetra.service.BelbeTraManager;
import nl.belbetra.service.BelbeTraUpdateManager;

/**
 * Home screen. On creation it starts a background database update and then reacts to progress and
 * result messages through m_hBoxForAnswers. Sensor events reach the base class only after the
 * update has ended.
 */
public class HoogvlietHomeActivity extends HoogvlietBaseSensorActivity {

	private final String TAG = getClass().getSimpleName();

	private ProgressBar m_pbProgressBar = null;
	private TextView m_tvProgressBarTitle = null;

	private SelectionCellView m_cellDiscounts = null;
	private SelectionCellView m_cellRecipes = null;

	/**
	 * Starts false, so sensor events are ignored while updating. Messages 2, 6 and
	 * INTERNAL_ERROR_OCCURRED set it true, and message 3 sets it false again.
	 */
	private boolean m_bSensorEnabled = false;
	
	private String bannerTheme = null;
	private ImageView banner = null;

	private final static short DURATION_IN_MILISECONDS = 100;
	private final static short ATTEMPT_COUNT = 3;
	/**
	 * Message code sent by the updater thread on any exception. It must differ from the other
	 * codes handled below (0, 1, 2, 3, 6, 660).
	 */
	private final static int INTERNAL_ERROR_OCCURRED = 666;
	
	/**
	 * Set in onCreate and used as the context for the alert in message 6.
	 */
	private static HoogvlietHomeActivity instance;
	
	public static HoogvlietHomeActivity getInstance(){
		return instance;
	}


	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogUtil.log(Log.INFO, TAG, "Home activity started - app version: "
				+ ApplicationUtils.getApplicationVersion(getApplicationContext()));

		// setting screen params to display manager for making frames of screen elements
		DisplayMetrics dpMetrix = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics( dpMetrix);
		DisplayManager.setScreenParams( dpMetrix);

		// Assigned before any message can arrive, because the handler's no-internet case passes it
		// to showErrorAlert.
		instance=this; 
		setContentView(R.layout.home);

		// setting "Home" button invisibility for home button
	    HeaderView headerView = (HeaderView) findViewById( R.id.home_header_view);
	    if( headerView != null) headerView.setHomeButtonVisible(false);

	    // Prevent from cancellation of the home screen background loading in case of
	    // the home screen was cancelled by user. Periodically checking is thread idle and
	    // go with other jobs in that case.
	    ImageManager.clearRequestsQueue();
	    // Waits on the main thread at most ATTEMPT_COUNT x DURATION_IN_MILISECONDS = 3 x 100 = 300
	    // ms, stopping early once the image thread is idle. After that it goes on regardless, and
	    // an interrupted sleep ends the wait at once.
	    boolean bMayContinue = false;
	    for( short i = 0; i < ATTEMPT_COUNT && !bMayContinue; i++) {
		    try {
			    Thread.sleep( DURATION_IN_MILISECONDS);
			    if( !ImageManager.isThreadInProccessing()) {
			    	bMayContinue = true;
			    }
		    }
		    catch(Exception E) {
			    // Nothing to do but leave the procedure
			    break;
		    }
	    }

		// The theme returned below is kept in bannerTheme and compared against the weekly theme in
		// message 660.
		banner = (ImageView) findViewById(R.id.home_banner);

		//		 assign banner and background to the application from local folder
		//		 and receive theme of the banner image
		bannerTheme = ImageManager.loadHomeBannerImage(banner);

		// get view of home screen background and correspond the progress bar view minimum size to background image size
		ImageView banner_bg = (ImageView) findViewById(R.id.home_banner_bg);
		LinearLayout progressView = (LinearLayout) findViewById(R.id.progress_view);
		// Requires the layout to give home_banner_bg a drawable, since getDrawable() is
		// dereferenced directly.
		progressView.setMinimumHeight(banner_bg.getDrawable().getMinimumHeight());
		progressView.setMinimumWidth(banner_bg.getDrawable().getMinimumWidth());

		// Initialize progress bar, its title and buttons
		m_pbProgressBar = (ProgressBar)findViewById(R.id.progress_bar);
		m_tvProgressBarTitle = (TextView)findViewById(R.id.progress_title);
		m_tvProgressBarTitle.setText(getResources().getString(R.string.update));   // Updating... - by default
		m_cellDiscounts = (SelectionCellView)findViewById(R.id.cell_discounts);
		m_cellRecipes = (SelectionCellView)findViewById(R.id.cell_recipes);

		// start update database
		startDataBaseUpdate(false);
	}

	/*
	 * allowance of sensor events processing
	 * @see nl.belbetra.hoogvliet.app.HoogvlietBaseSensorActivity#processSensorEvent(android.hardware.SensorEvent)
	 */
	@Override
	public void processSensorEvent(SensorEvent se) {
		if(m_bSensorEnabled){
			super.processSensorEvent(se);
		}
	}

	/**
	 * Each call starts a separate updater thread. isDatabaseRestored becomes the thread's reset
	 * flag.
	 */
	public void startDataBaseUpdate(boolean isDatabaseRestored){
		// Creating update manager and start updating
		DataBaseUpdater dbUpdater = new DataBaseUpdater( this, isDatabaseRestored);
		// Minimum priority lets the update yield to the UI thread.
		dbUpdater.setPriority( Thread.MIN_PRIORITY);
		dbUpdater.start();
	}

	public void onClickDiscounts(View view) {
		// Cells are disabled while updating (message 3) and enabled by message 2, so clicks in
		// between do nothing.
		if(m_cellDiscounts.getEnabled()){
			Intent goToDiscountsList = new Intent(this, HoogvlietDiscountsListActivity.class);
			startActivity(goToDiscountsList);
		}
	}

	public void onClickRecipes(View view) {
		if(m_cellRecipes.getEnabled()){
			Intent goToRecipesMenu = new Intent(this, HoogvlietRecipesBaseActivity.class);
			startActivity(goToRecipesMenu);
		}
	}

	public void onClickGrocery(View view) {
		Intent intent = new Intent(this, HoogvlietGroceryList.class);
		startActivity(intent);
	}

	public void onClickProducts(View view) {
		Intent intent = new Intent(this, HoogvlietProductsActivity.class);
		startActivity(intent);
	}

	public void onClickInformation(View view) {
		Intent intent = new Intent(this, HVInformationActivity.class);
		startActivity(intent);
	}

	/**
	 * Private class for update database in the parallel thread
	 */
	private class DataBaseUpdater extends Thread {

		/**
		 * When true, a no-connection failure is always reported as message 6, even if the tables
		 * already hold rows.
		 */
		boolean _isReseted = false;


		public DataBaseUpdater(Context context, boolean isReseted) {
			_isReseted = isReseted;
		}

		@Override
		public void run() {
			try {
				Context ctx = getApplicationContext();
				SharedPreferences prefs = getSharedPreferences(BelbeTraApplication.PREFS_FILE, Context.MODE_PRIVATE);
				// This literal key equals DEVICE_ID_PREF, which is the key written below. Because
				// of that, the ID generated on the first run is read back on every later run.
				String id = prefs.getString("DEVICE_ID", null);
				if (id == null) {
					id = UUID.randomUUID().toString();
					SharedPreferences.Editor editor = getSharedPreferences(BelbeTraApplication.PREFS_FILE, Context.MODE_PRIVATE).edit();
					editor.putString(BelbeTraApplication.DEVICE_ID_PREF, id);
					editor.commit();
					LogUtil.log(Log.DEBUG, TAG, "Created new device ID: " + id);
				} else {
					LogUtil.log(Log.DEBUG, TAG, "Retrieved previous device ID: " + id);
				}

				// Registered before the push registration and update check, so progress messages
				// from the update manager reach this screen's handler.
				BelbeTraUpdateManager.setProgressManager(m_hBoxForAnswers);
				// A registration failure is only logged and does not stop the update check.
				try {
					BelbeTraUpdateManager.registerForPush(
							id,
							HoogvlietApplication.IS_PRODUCTION, // isProduction
							"none", //cotizationId
							String.format("Android/%s", android.os.Build.MODEL),
							android.os.Build.VERSION.RELEASE,
							"Hoogvliet", //clientName
							ApplicationUtils.getApplicationClassName(ctx),
							ApplicationUtils.getApplicationVersion(ctx),
							"hoogvliet"); //landId
				} catch (Exception e) {
					LogUtil.log(Log.ERROR, TAG, "Failed to register with QQ server", e);
				}

				boolean result = BelbeTraUpdateManager.checkForUpdates(
						id,
						((BelbeTraApplication)getApplication()).getBelbetraManager(),
						_isReseted);

				// Failures with any other status send no message from here.
				if(!result && BelbeTraUpdateManager.getResultStatus() == BelbeTraUpdateManager.RESULT_STATUS_REQUEST_ERROR) { // check if it was "No Internet connection" result
					BelbeTraManager belbeTraManager = BelbeTraManager.getInstance();
					DiscountArticleDao discArticleDao = belbeTraManager.getDiscountArticleDao();
					int discountCount = discArticleDao.getCount();
					MenuDao menuDao = belbeTraManager.getMenuDao();
					int recipeCount = menuDao.getCount();

					// Either table empty, or a reset: example discountCount 5, recipeCount 0 gives
					// message 6, the first-run alert.
					if(discountCount < 1 || recipeCount < 1 || _isReseted) { // Database is empty
						// A case of the first run for the client's application: parallel thread should notify
						// to the main thread about critical lack of internet.
						Message msg = new Message();
						msg.what = BelbeTraUpdateManager.UPDATE_FAILED;
						m_hBoxForAnswers.sendMessage(msg);
					}
					else if(discountCount > 0 && recipeCount > 0 && !_isReseted) { // Database is not empty but update failed
						Message msg = new Message();
						msg.what = BelbeTraUpdateManager.UPDATE_FINISHED;
						m_hBoxForAnswers.sendMessage(msg);
					}
				}
			}
			catch(Exception E){
				// Any exception, including one from preferences or the DAOs, ends the thread with
				// INTERNAL_ERROR_OCCURRED.
				LogUtil.log(Log.ERROR, TAG, "Exception while updating database", E);
				// An error occurred. Message to main thread
				Message msg = new Message();
				msg.what = INTERNAL_ERROR_OCCURRED;
				m_hBoxForAnswers.sendMessage(msg);
			}
		}
	}

	/**
	 * Handler for messages from parallel threads
	 */
	private Handler m_hBoxForAnswers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created with the activity on the main thread, so these cases run on
			// the UI thread and may touch views. Codes: 0 progress in arg1; 1 max in arg1 and
			// title id in arg2; 2 done; 3 updating; 6 no internet; 660 banner refresh;
			// INTERNAL_ERROR_OCCURRED error.
			switch(msg.what){
			case BelbeTraUpdateManager.SET_CURRENT_PROGRESS: 
				// progress bar update 
				m_pbProgressBar.setProgress(msg.arg1);
				break;

			case BelbeTraUpdateManager.SET_PROGRESS_TITLE: 
				// give info about the process and max size of progress bar
				m_pbProgressBar.setMax(msg.arg1);
				// give info about the process and title of progress bar
				m_tvProgressBarTitle.setText(getProgressTitleString(msg.arg2));
				break;

			case BelbeTraUpdateManager.UPDATE_FINISHED:
				// show cells
				LinearLayout ulpView = (LinearLayout)findViewById(R.id.progress_view);
				if (ulpView != null)
					ulpView.setVisibility(View.GONE);
				
				m_cellDiscounts.setEnabled(true);
				m_cellRecipes.setEnabled(true);

				m_bSensorEnabled=true;
				break;

			case BelbeTraUpdateManager.UPDATE_STARTED: // hide cells for the time of updating
				LinearLayout progrView = (LinearLayout)HoogvlietHomeActivity.this.findViewById(R.id.progress_view);
				if (progrView != null)
					progrView.setVisibility(View.VISIBLE);
				
				m_cellDiscounts.setEnabled(false);
				m_cellRecipes.setEnabled(false);

				m_bSensorEnabled = false;
				break;

			// Unlike case 2, the cells stay in their current enabled state.
			case BelbeTraUpdateManager.UPDATE_FAILED: // ups... server connection is lost
				
				LinearLayout view_progress = (LinearLayout)HoogvlietHomeActivity.this.findViewById(R.id.progress_view);
				view_progress.setVisibility(View.GONE);
				m_bSensorEnabled=true;
				
				ApplicationUtils.showErrorAlert( instance,
						R.string.no_internet_connection, R.string.app_need_internet_for_the_first_time, false);
				break;

			// Hides progress and allows sensor events, but leaves the cells' enabled state
			// unchanged.
			case INTERNAL_ERROR_OCCURRED: // Hide progress bar/cell should become active anyway
				LinearLayout l_view = (LinearLayout)HoogvlietHomeActivity.this.findViewById(R.id.progress_view);
				l_view.setVisibility(View.GONE);
				m_bSensorEnabled = true;
				break;
				
			case BelbeTraUpdateManager.UPDATE_HOME_BANNER: // handle timer signal
				// The theme is fetched off the UI thread, and the banner is reloaded in
				// onPostExecute back on the UI thread.
				AsyncTask<Void, Void, String> at=new AsyncTask<Void, Void, String>() {

		            @Override
		            protected String doInBackground(Void... params) {
		                return BelbeTraManager.getInstance().getCurrentWeekTheme();
		            }
		            
		            @Override
		            protected void onPostExecute(String theme) {
		            	
		            	// Reload when either theme is null, when the themes differ ignoring case
		            	// ("Summer" vs "SUMMER" counts as equal), or when the banner has no
		            	// drawing cache. A null fetched theme never loads anything.
		            	boolean changed=null==bannerTheme || null==theme || !theme.equalsIgnoreCase(bannerTheme) || banner.getDrawingCache()==null;

		            	if(null!=theme && changed){
		            		ImageManager.loadHomeBannerImage(banner, theme);
		            	}
		            }
			    };
			    at.execute();
				break;	
			}
		}

		// Getting progress title string depending on sub procedure
		private String getProgressTitleString( int strId) {
			// Ids outside 0..3 return null, and setText(null) shows an empty title.
			String strTitle = null;
			// Check which string manager's update will be put
			switch( strId) {
			case BelbeTraUpdateManager.TITLE_UPDATE:
				// Initial state
				strTitle = getResources().getString( R.string.update);
				break;
			case BelbeTraUpdateManager.TITLE_ARTICLES:
				// Articles loading
				strTitle = getResources().getString( R.string.update_articles);
				break;
			case BelbeTraUpdateManager.TITLE_RECIPES:
				// Recipes loading
				strTitle = getResources().getString( R.string.update_recipes);
				break;
			case BelbeTraUpdateManager.TITLE_OFFERS:
				// Discounts loading
				strTitle = getResources().getString( R.string.update_offers);
				break;
			}
			return strTitle;
		}
	};
}
