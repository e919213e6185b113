package nl.belbetra.hoogvliet.app.Information;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.android.Facebook;

import nl.belbetra.hoogvliet.app.HoogvlietBaseSensorActivity;
import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.utils.FacebookManager;
import nl.belbetra.hoogvliet.utils.TwitterManager;
import nl.belbetra.hoogvliet.view.cells.SelectionCellView;

/**
 * Account management: Twitter, Facebook, Credits.
 * 
 */
public class HVInformationManagementActivity extends HoogvlietBaseSensorActivity implements FacebookManager.AuthListener
{
    /**
     * fbManager holds the shared session state. The facebook object below is used only to pass
     * authorization results on in onActivityResult.
     */
    private FacebookManager fbManager = FacebookManager.getInstance();
	private SelectionCellView m_cellTwitterManager = null;
	private SelectionCellView m_cellFacebook = null;
    private Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");

	@Override
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_management);
		
		// twitter selection cell
		m_cellTwitterManager = (SelectionCellView)findViewById(R.id.twitter_manager_cell);
		
		// facebook
		m_cellFacebook = (SelectionCellView)findViewById(R.id.facebook_cell);
    }
	
	@Override
	public void onWindowFocusChanged (boolean hasFocus)
	{
		// The Twitter cell has no listener, so it is refreshed whenever the window regains focus.
		// This includes the return from a login screen.
		super.onWindowFocusChanged(hasFocus);
		
		// display the login or logout information
		if (hasFocus)
			updateTwitterCellText();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
        // The listener is registered only while the screen is resumed, paired with the removal in
        // onPause. The text is refreshed here because the session may have changed while no
        // callbacks were received.
        fbManager.addAuthListener(this);
        updateFacebookCellText();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
        fbManager.removeAuthListener(this);
	}
    
    public void onAdvancedOptionsClick(View view)
    {
    	Intent intent = new Intent(this, HVOptionsActivity.class);
    	// Uses the finish request code so that a finish from the options screen passes through
    	// here up to HVInformationActivity.
    	startActivityForResult(intent, HVInformationActivity.REQUEST_CODE_FINISH);
    }
    
    public void onCreditsClick(View view)
    {
    	Intent intent = new Intent(this, HVCreditsActivity.class);
    	startActivity(intent);
    }

    
    //  
    // Twitter
    //
    
    public void onTriggerTwitterModeClick(View view)
    {
    	// decide what to do based on the current mode
    	if (TwitterManager.getUserName() != null)
    		TwitterManager.tryToLogout();
    	else
    		TwitterManager.tryToLogin(this);
    	
    	// update the cell text to reflect the changes
    	updateTwitterCellText();
    }
    
    // updates the twitter section selection cell
    private void updateTwitterCellText()
    {
    	// will be the new text to display
    	String strCellTitle;
    	
    	// decide what text to display based on the current mode
    	// show the username when possible
    	if (TwitterManager.getUserName() != null)
    		strCellTitle = String.format("%s (%s)", getString(R.string.tweet_log_out), TwitterManager.getUserName());
    	else
    		strCellTitle = getString(R.string.tweet_log_in);

    	// store the new text
    	m_cellTwitterManager.setText(strCellTitle);
    }
    
    
    //
    // Facebook
    //
    
    /**
     * Refreshes the text for the Facebook cell;
     * handy when the login/logout state changed and your user profile became available.
     */
    private void updateFacebookCellText()
    {
    	String cellText;
    	
    	if (fbManager.isSessionValid())
    	{
        	String userName = fbManager.getUserFirstName();
        	// The first name stays null until user data has arrived. Until then the logout label
        	// is shown without a name.
        	if (userName == null)
        		cellText = getString(R.string.fb_log_out);
        	else
        		cellText = String.format("%s (%s)", getString(R.string.fb_log_out), userName);
    	}
    	else
    	{
    		cellText = getString(R.string.fb_log_in);
    	}

    	m_cellFacebook.setText(cellText);
    	// Re-enables the cell that onFacebookClick disabled.
    	m_cellFacebook.setEnabled(true);
    }
    
    /**
     * Called when the Facebook cell is clicked;
     * may result in either a login or logout, depending on the current state.
     */
    public void onFacebookClick(View view)
    {
    	// After this the cell stays disabled until a callback or onResume refreshes it.
    	// onAuthSucceed does nothing, so after a login the cell is re-enabled by
    	// onUserDataReceived.
    	if (fbManager.isSessionValid())
    		fbManager.logout();
		else
			fbManager.authorize(this);
    	
    	// generic approach; return to a disabled cell until updated
    	m_cellFacebook.setEnabled(false);
    }

    
    //
    // overrides for inner-activity communication and authorization responses
    //
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// facebook
    	if (requestCode != HVInformationActivity.REQUEST_CODE_FINISH)
	    	facebook.authorizeCallback(requestCode, resultCode, data);
    	// result from information activity that should cause a chain of activity finishes
    	else if (requestCode == HVInformationActivity.REQUEST_CODE_FINISH && resultCode == HVInformationActivity.RESULT_CODE_SHOULD_FINISH)
    	{
    		// Passes the finish request up to HVInformationActivity. Any other request code goes
    		// to the Facebook callback, and request 13 with another result is ignored.
    		setResult(HVInformationActivity.RESULT_CODE_SHOULD_FINISH);
    		finish();
    	}
    }

    
    //
    // Facebook authorization listener methods
    //
    
    /**
     * User has been authorized.
     */
    @Override
	public void onAuthSucceed()
	{
	}
	
    /**
     * Authorization failed.
     */
	@Override
	public void onAuthFail(String error) 
	{
		// update the text on the UI thread
		Runnable r = new Runnable()
		{
			@Override
			public void run() 
			{
				updateFacebookCellText();
			}
		};
		// Callbacks may arrive off the UI thread, and the cell may only be updated on it.
		runOnUiThread(r);
	}
	
	/**
	 * Logout started.
	 */
	@Override
	public void onLogoutBegin() {}

	/**
	 * Logout finished.
	 */
	@Override
	public void onLogoutFinish()
	{
		// update the text on the UI thread
		Runnable r = new Runnable()
		{
			@Override
			public void run() 
			{
				updateFacebookCellText();
			}
		};
		runOnUiThread(r);
	}
	

	/**
	 * User has been retrieved from Facebook.
	 */
	@Override
	public void onUserDataReceived()
	{
		// the user name is available now; update the text on the UI thread
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				updateFacebookCellText();
			}
		};
		runOnUiThread(r);
	}

}
