/*
 * Keeps a local SQLite catalog of articles, menus, offers, units and categories in step with a
 * remote server, and also handles push registration, the cooking-tip download and the upload of
 * usage statistics. checkForUpdates posts the versions stored on the device as XML. getUpdates
 * then asks for the groups named in that reply. applyUpdates writes the result inside a
 * transaction begun, committed or rolled back only through the article DAO. All state is static:
 * isUpdating, shouldStopUpdate, resultStatus and the progress counters are shared by every call.
 * Progress goes out as Messages to an optional Handler set by setProgressManager. articleArray
 * holds the sorted article index that findArticle searches to give discount articles and menu
 * ingredients their article ids.
 */
package nl.belbetra.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nl.dornevio.android.data.dao.DataAccessObject;
import nl.dornevio.android.util.FileUtil;
import nl.dornevio.android.util.HttpUtils;
import nl.dornevio.android.util.LogUtil;
import nl.dornevio.android.util.XmlBuilder;
import nl.belbetra.data.AddedArticleDao;
import nl.belbetra.data.ArticleCategoryDao;
import nl.belbetra.data.ArticleDao;
import nl.belbetra.data.ArticleGroupDao;
import nl.belbetra.data.CategoryDao;
import nl.belbetra.data.DiscountArticleDao;
import nl.belbetra.data.DiscountArticleGroupDao;
import nl.belbetra.data.MenuDao;
import nl.belbetra.data.MenuGroupDao;
import nl.belbetra.data.MenuIngredientDao;
import nl.belbetra.data.UnitDao;
import nl.belbetra.data.UsedArticleDao;
import nl.belbetra.model.AddedArticle;
import nl.belbetra.model.Article;
import nl.belbetra.model.ArticleCategory;
import nl.belbetra.model.ArticleGroup;
import nl.belbetra.model.Category;
import nl.belbetra.model.DiscountArticle;
import nl.belbetra.model.DiscountArticleGroup;
import nl.belbetra.model.Menu;
import nl.belbetra.model.MenuGroup;
import nl.belbetra.model.MenuIngredient;
import nl.belbetra.model.Unit;
import nl.belbetra.model.UsedArticle;
import nl.belbetra.xml.ResponseCheckForUpdatesHandler;
import nl.belbetra.xml.ResponseGetUpdatesHandler;
import nl.belbetra.xml.ResponseRequestForPushHandler;
import nl.belbetra.xml.StatisticsResponseHandler;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the fields below are process-wide state shared by every caller of the
 * update flow.
 */
public class BelbeTraUpdateManager {
	
	private static final String TAG = "QQUpdateManager";
	/**
	 * The single %s is filled by getServerURL with BELBETRA_SERVER_VERSION; the result ends in a
	 * slash, and each METHOD_ template appends its method name directly after it.
	 */
	private static final String BELBETRA_SERVER_URL = "https://api.server.example/%s/";
	private static final String BELBETRA_SERVER_VERSION = "v1";
	private static final String METHOD_GET_UPDATES = "%sgetUpdates.do";
	private static final String METHOD_CHECK_FOR_UPDATES = "%scheckForUpdates.do";
	/**
	 * Nine %s slots and one %d: the base URL first, then the query values that registerForPush
	 * URL-encodes; production is the only numeric value and goes in unencoded.
	 */
	private static final String METHOD_REQUEST_FOR_PUSH = "%sregisterForPush.do?device=%s&production=%d&token=%s&type=%s&os=%s&app=%s&appid=%s&version=%s&formula=%s";
	private static final String METHOD_GET_SUGGESTIONS = "%sgetSuggestions.do";
	private static final String METHOD_UPLOAD_STATS = "%suploadStats.do";
	private static final String METHOD_PARAMETER_TYPE = "type";
	private static final String RESPONSE_PARAM_SUGGESTIONS = "suggestions";
	private static final String RESPONSE_PARAM_SUCCESS = "success";
	private static final String RESPONSE_PARAM_TYPE = "type";
	private static final String SUGGESTIONS_COOKING_TIPS = "Hoogvliet Cooking Tip";
	public static final String COOKING_TIPS_FILE_NAME = "cookingTips";
	/**
	 * Sent as the maximum with the first SET_PROGRESS_TITLE of checkForUpdates; the cooking-tip
	 * download uses this value minus 3 as its own maximum.
	 */
	public static final int maxGeneralProgress = 8;
	
	//Messages
	public static final int UPDATE_STARTED = 3;
	/**
	 * These codes go into Message.what; SET_PROGRESS_TITLE carries a maximum in arg1 and a TITLE_
	 * value in arg2, and SET_CURRENT_PROGRESS carries the current step in arg1.
	 */
	public static final int UPDATE_FINISHED = 2;
	public static final int UPDATE_COOKTIPS_STARTED = 4;
	public static final int UPDATE_COOKTIPS_FINISHED = 5;
	public static final int UPDATE_FAILED = 6;
	public static final int SET_PROGRESS_TITLE = 1;
	public static final int SET_CURRENT_PROGRESS = 0;
	public static final int UPDATE_HOME_BANNER = 660;
	
	/**
	 * registerForPush, checkForUpdates and uploadStatistics reset resultStatus to OK when they
	 * start, and a failed request or parse overwrites it, so it reflects the most recent failure.
	 */
	public static final int RESULT_STATUS_OK = 0;
	public static final int RESULT_STATUS_PARSE_ERROR = 1;
	public static final int RESULT_STATUS_REQUEST_ERROR = 2;
	
	/**
	 * Set by checkForUpdates and cleared before it returns; applyUpdates and tryToLoadSuggestions
	 * clear it as well.
	 */
	public static boolean isUpdating = false;
	
	/**
	 * Values sent in arg2 of SET_PROGRESS_TITLE to choose the heading; the categories-and-units
	 * section sends 0, the same value as TITLE_UPDATE.
	 */
	public static final int TITLE_UPDATE = 0;
	public static final int TITLE_ARTICLES= 1;
	public static final int TITLE_RECIPES = 2;
	public static final int TITLE_OFFERS = 3;
	public static final int TITLE_COOKING_TIPS= 4;
	
	/**
	 * Cancel flag polled between the steps of checkForUpdates and before each object in the delete
	 * and update loops, where it raises SQLException so the transaction is rolled back.
	 * checkForUpdates clears it at start, the finally block of applyUpdates sets it true, and
	 * tryToLoadSuggestions clears it.
	 */
	public static boolean shouldStopUpdate = false;
	/**
	 * generalProgress is only ever incremented in this class, across checkpoints and deletions;
	 * currentProgress counts the objects of one section and is zeroed before each section of
	 * applyUpdates.
	 */
	public static int generalProgress = 0;
	public static int currentProgress = 0;
	/**
	 * Receiver for all progress Messages; while it is null, sendMessage drops them.
	 */
	private static Handler m_hProgressManager = null;
	/**
	 * Incremented by performActionsForObjectBeforeUpdate for every article group, discount article
	 * group or menu group written, and never decremented; statistics are uploaded after a commit
	 * only while it is still 0.
	 */
	public static int updatedItems = 0;
	
	private static int resultStatus = RESULT_STATUS_OK;
	
	
	/**
	 * Sorted lookup list built by applyUpdates from the stored articles plus the received ones;
	 * findArticle searches it to turn article codes into ids.
	 */
	static ArrayList<Article> articleArray = null;

	/**
	 * Inserts the version into the base template; a template given through the system property
	 * needs the same single %s.
	 */
	public static String getServerURL() {
		// the system property hoogvliet.server may replace the base, e.g. http://127.0.0.1:8080/%s/
		return String.format(System.getProperty("hoogvliet.server", BELBETRA_SERVER_URL), BELBETRA_SERVER_VERSION);
	}
	
	public static int getResultStatus(){
		return resultStatus;
	}
	
	/**
	 * Registers the device for push with a GET whose query carries every argument. It returns
	 * false with status OK when encoding fails, and false with REQUEST_ERROR when no stream comes
	 * back; otherwise it returns the response handler's parse result.
	 */
	public static Boolean registerForPush(String deviceID,
			Integer production,
			String token,
			String type,
			String os,
			String app,
			String appid,
			String version,
			String formula) {
		
		String url;
		resultStatus = RESULT_STATUS_OK;
		
		try {
			// UTF-8 is a charset every Java platform must support, so the catch below is not
			// expected to run; a null production Integer is formatted by %d as the text null.
			url = String.format(METHOD_REQUEST_FOR_PUSH,
					getServerURL(),
					URLEncoder.encode(deviceID,"UTF-8"),
					production,
					URLEncoder.encode(token,"UTF-8"),
					URLEncoder.encode(type,"UTF-8"),
					URLEncoder.encode(os,"UTF-8"),
					URLEncoder.encode(app,"UTF-8"),
					URLEncoder.encode(appid,"UTF-8"),
					URLEncoder.encode(version,"UTF-8"),
					URLEncoder.encode(formula,"UTF-8"));		
		} 
		catch (UnsupportedEncodingException e) {
			LogUtil.log(Log.ERROR, TAG, "Unsupported encoding in registerForPush()", e);
			return false;
		}
		
		InputStream stream = HttpUtils.getRequestInputStream(url);
		Boolean bResult;
		if (stream == null) {
			resultStatus = RESULT_STATUS_REQUEST_ERROR;
			bResult = false;
		} else {		
			ResponseRequestForPushHandler handler = new ResponseRequestForPushHandler();
			bResult = handler.parseInputStream(stream);
			// A false parse result is the only failure signal from the handler and is recorded as
			// PARSE_ERROR.
			if (!bResult) {
				resultStatus = RESULT_STATUS_PARSE_ERROR;
			}
		}
		
		return bResult;
	}
	
	/**
	 * Builds a currentVersions document with the stored version of every article group, menu group
	 * and discount article group, and posts it. On a reply that can be parsed, it fetches the
	 * updates and applies them. It returns true only when applyUpdates succeeds. A cancelled run,
	 * a failed request or a parse error returns false, and the last two also set resultStatus.
	 * isReseted only forces the visible start of the update.
	 */
	public static Boolean checkForUpdates(String deviceID, BelbeTraManager manager, final boolean isReseted) {
		final String CONSUMER_ID_NODE = "consumerID";
		final String CLIENT_ID_NODE = "clientID";
		final String CLIENT_ID_VALUE = "hoogvliet";
		final String CURRENT_VERSIONS_NODE = "currentVersions";
		final String WADBS_NODE = "wadbs";
		final String WADB_NODE = "wadb";
		final String MIDBS_NODE = "midbs";
		final String MIDB_NODE = "midb";
		final String AIDBS_NODE = "aidbs";
		final String AIDB_NODE = "aidb";
		
		// Marks the run active and clears any earlier cancel, including the true that the previous
		// applyUpdates left in its finally block.
		isUpdating = true;		
		shouldStopUpdate = false;
		resultStatus = RESULT_STATUS_OK;
		
		LogUtil.log(Log.INFO, TAG, "Checking for updates...");
		
		sendMessage(SET_PROGRESS_TITLE,BelbeTraUpdateManager.maxGeneralProgress,TITLE_UPDATE);
	
		//consumer ID & client ID
		XmlBuilder requestBuilder = new XmlBuilder();
		requestBuilder.openTag(CURRENT_VERSIONS_NODE);
		requestBuilder.addAttribute(CLIENT_ID_NODE, CLIENT_ID_VALUE);

		// Stays null when the file is absent or cannot be read; the consumerID attribute is then
		// left out, and the progress UI is shown below.
		String consumerID = null;
		try {
			consumerID = FileUtil.readFile(CONSUMER_ID_NODE);
			if (consumerID != null) {
				LogUtil.log(Log.INFO, TAG, "Read consumer ID: " + consumerID);
				requestBuilder.addAttribute(CONSUMER_ID_NODE, consumerID);
			}
		} catch (IOException e) {
			LogUtil.log(Log.ERROR, TAG, "Could not read consumer ID", e);
		}
		
		// if the offers and menus are not downloaded we show the articles and recipes texts and progress bar
		DiscountArticleDao discArticleDao = manager.getDiscountArticleDao();
		int count = discArticleDao.getCount();
		MenuDao menuDao = manager.getMenuDao();
		int recipeCount = menuDao.getCount();
		// The progress UI starts here only when the device has no consumer ID, no offers or no
		// recipes yet, or when the caller forces it. For example, a first run with empty tables
		// sends UPDATE_STARTED now, while a routine run stays silent until applyUpdates finds
		// changes.
		if ((consumerID == null) || (count < 1) || (recipeCount < 1) || isReseted){
			sendMessage(UPDATE_STARTED, 0, 0);
			sendMessage(SET_CURRENT_PROGRESS,generalProgress,0);
		}

		
		//articles version
		requestBuilder.openTag(WADBS_NODE);		
		List<ArticleGroup> articleGroups = manager.getArticleGroupDao().modelQuery(null,null,null);
		// Each group returned becomes a wadb child carrying its id and version, which tells the
		// server what the device holds.
		for (ArticleGroup ag : articleGroups) {
			requestBuilder.addTag(WADB_NODE, null,
					"id", ag.id,
					"version", ag.version);
		}		
		requestBuilder.closeTag();
		// Progress advances once after each version list and once after the document is closed,
		// four steps before the request is sent.
		sendMessage(SET_CURRENT_PROGRESS, ++generalProgress, 0);
		
		//menu versions
		requestBuilder.openTag(MIDBS_NODE);		
		List<MenuGroup> menuGroups = manager.getMenuGroupDao().modelQuery(null,null,null);
		for (MenuGroup mg : menuGroups) {
			requestBuilder.addTag(MIDB_NODE, null,
					"id", mg.id,
					"version", mg.version);
		}
		requestBuilder.closeTag();
		
		sendMessage(SET_CURRENT_PROGRESS,++generalProgress,0);
		
		//discount articles versions
		requestBuilder.openTag(AIDBS_NODE);
		List<DiscountArticleGroup> aidbs = manager.getDiscountArticleGroupDao().modelQuery(null,null,null);
		for (DiscountArticleGroup aidb : aidbs) {	
			requestBuilder.addTag(AIDB_NODE, null,
					"id", aidb.id,
					"version", aidb.version);
		}		
		
		requestBuilder.closeTag();
		sendMessage(SET_CURRENT_PROGRESS,++generalProgress,0);

		// Closes the currentVersions element opened at the start, so the three lists are nested
		// inside it.
		requestBuilder.closeTag();
		sendMessage(SET_CURRENT_PROGRESS,++generalProgress,0);
		
		
		//checking for updates
		Boolean bUpdateSuccesful = false;
		final String url = String.format(METHOD_CHECK_FOR_UPDATES, getServerURL());
		ResponseCheckForUpdatesHandler responseCheckForUpdatesHandler = null;
		ResponseGetUpdatesHandler getUpdatesHandler = null;
		
		//Stop the operation and reset the parameters if canceled
		if(shouldStopUpdate){
			isUpdating = false;
		}
		else{
				InputStream stream = HttpUtils.postRequestInputStream(url, requestBuilder);				
				// A null stream means no response body could be read; resultStatus records it and
				// the method returns false.
				if (stream == null) {
					resultStatus = RESULT_STATUS_REQUEST_ERROR;
				} else {
									
					sendMessage(SET_CURRENT_PROGRESS,++generalProgress,0);
				
					//Stop the operation and reset the parameters if canceled
					if(shouldStopUpdate){
						isUpdating = false;
					}
					else{	
							responseCheckForUpdatesHandler = new ResponseCheckForUpdatesHandler();	
							sendMessage(SET_CURRENT_PROGRESS,++generalProgress,0);						
						
								//if the response could be parsed, request the updates
								if (responseCheckForUpdatesHandler.parseInputStream(stream) != null) {
									getUpdatesHandler = getUpdates(deviceID, manager, responseCheckForUpdatesHandler);
								if (getUpdatesHandler != null) {
									sendMessage(SET_CURRENT_PROGRESS,++generalProgress,0);
									//Stop the operation and reset the parameters if canceled
									if(shouldStopUpdate){
										isUpdating = false;
									}
									else{
										bUpdateSuccesful = applyUpdates(manager, responseCheckForUpdatesHandler, getUpdatesHandler);
									}
								}
							} else {			
								resultStatus = RESULT_STATUS_PARSE_ERROR;
							}
					}
				}
		}	
		isUpdating = false;
		return bUpdateSuccesful;
	}

	/**
	 * Posts a requestedVersions document to ask for the changed content. It returns the parsed
	 * handler, or null with resultStatus set to REQUEST_ERROR or PARSE_ERROR. It does not reset
	 * resultStatus itself, so on success the value set earlier by checkForUpdates stays in place.
	 */
	public static ResponseGetUpdatesHandler getUpdates(String deviceID, BelbeTraManager manager, ResponseCheckForUpdatesHandler checkForUpdatesHandler) {
		final String CLIENT_ID_NODE = "clientID";
		final String CLIENT_ID_VALUE = "hoogvliet";
		final String CONSUMER_ID_NODE = "consumerID";
		final String REQUESTED_VERSIONS_NODE = "requestedVersions";
		
		//consumer ID & client ID
		XmlBuilder requestBuilder = new XmlBuilder();
		requestBuilder.openTag(REQUESTED_VERSIONS_NODE);
		requestBuilder.addAttribute(CLIENT_ID_NODE, CLIENT_ID_VALUE);
		String consumerID = null;
		try {
			consumerID = FileUtil.readFile(CONSUMER_ID_NODE);
			if (consumerID != null) {
				requestBuilder.addAttribute(CONSUMER_ID_NODE, consumerID);
			}
		} catch (IOException e) {
			LogUtil.log(Log.ERROR, TAG, "Could not read consumer ID", e);
		}		
		
		// The nodes naming the wanted groups come from the check response handler, not from the
		// database, so only what the first reply listed is requested.
		checkForUpdatesHandler.addGetUpdatesNodes(requestBuilder);
		
		requestBuilder.closeTag();
		
		final String url = String.format(METHOD_GET_UPDATES, getServerURL());
		InputStream stream = HttpUtils.postRequestInputStream(url, requestBuilder);
		ResponseGetUpdatesHandler getUpdatesHandler;
		if (stream == null) {
			resultStatus = RESULT_STATUS_REQUEST_ERROR;
			getUpdatesHandler = null;
		} else {
			getUpdatesHandler = new ResponseGetUpdatesHandler();
			Boolean bHandlerSuccess = getUpdatesHandler.parseInputStream(stream);
			if (!bHandlerSuccess) {
				resultStatus = RESULT_STATUS_PARSE_ERROR;
				getUpdatesHandler = null;
			}
		}
		return getUpdatesHandler;
	}
	
	/**
	 * Kinds accepted by tryToLoadSuggestions; only COOKING_TIPS has a branch, and any other value
	 * just runs the closing messages.
	 */
	public enum SuggestionsType{
		COOKING_TIPS
	}
	
	/**
	 * Downloads cooking tips with a plain GET. When the JSON reply has success true and the
	 * expected type, it rewrites the private cookingTips file with the suggestions string. A
	 * non-200 status skips parsing. Exceptions are caught and logged, and the closing messages and
	 * flag resets at the end run in every case.
	 */
	public static void tryToLoadSuggestions(SuggestionsType type, Context context){
		
		switch (type) {
			case COOKING_TIPS:
				try{
					sendMessage(SET_PROGRESS_TITLE,(BelbeTraUpdateManager.maxGeneralProgress - 3),BelbeTraUpdateManager.TITLE_COOKING_TIPS);
					sendMessage(UPDATE_COOKTIPS_STARTED, 0, 0);
					String strCallUrl =  String.format(METHOD_GET_SUGGESTIONS, getServerURL());
					// The tip type is inserted without URL encoding, so its spaces must be escaped
					// before HttpGet parses the URL, which would reject them.
					strCallUrl = String.format("%s?%s=%s", strCallUrl, METHOD_PARAMETER_TYPE, SUGGESTIONS_COOKING_TIPS); 				
					
					strCallUrl = strCallUrl.replace(" ", "%20");
				
					// Local step counter, reported as 1 to 4 against the maximum of
					// maxGeneralProgress minus 3 sent above. With maxGeneralProgress 8 that scale
					// is 5, and the end of the method sends 5 to fill it.
					int currentStatus = 1;
					sendMessage(SET_CURRENT_PROGRESS,currentStatus,0);
					
					HttpGet httpMethod = new HttpGet(strCallUrl);
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpMethod);
					
					currentStatus++;
					sendMessage(SET_CURRENT_PROGRESS,currentStatus,0);
					
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {	
						 	    		
						// Reads the body with the platform default charset, line by line, and
						// joins the lines without their breaks, which JSON parsing does not need.
						BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
						StringBuffer out = new StringBuffer();
				          	   String strContentLine;
				          	 
				          	   while ((strContentLine = reader.readLine()) != null) {	
				          	    out.append(strContentLine);
				          	   }
				          	 
				          	   reader.close();
				           
				          	   currentStatus++;
							   sendMessage(SET_CURRENT_PROGRESS,currentStatus,0);
				          	   		          	   		          	 
				          	 JSONObject objServerAnswer = new JSONObject(out.toString());				          	 
				          	 // getBoolean and getString throw JSONException when a key is missing
				          	 // or has another type; the outer catch logs that as a failed
				          	 // retrieval.
				          	 boolean bIsSuccess = objServerAnswer.getBoolean(RESPONSE_PARAM_SUCCESS);
				          	 
				          	 if(bIsSuccess) {
				          		if(objServerAnswer.getString(RESPONSE_PARAM_TYPE).compareTo(SUGGESTIONS_COOKING_TIPS) == 0){
				          			// MODE_PRIVATE truncates an existing file, so the new tips
				          			// replace the old ones entirely; getBytes also uses the
				          			// platform default charset.
				          			FileOutputStream fileCookingTips = context.openFileOutput(COOKING_TIPS_FILE_NAME, Context.MODE_PRIVATE);
				          			String strCookingTips = objServerAnswer.getString(RESPONSE_PARAM_SUGGESTIONS);
				          			fileCookingTips.write(strCookingTips.getBytes());
				          			fileCookingTips.close();
				          		}     		
				          	 }				          	
				          	 
				          currentStatus++;
						  sendMessage(SET_CURRENT_PROGRESS,currentStatus,0);												          	 				          	
					}
						                                               
					
				} catch (Exception ex) {
					LogUtil.log(Log.ERROR, TAG, "Could not retrieve cooking tips", ex);
				}
				
			break;
			default:
		}
		
		// Runs after success, exceptions and non-200 replies alike, filling the bar to its maximum
		// and signalling the end, so the UI always gets a finish message.
		sendMessage(SET_CURRENT_PROGRESS, BelbeTraUpdateManager.maxGeneralProgress - 3, 0);
		sendMessage(UPDATE_COOKTIPS_FINISHED, 0, 0);
		shouldStopUpdate = false;
		isUpdating = false;
	}

	/**
	 * Writes the fetched content inside one transaction. Obsolete groups are deleted first, then
	 * the old rows of groups being updated are removed. After that it writes offers, categories
	 * and units, articles and menus, in that order. It returns true after a commit. It returns
	 * false when nothing changed, or when a step threw and the transaction was rolled back.
	 */
	private static Boolean applyUpdates(BelbeTraManager manager,
			ResponseCheckForUpdatesHandler checkForUpdatesHandler,
			ResponseGetUpdatesHandler getUpdatesHandler)  {
		
		//Helper variables
		Boolean bSuccess = false;
		Boolean bShouldDelete = false;
		Boolean bShouldAdd = false;
		Boolean bShouldUpdate = false;
		
		LogUtil.log(Log.INFO, TAG, "Applying received updates...");
		LogUtil.log(Log.INFO, TAG, " - articles               : " + getUpdatesHandler.getArticles().size());
		LogUtil.log(Log.INFO, TAG, " - discount article groups: " + getUpdatesHandler.getDiscountArticleGroups().size());
		LogUtil.log(Log.INFO, TAG, " - discount articles      : " + getUpdatesHandler.getDiscountArticles().size()); 
		LogUtil.log(Log.INFO, TAG, " - menus                  : " + getUpdatesHandler.getMenus().size());
		
		sendMessage(SET_CURRENT_PROGRESS, ++generalProgress, 0);	
		// retrieve all Articles and map in arraylist
  	    Cursor cursor = BelbeTraManager.getInstance().getArticleDao().findByPropertiesForCursor(null);
  	    articleArray = mapArticles(cursor); 	
  	    // Merging the received articles into the lookup list lets offers and ingredients match
  	    // articles from the same batch, even though articles are written after offers.
  	    articleArray.addAll(getUpdatesHandler.getArticles());
  	  	Log.i("info", "-- Start sorting");
  	    // Sort key is articleKey, compared case-insensitively.
  	    Comparator<Article> comp = new Comparator<Article>() {
  			// Must use the same key and case-insensitive order as findArticle, or its binary
  			// search will miss entries.
  			public int compare(Article a, Article b) {
  				return articleKey(a.code, a.subcode).compareToIgnoreCase(articleKey(b.code, b.subcode));
  			}
  	    };
  	    Collections.sort(articleArray, comp);
  	    
  	    Log.i("info", "-- Stop sorting");
		
		//Retrieve new and updated objects
		ArrayList<Article> lstArticlesToAdd = getUpdatesHandler.getArticles();
		ArrayList<Menu> lstMenusToAdd = getUpdatesHandler.getMenus();
		ArrayList<MenuIngredient> lstMenuIngredientsToAdd = getUpdatesHandler.getMenuIngredients();
		ArrayList<DiscountArticleGroup> lstDiscountArticleGroupsToAdd =  getUpdatesHandler.getDiscountArticleGroups();
		ArrayList<DiscountArticle> lstDiscountArticlesToAdd = getUpdatesHandler.getDiscountArticles();
		
		// Groups listed for update have their old rows cleared below and are then rewritten; their
		// new articles, offers or ingredients come from getUpdatesHandler.
		ArrayList<ArticleGroup> lstArticlesGroupsToUpdate = checkForUpdatesHandler.getUpdateArticleGroups();
		ArrayList<DiscountArticleGroup> lstDiscountArticleGroupsToUpdate = checkForUpdatesHandler.getUpdateDiscountArticleGroups();	
		ArrayList<MenuGroup> lstMenuGroupsToUpdate = checkForUpdatesHandler.getUpdateMenuGroups();
		ArrayList<Unit> lstUnitsToUpdate = checkForUpdatesHandler.getUpdateUnits();
		ArrayList<Category> lstCategoriesToUpdate = checkForUpdatesHandler.getUpdateCategories();
		
		ArrayList<ArticleGroup> lstArticleGroupsToDelete = checkForUpdatesHandler.getDeletionsArticleGroups();
		ArrayList<DiscountArticleGroup> lstDiscountArticleGroupsToDelete = checkForUpdatesHandler.getDeletionsDiscountArticleGroups();
		ArrayList<Category> lstCategoriesToDelete = checkForUpdatesHandler.getDeletionsCategories();
		ArrayList<MenuGroup> lstMenuGroupsToDelete = checkForUpdatesHandler.getDeletionsMenuGroups();
		ArrayList<Unit> lstUnitsToDelete = checkForUpdatesHandler.getDeletionsUnits();
		
		//check if we are supposed to delete obsolete objects
		bShouldDelete = (lstArticleGroupsToDelete.size() > 0) 
						|| (lstDiscountArticleGroupsToDelete.size() > 0) 
						|| (lstCategoriesToDelete.size() > 0) 
						|| (lstMenuGroupsToDelete.size() > 0) 
						|| (lstUnitsToDelete.size() > 0);

		
		//check if we are supposed to add new objects
		bShouldAdd = (lstArticlesToAdd.size() > 0)
					|| (lstMenusToAdd.size() > 0)
					|| (lstMenuIngredientsToAdd.size() > 0)
					|| (lstDiscountArticleGroupsToAdd.size() > 0)
					|| (lstDiscountArticlesToAdd.size() > 0);
		
		// A group sent for update without any new rows still counts as a change, so its old rows
		// are removed and the group is rewritten.
		bShouldUpdate = (lstArticlesGroupsToUpdate.size() > 0)
						|| (lstDiscountArticleGroupsToUpdate.size() > 0)
						|| (lstMenuGroupsToUpdate.size() > 0)
						|| (lstUnitsToUpdate.size() > 0)
						|| (lstCategoriesToUpdate.size() > 0);
					
		
		//only touch the database when there is something to add, delete or update
		if (bShouldAdd || bShouldDelete || bShouldUpdate) {		
			
			
			// UPDATE_STARTED may already have been sent by checkForUpdates; on a routine run this
			// is the first point where progress becomes visible.
			sendMessage(UPDATE_STARTED, 0, 0);
			sendMessage(SET_CURRENT_PROGRESS, ++generalProgress, 0);
			
			ArticleGroupDao articleGroupDao = manager.getArticleGroupDao();
			DiscountArticleGroupDao discountArticleGroupDao = manager.getDiscountArticleGroupDao();
			MenuGroupDao menuGroupDao = manager.getMenuGroupDao();
			CategoryDao categoryDao = manager.getCategoryDao();
			UnitDao unitDao = manager.getUnitDao();

			DiscountArticleDao discountArticleDao = manager.getDiscountArticleDao();
			ArticleDao articleDao = manager.getArticleDao();
			MenuDao menuDao = manager.getMenuDao();
			MenuIngredientDao menuIngredientDao = manager.getMenuIngredientDao();
			
			// Only the article DAO begins, commits or rolls back; the other DAOs and the raw
			// deletes run between those calls.
			manager.getArticleDao().beginTransaction();
			
			int maxProgress;

			try {
				
				if(bShouldDelete){
					deleteObjectsUsingDao(lstArticleGroupsToDelete, articleGroupDao);
					deleteObjectsUsingDao(lstDiscountArticleGroupsToDelete, discountArticleGroupDao);
					deleteObjectsUsingDao(lstMenuGroupsToDelete, menuGroupDao);
					deleteObjectsUsingDao(lstCategoriesToDelete, categoryDao);
					deleteObjectsUsingDao(lstUnitsToDelete, unitDao);
				}

				// These run whether or not bShouldDelete is set, and each one does nothing for an
				// empty list. They wipe the old rows of every group listed for update, so the
				// writes below fill empty groups instead of merging with stale rows.
				removeUpdatedArticles(lstArticlesGroupsToUpdate, articleGroupDao);
				removeUpdatedDiscountArticles(lstDiscountArticleGroupsToUpdate, discountArticleGroupDao);
				deleteUpdatedMenuIngredients(lstMenuGroupsToUpdate, menuGroupDao);
				
				// Sections run in a fixed order: offers, categories and units, articles, then
				// menus, with groups before their items in each section.
				if(bShouldAdd || bShouldUpdate) {
					currentProgress = 0;
					// Each section zeroes currentProgress and announces its own maximum, so the
					// bar restarts per section. For example, 2 discount groups and 30 discount
					// articles give a maximum of 32, which is reached after both update calls.
					maxProgress = lstDiscountArticleGroupsToAdd.size()  
										+ lstDiscountArticlesToAdd.size();				
					
					sendMessage(SET_PROGRESS_TITLE, maxProgress, TITLE_OFFERS);
					updateObjectsUsingDao(lstDiscountArticleGroupsToAdd, discountArticleGroupDao);			
					updateObjectsUsingDao(lstDiscountArticlesToAdd, discountArticleDao);	
					
					// The banner message goes out only when offer articles arrived, not for group
					// changes alone.
					if ( lstDiscountArticlesToAdd.size() > 0 )
						sendMessage( UPDATE_HOME_BANNER, 0, 0 );

					// Categories & Units
					currentProgress = 0;
					maxProgress = lstUnitsToUpdate.size() + lstCategoriesToUpdate.size();
					
					sendMessage(SET_PROGRESS_TITLE, maxProgress, 0);
					updateObjectsUsingDao(lstCategoriesToUpdate, categoryDao);
					updateObjectsUsingDao(lstUnitsToUpdate, unitDao);
					
					currentProgress = 0;
				
					//Articles				
					maxProgress = lstArticlesGroupsToUpdate.size() + lstArticlesToAdd.size();
					
					sendMessage(SET_PROGRESS_TITLE, maxProgress, TITLE_ARTICLES);					
					updateObjectsUsingDao(lstArticlesGroupsToUpdate, articleGroupDao);					
					updateObjectsUsingDao(lstArticlesToAdd, articleDao);
																														
					//Menus + Menus Ingredients
					currentProgress = 0;
					// Ingredients are written after their menus in the same section; the old
					// ingredients of the updated menu groups were already deleted above.
					maxProgress = lstMenuGroupsToUpdate.size() + lstMenusToAdd.size() +lstMenuIngredientsToAdd.size();	
					
					sendMessage(SET_PROGRESS_TITLE, maxProgress, TITLE_RECIPES);
					updateObjectsUsingDao(lstMenuGroupsToUpdate, menuGroupDao);		
					updateObjectsUsingDao(lstMenusToAdd, menuDao);			
					updateObjectsUsingDao(lstMenuIngredientsToAdd, menuIngredientDao);
					
					// The commit comes before the statistics upload, so the network call runs
					// after the data changes are stored.
					manager.getArticleDao().commit();				
					LogUtil.log(Log.INFO, TAG, "Received updates were successfully applied.");
					
					if (updatedItems == 0)
						uploadStatistics();
										
					isUpdating = false;
					bSuccess = true;	
				} else {
					// Deletions alone are committed without any progress sections and without the
					// statistics upload.
					manager.getArticleDao().commit();
					bSuccess = true;
				}
								
			} catch (Exception e) {
				//Rollback and set parameters to false
				manager.getArticleDao().rollback();
				// Cancellation also ends up here, because the loops raise SQLException when
				// shouldStopUpdate is set, so a cancelled run keeps none of its changes.
				bSuccess = false;
				LogUtil.log(Log.ERROR, TAG, "applyUpdates failed", e);
			}
			finally
			{
				sendMessage(UPDATE_FINISHED, 0, 0);
				
				// Left true after every run with changes, whether or not it succeeded;
				// checkForUpdates clears it when the next run starts.
				shouldStopUpdate = true;	
				isUpdating =  false;
			}			
		}
		
		// Stays false when there was nothing to add, delete or update, so checkForUpdates returns
		// false for a device that is already current.
		return bSuccess;
	}

	/**
	 * Builds one in-clause from the group ids and uses it for three raw deletes: the groups, the
	 * category links of their articles, and the articles. For example, ids 3 and 7 give the clause
	 * in (3,7).
	 */
	private static void removeUpdatedArticles(ArrayList<ArticleGroup> lstArticlesGroupsToUpdate, ArticleGroupDao articleGroupDao) {
		if (lstArticlesGroupsToUpdate.size() > 0) {
			StringBuilder sb = new StringBuilder();
			sb.append(" in (");
			ArticleGroup articleGroup;
			for (int i = 0; i < lstArticlesGroupsToUpdate.size(); i++) {
				articleGroup = lstArticlesGroupsToUpdate.get(i);
				sb.append(articleGroup.id);
				sb.append(',');
			}
			// Drops the trailing comma; the list is non-empty here, so there is always one to
			// drop.
			sb.deleteCharAt(sb.length() - 1);
			sb.append(')');
			String groupRange = sb.toString();
			SQLiteDatabase db = articleGroupDao.getDatabase(true);
			String query = "DELETE FROM ArticleGroup WHERE _id " + groupRange;
			db.execSQL(query);
			query = "SELECT _id FROM Article WHERE groupId " + groupRange;
			// The subquery finds the articles by groupId, so this link delete has to run before
			// the Article delete that removes those rows.
			query = "DELETE FROM ArticleCategory WHERE artilceId in (" + query + ")";
			db.execSQL(query);
			query = "DELETE FROM Article WHERE groupId " + groupRange;
			db.execSQL(query);
		}
	}
	
	/**
	 * Builds the clause the same way as removeUpdatedArticles, then deletes the discount groups
	 * and every discount article in them; no dependent table has to be cleared first.
	 */
	private static void removeUpdatedDiscountArticles(ArrayList<DiscountArticleGroup> lstDiscountArticleGroupsToUpdate, DiscountArticleGroupDao discountArticleGroupDao) {
		if (lstDiscountArticleGroupsToUpdate.size() > 0) {
			StringBuilder sb = new StringBuilder();
			sb.append(" in (");
			DiscountArticleGroup discountArticleGroup;
			for (int i = 0; i < lstDiscountArticleGroupsToUpdate.size(); i++) {
				discountArticleGroup = lstDiscountArticleGroupsToUpdate.get(i);
				sb.append(discountArticleGroup.id);
				sb.append(',');
			}
			sb.deleteCharAt(sb.length() - 1);
			sb.append(')');
			String groupRange = sb.toString();
			SQLiteDatabase db = discountArticleGroupDao.getDatabase(true);
			String query = "DELETE FROM DiscountArticleGroup WHERE _id " + groupRange;
			db.execSQL(query);
			query = "DELETE FROM DiscountArticle WHERE groupId " + groupRange;
			db.execSQL(query);
		}
	}

	/**
	 * Deletes only the ingredients of menus in the listed groups; the menus and groups stay in
	 * place and are passed to updateOrCreate later.
	 */
	private static void deleteUpdatedMenuIngredients(ArrayList<MenuGroup> lstMenuGroupsToUpdate, MenuGroupDao menuGroupDao) {
		if (lstMenuGroupsToUpdate.size() > 0) {
			StringBuilder sb = new StringBuilder();
			sb.append(" in (");
			MenuGroup menuGroup;
			for (int i = 0; i < lstMenuGroupsToUpdate.size(); i++) {
				menuGroup = lstMenuGroupsToUpdate.get(i);
				sb.append(menuGroup.id);
				sb.append(',');
			}
			sb.deleteCharAt(sb.length() - 1);
			sb.append(')');
			String groupRange = sb.toString();
			SQLiteDatabase db = menuGroupDao.getDatabase(true);
			String query = "SELECT _id FROM Menu WHERE groupId " + groupRange;
			query = "DELETE FROM MenuIngredient WHERE menuId in (" + query + ")";
			db.execSQL(query);
		}
	}

	/**
	 * Collects the used and added article records whose uploaded value is 0 and posts them as one
	 * JSON object with the keys cid, u and a. When the response handler reports success, every
	 * sent record is marked uploaded. Nothing is posted when both lists are empty, and a missing
	 * consumer ID is sent as an empty string.
	 */
	private static void uploadStatistics() {
		resultStatus = RESULT_STATUS_OK;
		
		UsedArticleDao uaDao = BelbeTraManager.getInstance().getUsedArticleDao();
		ArrayList<UsedArticle> usedArticles = (ArrayList<UsedArticle>) uaDao.findByProperties("uploaded", 0);
		AddedArticleDao aaDao = BelbeTraManager.getInstance().getAddedArticleDao();
		ArrayList<AddedArticle> addedArticles = (ArrayList<AddedArticle>) aaDao.findByProperties("uploaded", 0);
		
		String consumerId = null;
		try {
			consumerId = FileUtil.readFile("consumerID");
		} catch (IOException e)
		{
			LogUtil.log(Log.ERROR, TAG, "Could not read consumer ID", e);
			e.printStackTrace();
		}
		try {
			JSONArray usedJSONArray = new JSONArray();
			for (UsedArticle article : usedArticles) {
				usedJSONArray.put(article.JSONRepresentation());
			}
			JSONArray addedJSONArray = new JSONArray();
			for (AddedArticle article : addedArticles) {
				addedJSONArray.put(article.JSONRepresentation());
			}
			if (usedJSONArray.length() + addedJSONArray.length() > 0) {
				JSONObject statistics = new JSONObject();
				if (consumerId == null) consumerId = "";
				statistics.put("cid", consumerId);
				statistics.put("u", usedJSONArray);
				statistics.put("a", addedJSONArray);
				final String url = String.format(METHOD_UPLOAD_STATS, getServerURL());
				InputStream stream = HttpUtils.postRequestInputStream(url, statistics);
				StatisticsResponseHandler handler;
				if (stream == null) {
					resultStatus = RESULT_STATUS_REQUEST_ERROR;
				}
				handler = new StatisticsResponseHandler();
				boolean res = handler.parseInputStream(stream);
				if (!res) {
					resultStatus = RESULT_STATUS_PARSE_ERROR;
				}
				// Records are flagged only on success, so unsent ones are picked up again by the
				// next upload; the flags are set on the same lists that were serialized.
				if (handler.success) {
					for (AddedArticle article : addedArticles) {
						article.uploaded = true;
						aaDao.update(article);
					}
					for (UsedArticle article : usedArticles) {
						article.uploaded = true;
						uaDao.update(article);
					}
					LogUtil.log(Log.INFO, TAG, "Uploaded statistics: " + addedArticles.size() + " added, " + usedArticles.size() +
							" used articles.");
				}
			}
		} catch (JSONException e) {
			LogUtil.log(Log.ERROR, TAG, "Could not create JSON statistics", e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Wraps the three ints in a new Message: status in what, progress in arg1 and title in arg2.
	 * Handler.sendMessage queues it for the Handler's own thread, so callers on a worker thread
	 * may use it.
	 */
	public static void sendMessage(	int status, int progress, int title) {
		
		if( m_hProgressManager != null) { 
			Message message = new Message();
			
			message.what = status;
			message.arg1 = progress;
			message.arg2 = title;
	
			m_hProgressManager.sendMessage(message);
		}
	}
	
	// the code, with "_" and the subcode appended when there is a subcode: code "123" with subcode "4" gives "123_4", and without a subcode "123"
	private static String articleKey(String code, String subcode) {
		return (subcode != null && subcode.length() > 0) ? code + "_" + subcode : code;
	}
	
	// binary search on the article code and subcode; returns null when they are not in the list
	private static Article findArticle(ArrayList<Article> list, String code, String subcode) {
		// Expects the list sorted as applyUpdates sorts it: by articleKey, compared
		// case-insensitively. right is an exclusive bound, and the loop ends on a match or when
		// the range is empty.
		String key = articleKey(code, subcode);
		Article a = null;
		int left   = 0;
	    int right  = list.size();
	    int middle = 0;
	    int comparisonResult = 0;
	    // An empty list skips the loop and returns null, because the do-while needs at least one
	    // element to probe.
	    if (list.size() > 0) {
	    	do {
		    	// Writing left + (right - left) / 2 instead of (left + right) / 2 avoids int
		    	// overflow; for example, left 4 and right 9 give middle 6.
		    	middle = left + (right - left) / 2;	    	
		    	a = list.get(middle);
		    	comparisonResult = articleKey(a.code, a.subcode).compareToIgnoreCase(key);
		    	if (comparisonResult < 0) { 
		    		left = middle + 1;
		    	} else if (comparisonResult > 0) {
		    		right = middle;
		    	}	    		    			    	
		    } while (comparisonResult != 0 && left < right);
	    	if (comparisonResult != 0) {
	    		a = null;
	    	}
	    }
	    
	    return a;
	}
	
	/**
	 * Replaces the Handler for every later progress message; passing null stops reporting.
	 */
	public static void setProgressManager ( Handler progressManager) { 
		m_hProgressManager = progressManager; 
	}
	
	public static Handler getProgressManager () {
		return m_hProgressManager;
	}
		
	/**
	 * Reads only _id, code and subcode into bare Article objects, which is enough for findArticle
	 * and the id lookups. The cursor is closed in the finally block, and a failure while reading
	 * returns the articles mapped so far instead of throwing.
	 */
	private static ArrayList<Article> mapArticles(Cursor cursor) {
		ArrayList<Article> articles = new ArrayList<Article>();
		try {	    	
	    	final int idColumnIndex = cursor.getColumnIndex("_id");
			final int codeColumnIndex = cursor.getColumnIndex("code");
			final int subcodeColumnIndex = cursor.getColumnIndex("subcode");

			// On an empty cursor moveToFirst leaves it after the last row, so the loop never runs
			// and an empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Article item = new Article();
				item.id = cursor.getLong(idColumnIndex);
				item.code = cursor.getString(codeColumnIndex);
				item.subcode = cursor.getString(subcodeColumnIndex);
				articles.add(item);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			LogUtil.log(Log.ERROR, TAG, "Could not map articles", e);
		} finally  {
			cursor.close();
		}
		
		return articles;
	}
	
	/**
	 * Deletes each object through the DAO and advances generalProgress once per object, counting
	 * every object reached. It returns false if any delete returned false. Cancellation raises
	 * SQLException, so applyUpdates rolls back.
	 */
	private static <T> boolean deleteObjectsUsingDao(ArrayList<T> lstObjectsToDelete,	DataAccessObject<T> dao) throws SQLException {
		//Helper variables
		Boolean bSuccess = true;
		
		//Iterate through all items in list
		for (T obj : lstObjectsToDelete) {	
			//check if we should stop the update process
			if (shouldStopUpdate) {
				// The exception carries no message and only serves to unwind to the rollback in
				// applyUpdates.
				throw new SQLException();
			}
			
			// once a deletion failed, the remaining objects are not deleted anymore
			if (bSuccess && dao.delete(obj))
				bSuccess = true;
			else
				bSuccess = false;
			
			sendMessage(SET_CURRENT_PROGRESS, ++generalProgress, 0);
		}
		
		return bSuccess;		
	}
	
	/**
	 * Prepares an object just before it is written. Discount articles and menu ingredients get the
	 * id of the article in articleArray with the same code and subcode. An ingredient without a
	 * description takes that article's name. An article gets its category link created or updated.
	 * Each group raises updatedItems. Any exception is swallowed, including the one raised when no
	 * article matches, and the object is then written as received.
	 */
	private static void performActionsForObjectBeforeUpdate(Object obj) {
		try {
			if (obj instanceof DiscountArticle) {
				DiscountArticle discountArticle = (DiscountArticle) obj;
				Article a = findArticle(articleArray, discountArticle.articleCode, discountArticle.articleSubcode);
				discountArticle.articleId = a.id;				
			} else if (obj instanceof MenuIngredient) {
				MenuIngredient menuIngredient = (MenuIngredient) obj;
				Article a = findArticle(articleArray, menuIngredient.articleCode, menuIngredient.articleSubcode);
				menuIngredient.articleId = a.id;
				if (menuIngredient.description == null) {
					menuIngredient.description = a.name;
				}
			} else if (obj instanceof Article) {
				// Keeps one link per article: an existing row is updated in place, otherwise a new
				// one is created, so repeated updates of the same article add no extra links.
				boolean isNew = true;
				Article article = (Article) obj;
				ArticleCategoryDao articleCategoryDao = BelbeTraManager.getInstance().getArticleCategoryDao();
				ArticleCategory articleCategory = articleCategoryDao.findOneByProperties("artilceId", article.id);
				if (articleCategory != null) {
					isNew = false;
				}
				if (isNew) {
					articleCategory = new ArticleCategory();
				}
				articleCategory.artilceId = article.id;
				articleCategory.categoryCode = article.category;
				if (isNew) {
					articleCategoryDao.create(articleCategory);
				} else {
					articleCategoryDao.update(articleCategory);
				}
			} else if (obj instanceof DiscountArticleGroup || obj instanceof ArticleGroup || obj instanceof MenuGroup) {
				updatedItems++;
			}
		} catch (Exception ex) {
			//Ignore
		}
	}
		
	/**
	 * Writes each object with updateOrCreate after preparing it. Once a write returns 0, bSuccess
	 * turns false, and later objects are prepared and counted but not written. An exception from
	 * one write is logged and leaves bSuccess unchanged. Cancellation raises SQLException for the
	 * rollback in applyUpdates.
	 */
	private static <T> boolean updateObjectsUsingDao(ArrayList<T> lstObjectsToUpdate, DataAccessObject<T> dao) throws SQLException {
		//Helper variables
		boolean bSuccess = true;
		boolean bOperationResult = false;
		
		for (T obj : lstObjectsToUpdate) {	
			if (shouldStopUpdate) {
				throw new SQLException();
			}
			
			performActionsForObjectBeforeUpdate(obj);
			
			// Built before the write, so the log line can name the row if updateOrCreate throws.
			final String sDescription = String.format("Update operation for row with id = %s ", dao.getIdStringForModel(obj));
			try {
				if (bSuccess) {				
						bOperationResult = (dao.updateOrCreate(obj) != 0);
						if (bOperationResult) {
							bSuccess = true;
						} else {
							bSuccess = false;
						}
					}
				} catch (Exception ex) {			
					LogUtil.log(Log.ERROR, TAG, sDescription + "failed.", ex);
				}
			finally {
				// Sits in finally so the bar also advances for skipped and failed objects, keeping
				// the count in line with the section maximum.
				sendMessage(SET_CURRENT_PROGRESS, ++currentProgress, 0);
			}
		}

		return bSuccess;
	}

}
