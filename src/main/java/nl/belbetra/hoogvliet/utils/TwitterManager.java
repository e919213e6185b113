/*
 * Runs the Twitter flow for sharing a menu or a discount article: sign in with OAuth, let the user
 * edit a tweet, then post it. All state is held in static fields, so each entry point first stores
 * the item and Context and builds a fresh Twitter object. If no token is saved in
 * SharedPreferences, login() opens the authorization page in a browser activity, and
 * setAccessTokenUsingVerifier must be called with the returned verifier to finish. Once a token
 * exists, a pending item opens the tweet editor. postToTwitter then posts in the background and
 * reports through the delegate.
 */
package nl.belbetra.hoogvliet.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import nl.dornevio.android.util.FileUtil;
import nl.belbetra.hoogvliet.app.HoogvlietTweetEditorActivity;
import nl.belbetra.hoogvliet.app.HoogvlietWebBrowser;
import nl.belbetra.hoogvliet.interfaces.TwitterPostingDelegate;
import nl.belbetra.model.DiscountArticle;
import nl.belbetra.model.Menu;
import nl.belbetra.model.TwitterableItem;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterManager
{
	static private final String TWITTER_TAG = "#hoogvliet";
	static private final String GOO_URL = ":http://goo.gl/?????"; 
	static private final String MENU_TWEET_TEMPLATE 	= "%s: %s %s";
	static private final String DISCOUNT_TWEET_TEMPLATE = "%s %s";
	
	
    public static final String TWITTER_CALLBACK_URL 		= "hoogvliet://authorized";
    public static final String TWITTER_VERIFIER_KEY 		= "oauth_verifier";
    public static final String TWITTER_API_CONSUMER_KEY 	= "YOUR_TWITTER_CONSUMER_KEY"; 
    public static final String TWITTER_API_CONSUMER_SECRET	= "YOUR_TWITTER_CONSUMER_SECRET";
    public static final int   TWITTING_OBJECT_ID_UNKNOWN 	= -1;
    
    /**
     * Character budget for the user's text in a menu tweet: 140 minus the length of GOO_URL, the
     * tag and 4 more characters, which leaves room for the short link and tag that
     * MENU_TWEET_TEMPLATE appends.
     */
    private static final int MENU_MAX_USEFUL_LENGTH =  140 - GOO_URL.length() - TWITTER_TAG.length() - 4;
    /**
     * A discount tweet only appends a space and the tag, so with the 10-character "#hoogvliet" the
     * budget is 140 - 10 - 1 = 129.
     */
    private static final int DISCOUNT_MAX_USEFUL_LENGTH = 140 - TWITTER_TAG.length() - 1;
    private static final int MAX_MSG_LENGTH = 140;

    private static final String PREFS_NAME = "TwitterAccountPrefs";
    
    private static final String PREFS_TWITTER_USER_TOKEN 	= "TwitterUserToken";
    private static final String PREFS_TWITTER_USER_SECRET 	= "TwitterUserSecret";
    private static final String PREFS_TWITTER_ACCOUNT_NAME 	= "TwitterAccountName";
    
    public static final int TWITTER_POSTING_CODE_MENU 		= 0;
	public static final int TWITTER_POSTING_CODE_GROCERIES 	= 1;
	public static final int TWITTER_POSTING_CODE_DISCOUNT 	= 2;
	public static final int TWITTER_POSTING_CODE_UNKNOWN 	= -1;
    
    /**
     * The item waiting to be tweeted and the Context used for preferences, resources and starting
     * activities; a null item means login was requested with nothing to post.
     */
    private static TwitterableItem 	m_itemForTwitting 		= null; 
    private static Context		 	m_twittingItemContext 	= null; 
    
    private static Twitter 			m_twitter 				= null;
    private static AccessToken 		m_accessToken 			= null;
    private static RequestToken 	m_requestToken 			= null;
    private static String			m_strUserName			= null;
    /**
     * Starts true and turns false only after a verifier exchange; while true, login() adds
     * force_login so the sign-in page asks for credentials again.
     */
    private static boolean 			m_bIsLoggedOut 			= true; 

    /**
     * Written by the background task and read in onPostExecute; reset to false at the start of
     * every post.
     */
    private static boolean			isPostedSuccessfully 	= false; 
    
    
    /**
     * Clears any pending item, so a successful login only stores the token and opens no editor.
     */
    public static void tryToLogin(Context context)
    {
    	m_itemForTwitting = null;
    	m_twittingItemContext = context;
    	initializeTwitterObject();
    	checkAndApplyAuthenticationIfNeeded();
    }
    
    /**
     * Depends on m_twittingItemContext having been set by an earlier login or post call.
     */
    public static void tryToLogout()
    {
    	m_accessToken 	= null;
    	m_strUserName	= null;
    	m_bIsLoggedOut	= true;
    	
    	// clear saved token
    	 SharedPreferences prefsTwitter 		= m_twittingItemContext.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE );
         SharedPreferences.Editor twitterPrefsEditor = prefsTwitter.edit();
         
         // Removes token, secret and account name together, so the next check finds no token and
         // starts login().
         twitterPrefsEditor.clear();
         twitterPrefsEditor.commit();

    }
    
    public static String getUserName()
    {
    	return m_strUserName;
    }
    
    public static void postMenu(Menu objMenu, Context context)
    {
    	postTwitterableItem(objMenu, context);
    }
    
    public static void postDiscountArticle(DiscountArticle objDiscountArticle, Context context)
    {
    	postTwitterableItem(objDiscountArticle, context);
    }
    
    /**
     * Second step of OAuth: trades the verifier for an access token, which needs the
     * m_requestToken stored by login(). A null verifier does nothing, and a failed exchange is
     * only logged.
     */
    public static void setAccessTokenUsingVerifier(String strVerifier)
    {
    	if( strVerifier != null )
    	{
			try
			{
				m_accessToken = m_twitter.getOAuthAccessToken( m_requestToken, strVerifier );
				m_twitter.setOAuthAccessToken( m_accessToken );

				saveAccessTokenInPreferences( m_accessToken );
				m_bIsLoggedOut = false;

				// get name of authorized user
				m_strUserName = m_accessToken.getScreenName();
				
				// check for tweet posting
				if( m_itemForTwitting != null )
				{
					showTweetForEditing();
				}
			}
			catch (TwitterException e)
			{
				FileUtil.appendLog( e.getStackTrace());
				LogUtils.logError( TwitterManager.class.getName(), e.getMessage() );
			}
    	}
    }
    
    public static void postToTwitter( String strText, TwitterPostingDelegate delegate )
    {
    	isPostedSuccessfully = false;

    	// Empty or null text, or no pending item, fails right away on the calling thread through
    	// the delegate.
    	if( strText != null && strText.compareTo("") != 0 && m_itemForTwitting != null )
    	{
    		new AsyncTask<Object, String, Void>() 
    		{
    			TwitterPostingDelegate m_delegate = null;
    			
    			@Override
    			protected Void doInBackground(Object... params) 
    			{
    				try
    				{
    					String 	strText 		= (String)params[0];
    					m_delegate = (TwitterPostingDelegate)params[1];
    					
    					// Update status
    			        String strTweetText = null;

    			        // A menu tweet holds the user's text, a short link to the full menu text
    			        // and the tag, e.g. "Tasty: <link> #hoogvliet".
    			        if( m_itemForTwitting instanceof Menu )
    			        {
	    			        Menu objMenu 				= (Menu)m_itemForTwitting;
							String fullTweet = objMenu.getLongTextForTwitting();
							fullTweet = replaceImageUrlWithGooGLUrlInText( fullTweet );
							
							if( objMenu.wineCode != null )
							{
								// A wine code that is not numeric throws NumberFormatException,
								// which the generic catch below logs, and the post fails.
								int nWineCode = Integer.valueOf(objMenu.wineCode);
								Resources resources = m_twittingItemContext.getResources();
								fullTweet = fullTweet.replace("${wineDescr}", WineUtils.getDescriptionForWineWithCode(nWineCode, resources) );
							}
		
							String strGooGLUrlForFullText = getShortTextUrlAndModifyItToGooGLForText( fullTweet );
			        	
							// If either shortening step returns null, no tweet is sent and the
							// delegate hears of a failure.
							if( strGooGLUrlForFullText != null )
							{
								strTweetText = String.format(MENU_TWEET_TEMPLATE, strText, strGooGLUrlForFullText, TWITTER_TAG);
							}
    			        }
    			        else
    			        {
    			        	// Any item that is not a Menu is posted as the user's text followed by
    			        	// the tag, with no extra link.
    			        	strTweetText = String.format(DISCOUNT_TWEET_TEMPLATE, strText, TWITTER_TAG);
    			        }
    			        
    			        if( strTweetText != null )
    			        {
    			        	m_twitter.updateStatus( strTweetText );
    			        	isPostedSuccessfully = true;
    			        }
    				}
    				catch (TwitterException e)
    				{
    					FileUtil.appendLog( e.getStackTrace());
    					LogUtils.logError( TwitterManager.class.getName(), e.getMessage() );
    				}
    				catch( Exception ex )
    				{
    					FileUtil.appendLog( ex.getStackTrace());
    					LogUtils.logError( TwitterManager.class.getName(), ex.getMessage() );
    				}

    				// The pending item is cleared whether or not the post worked, so a retry needs
    				// a new postMenu or postDiscountArticle call.
    				m_itemForTwitting = null;
    				
    				return null;
    			}

    			// AsyncTask runs this on the UI thread, so the delegate callbacks may touch views.
    			protected void onPostExecute(Void result) 
    			{
    				if( isPostedSuccessfully )
    				{
    					m_delegate.didTweetPosted();
    				}
    				else
    				{
    					m_delegate.didFailTweetPosted();
    				}
    			}
    			
    		}.execute(strText, delegate);
    	}
    	else
    		delegate.didFailTweetPosted();
    }

    
	

    /**
     * First step of OAuth: gets a request token bound to TWITTER_CALLBACK_URL and opens its
     * authorization URL in HoogvlietWebBrowser; the verifier from the callback is later passed to
     * setAccessTokenUsingVerifier.
     */
    private static void login( )
    {
		String 		strUrl = null;
		
		try
		{		          
	        m_requestToken 	= 	m_twitter.getOAuthRequestToken( TWITTER_CALLBACK_URL );
	        strUrl = m_requestToken.getAuthenticationURL();
	        
	        if( m_bIsLoggedOut )
	        {
	        	strUrl = String.format("%s&force_login=true", strUrl);
	        }
	        
	        Intent intent = new Intent(m_twittingItemContext, HoogvlietWebBrowser.class);
	        intent.setData(Uri.parse(strUrl));
	        m_twittingItemContext.startActivity(intent);
	              
	        LogUtils.logInfo(TwitterManager.class.getName(), "Authorization URL : %s", strUrl);
        }
		// illegal state exception
		catch (IllegalStateException e)
		{
			FileUtil.appendLog( e.getStackTrace());
			// twitter4j throws IllegalStateException here when no consumer key or secret is set,
			// which isEnabled() reports as false.
			if (!m_twitter.getAuthorization().isEnabled()) 
			{
				LogUtils.logError(TwitterManager.class.getName(), "OAuth consumer key/secret is not set." );
	        }
		}
		catch( Exception ex2 )
		{
			FileUtil.appendLog( ex2.getStackTrace());
			LogUtils.logError(TwitterManager.class.getName(), ex2.getMessage() );
  
			// Any other failure, such as no network, is logged and shown to the user as a short
			// toast.
			Toast.makeText(m_twittingItemContext, "Network Host not responding", Toast.LENGTH_SHORT)
            .show();
        }
		}
    
    /**
     * A new Twitter object, holding only the consumer credentials, replaces the previous one on
     * each login or post request.
     */
    private static void initializeTwitterObject()
    {
        m_twitter = new TwitterFactory().getInstance();

        m_twitter.setOAuthConsumer( TWITTER_API_CONSUMER_KEY, TWITTER_API_CONSUMER_SECRET );
        LogUtils.logInfo(TwitterManager.class.getName(), "Twitter object was got");
    }
    
    private static void postTwitterableItem(TwitterableItem objItem, Context context)
    {
    	m_itemForTwitting = objItem;
    	m_twittingItemContext = context;
    	initializeTwitterObject(); 
    	checkAndApplyAuthenticationIfNeeded();
    }
    
    /**
     * A stored token skips the browser and goes straight to the editor when an item is pending;
     * without one, the flow continues only after the verifier callback.
     */
    private static void checkAndApplyAuthenticationIfNeeded()
    {
	    // get access token if user already logged in. or ask for authentication if user is first time authorize
	    m_accessToken = getAccessTokenFromPreferences();
	    
	    if ( m_accessToken == null ) 
		{
	    	LogUtils.logInfo(TwitterManager.class.getName(), "Access token is null. Try to login...");
	    	login();
	    }
	    else
	    {
	    	LogUtils.logInfo(TwitterManager.class.getName(), "User has already logged in.");
	    	m_twitter.setOAuthAccessToken( m_accessToken );

	    	if( m_itemForTwitting != null )
	    	{
	    		showTweetForEditing();
	    	}
	    }
    }
    
	/**
	 * Also sets m_strUserName from the stored name as a side effect; a token is rebuilt only when
	 * both token and secret are stored.
	 */
	private static AccessToken getAccessTokenFromPreferences()
	{
		 AccessToken 	objAccessToken 	= null;
		
		 SharedPreferences prefsTwitter 				= m_twittingItemContext.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE );
	     String 			strAccessToken 			= prefsTwitter.getString(PREFS_TWITTER_USER_TOKEN,  null);
	     String 			strAccessSecret			= prefsTwitter.getString(PREFS_TWITTER_USER_SECRET, null);
	     m_strUserName									= prefsTwitter.getString(PREFS_TWITTER_ACCOUNT_NAME, null);
	     
	     if( strAccessToken != null && strAccessSecret != null )
	    	 objAccessToken = new AccessToken( strAccessToken, strAccessSecret );
	     
		return objAccessToken;
	}
	
	/**
	 * Token, secret and screen name are written in one commit, so getAccessTokenFromPreferences
	 * reads them back as a set.
	 */
	private static void saveAccessTokenInPreferences( AccessToken objAccessToken )
	{
		 if( m_twittingItemContext != null )
		 {
			 SharedPreferences prefsTwitter 		= m_twittingItemContext.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE );
	         SharedPreferences.Editor twitterPrefsEditor = prefsTwitter.edit();
	         
	         twitterPrefsEditor.putString(PREFS_TWITTER_USER_TOKEN, 	objAccessToken.getToken() );
	         twitterPrefsEditor.putString(PREFS_TWITTER_USER_SECRET, 	objAccessToken.getTokenSecret());
	         twitterPrefsEditor.putString(PREFS_TWITTER_ACCOUNT_NAME, 	objAccessToken.getScreenName());
	         
	         twitterPrefsEditor.commit();
		 }
		 else
		 {
			 LogUtils.logInfo( TwitterManager.class.getName(), "Can't save access token. Context is null.");
		 }
	}
    
    /**
     * Opens the editor with the item's short text and its character limit in the extras
     * "MessageForTweeting" and "MessageMaxLength". Only discount text has its image link shortened
     * here and gets the larger limit; menu text is passed as is with MENU_MAX_USEFUL_LENGTH.
     */
    private static void showTweetForEditing()
    {
		if( ( m_twittingItemContext != null ) && ( m_itemForTwitting != null ) )
		{
			int nMaxLength = MENU_MAX_USEFUL_LENGTH;
			String strTextForTweeting = m_itemForTwitting.getShortTextForTwitting();
			
			if( m_itemForTwitting instanceof DiscountArticle ) 
			{
				strTextForTweeting = replaceImageUrlWithGooGLUrlInText( strTextForTweeting );
				nMaxLength = DISCOUNT_MAX_USEFUL_LENGTH;
			}

			Intent showTweetEditor = new Intent(m_twittingItemContext, HoogvlietTweetEditorActivity.class);
		
			showTweetEditor.putExtra("MessageForTweeting", 	strTextForTweeting);
			showTweetEditor.putExtra("MessageMaxLength", 	nMaxLength);
	
			m_twittingItemContext.startActivity(showTweetEditor);
		}
		else
		{
			LogUtils.logInfo(TwitterManager.class.getName(), "Can't save access token. Context is null.");
		}    	
    }

	/**
	 * Looks up the item's image URL by id, shortens it with GooGLManager, and replaces both the
	 * literal URL and any "${imageURL}" placeholder with the short form. The text is returned
	 * unchanged when there is no image URL or shortening fails.
	 */
	private static String replaceImageUrlWithGooGLUrlInText(String fullTweet) {
		String strImageUrl = null;
		LogUtils.logInfo( TwitterManager.class.getName(), "Try to get image url...");
		
		if( m_itemForTwitting instanceof Menu)
		{
			Menu objMenu 	= (Menu)m_itemForTwitting;
			strImageUrl 	= BackgroundImageDownloader.getImageUrlForMenuWithId(objMenu.id);
		}
		else if( m_itemForTwitting instanceof DiscountArticle )
		{
			DiscountArticle objDiscountArticle 	= (DiscountArticle)m_itemForTwitting;
			strImageUrl 						= BackgroundImageDownloader.getImageUrlForDiscountArticleWithId( objDiscountArticle.id ); 
		}
		
		if( strImageUrl != null )
		{
			LogUtils.logInfo( TwitterManager.class.getName(), "Image url = \"%s\"", strImageUrl );
			
			String strGooGLUrl = GooGLManager.getShortedUrlForLongUrl( strImageUrl );
			if( strGooGLUrl != null )
			{
				fullTweet = fullTweet.replace(strImageUrl, strGooGLUrl).
										  replace("${imageURL}", 	strGooGLUrl);
			}
		}
		
		return fullTweet;
	}

	
	/**
	 * Chains two services: the full text is stored to get a URL, and that URL is then shortened. A
	 * null from either step gives null.
	 */
	private static String getShortTextUrlAndModifyItToGooGLForText(
			String strFullText) 
	{
		String strGooGLUrl = null;
		String strShortTextUrl = ShortTextManager.getShortTextUrlForText(strFullText);
		if( strShortTextUrl != null )
		{
			strGooGLUrl = GooGLManager.getShortedUrlForLongUrl( strShortTextUrl );
		}
		
		return strGooGLUrl;
	}
	
    
	
}
