/*
 * Shows the titles of cooking tips read from a JSON array kept in the app-private file
 * "cookingTips", and opens a detail screen with the chosen title and text. onCreate first checks
 * that the file exists and whether the last download is more than a day old. If either requires
 * it, onCreate starts a background DataUpdater that registers m_hBoxForAnswers with
 * BelbeTraUpdateManager and downloads the tips. The handler then updates the progress views on the
 * UI thread, saves the update time and calls updateList. Otherwise onCreate calls updateList at
 * once. The static date helpers reach SharedPreferences through the static instance set in
 * onCreate.
 */
package nl.belbetra.hoogvliet.app.Products;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import nl.dornevio.android.util.FileUtil;
import nl.belbetra.hoogvliet.app.HoogvlietBaseSensorListActivity;
import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.utils.LogUtils;
import nl.belbetra.hoogvliet.utils.ShortTextManager;
import nl.belbetra.hoogvliet.view.cells.RecipeDetailsCellView;
import nl.belbetra.service.BelbeTraUpdateManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HoogvlietCookingTipsListActivity extends HoogvlietBaseSensorListActivity {
	
	private ListView m_lvCookingTipsTable = null;
	/**
	 * Maps each tip title to its text. It is filled by updateList and read by onListItemClick.
	 * Titles are the keys, so a later tip with an already seen title replaces the earlier text.
	 */
	HashMap<String, String> m_mapCookingTipsInfo = null;
	/**
	 * Set in onCreate before isTimeForUpdate runs, because the static date helpers use it to open
	 * SharedPreferences.
	 */
	private static HoogvlietCookingTipsListActivity instance;
	
	private ProgressBar progressBar;
	private TextView progressBarTitle;
	
	/** Keys of a cooking tip object in the stored cooking tips file. */
	private static final String COOKING_TIP_NAME = "title";
	/**
	 * A file entry therefore looks like {"title": ..., "text": ...}, and an entry missing either
	 * key makes getString throw a JSONException.
	 */
	private static final String COOKING_TIP_DESCR = "text";
	
    /**
     * Created while the activity is constructed, so its messages are handled on the UI thread,
     * where the views can be changed. BelbeTraUpdateManager posts to it from DataUpdater: 0 sets
     * progress, 1 sets the maximum and the title, 4 shows the progress view and 5 ends loading.
     */
    private Handler m_hBoxForAnswers = new Handler () {
		
		public void handleMessage (Message msg){
			switch (msg.what) {
			case BelbeTraUpdateManager.SET_CURRENT_PROGRESS: // progress value changed
				progressBar.setProgress(msg.arg1);
				break;
			case BelbeTraUpdateManager.SET_PROGRESS_TITLE: // progress maximum set
				progressBar.setMax(msg.arg1);
				progressBarTitle.setText(getProgressTitleString(msg.arg2));
				break;
			case BelbeTraUpdateManager.UPDATE_COOKTIPS_STARTED: // show progress
				findViewById(R.id.progress_view).setVisibility(View.VISIBLE);
				break;
			case BelbeTraUpdateManager.UPDATE_COOKTIPS_FINISHED: // hide progress, loading finished
				findViewById(R.id.progress_view).setVisibility(View.GONE);
				// The time is stored before updateList runs, so a finished download counts as the
				// latest update in the next 24-hour check.
				setUpdateDate();
				updateList();
				break;
			default:
				break;
			}
		}
		
		// Maps a title id from the message's arg2 to a string resource, and returns null for any
		// id other than the cooking tips title.
		private String getProgressTitleString(int strId){
			String title = null;
			switch (strId) {
				case BelbeTraUpdateManager.TITLE_COOKING_TIPS: // cooking tips are being loaded
					title = getResources().getString(R.string.update_cooking_tips);
					break;
	
				default:
					break;
			}
			return title;
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before isTimeForUpdate below, which reads preferences through this static
		// field.
		instance = this;
		setContentView(R.layout.products_cookingtips_list);
		
		m_lvCookingTipsTable = getListView();
		m_lvCookingTipsTable.setDividerHeight(0);
		
		m_mapCookingTipsInfo = new HashMap<String, String>();
		
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressBarTitle = (TextView) findViewById(R.id.progress_title);
		progressBarTitle.setText(getResources().getString(R.string.update));
		
		boolean bIsFileExist = false;
		// Existence is tested by opening and closing the file. A missing file throws
		// FileNotFoundException, an IOException, so bIsFileExist stays false.
		try{
			FileInputStream file = openFileInput("cookingTips");
			bIsFileExist = true;
			file.close();
		} catch (IOException e) {
			FileUtil.appendLog(e.getStackTrace());
		}
		
		// Downloads when there is no stored file or the saved time is more than a day old;
		// otherwise the stored file is shown without waiting.
		if(isTimeForUpdate() || !bIsFileExist) {
			DataUpdater dUpdater = new DataUpdater(this);
			dUpdater.setPriority(Thread.MIN_PRIORITY);
			dUpdater.start();
		} else {
			updateList();
		}
	}
	
	private class DataUpdater extends Thread {
		
		private Context m_context = null;
		
		public DataUpdater(Context context) {
			m_context = context;
		}
		
		@Override
		public void run() {
			try {
				// The handler is registered before loading starts, so progress and finish messages
				// from this load reach this activity.
				BelbeTraUpdateManager.setProgressManager(m_hBoxForAnswers);
				BelbeTraUpdateManager.tryToLoadSuggestions(BelbeTraUpdateManager.SuggestionsType.COOKING_TIPS, m_context);
			} catch (Exception e) {
				FileUtil.appendLog(e.getStackTrace());
				// Views may only be changed on the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.progress_view).setVisibility(View.GONE);
					}
				});
			}
		}
	}
	
	private void updateList(){
		try {
			// Lines are joined without separators. This still parses as JSON because line breaks
			// between tokens are only whitespace.
			FileInputStream strmCookingTips = openFileInput("cookingTips");
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(strmCookingTips));
			StringBuffer buffer = new StringBuffer();
			
			String strContentLine;
			while ((strContentLine = reader.readLine()) != null)
				buffer.append(strContentLine);
			
			reader.close();
			String strFileContent = buffer.toString();
			JSONArray lstCookingTips = new JSONArray(strFileContent);
			
			JSONObject jsonCookingTip;
			String strName;
			String strDescription;
			// If an entry fails with a JSONException, the loop stops, but the tips read before it
			// stay in the map and are still listed below.
			for (int i = 0; i < lstCookingTips.length(); i++) {
				
				jsonCookingTip = lstCookingTips.getJSONObject(i);
				strName = jsonCookingTip.getString(COOKING_TIP_NAME);
				strDescription = jsonCookingTip.getString(COOKING_TIP_DESCR);
				
				if ((strName != null) && (strDescription != null)) {
					m_mapCookingTipsInfo.put(strName, strDescription);
				}
			}
		} catch (FileNotFoundException e1) {

			FileUtil.appendLog(e1.getStackTrace());
			LogUtils.logError(HoogvlietCookingTipsListActivity.class.getName(),
					"File with cooking tips wasn't found.");
			// Only a missing file shows this dialog. JSON and read errors are just logged, which
			// leaves an empty or partial list.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.products_no_cooking_tips_msg));
			
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
			});
			builder.show();
		} catch (JSONException e1) {
			FileUtil.appendLog(e1.getStackTrace());
			LogUtils.logError(HoogvlietCookingTipsListActivity.class.getName(),
					e1.getMessage());
		} catch (IOException e) {
			FileUtil.appendLog(e.getStackTrace());
			LogUtils.logError(ShortTextManager.class.getName(),
					e.getMessage());
		}
		
		// With no parsed tips no adapter is set. Titles come from the HashMap's key set, so their
		// order is not the order in the file.
		if (m_mapCookingTipsInfo.size() > 0) {
			ArrayList<String> lstCookingTipNames = new ArrayList<String>();
			for (String strName : m_mapCookingTipsInfo.keySet()) {
				lstCookingTipNames.add(strName);
			}
			
			setListAdapter(new ArrayAdapter<String>(this, R.layout.recipe_details_cell, lstCookingTipNames){
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// Reuses the recycled row when there is one; each row shows only the title.
					RecipeDetailsCellView cell = (RecipeDetailsCellView) (convertView == null ? new RecipeDetailsCellView(getContext()) : convertView);
					cell.setName(getItem(position));
					// Hides the terminator on the last row only; for 3 tips, positions 0 and 1
					// show it and position 2 does not.
					cell.setTerminatorVisible(getCount() - 1 != position);
					return cell;
				}
			});
		}
	}
	
	@Override
	protected void onListItemClick(ListView lst, View v, int position, long id) {
		Intent showDetails = new Intent(this, HoogvlietCookingTipActivity.class);
		
		String strSelectedName = (String) lst.getItemAtPosition(position);
		showDetails.putExtra("cookingTipName", strSelectedName);
		// Looks up the description by the clicked title in the map filled by updateList.
		showDetails.putExtra("cookingTipDescr", m_mapCookingTipsInfo.get(strSelectedName));
		
		startActivity(showDetails);
	}
	
	private static void setUpdateDate() {
		SharedPreferences saver = instance.getSharedPreferences("Update date", Context.MODE_PRIVATE); // Open saved params save page
		if(saver != null) {
			SharedPreferences.Editor editor = saver.edit(); // Create editor for save page
			editor.putLong("StartUpUpdateDate", new Date().getTime());
			// commit writes synchronously, so the value is stored before updateList runs.
			editor.commit(); // Try to save new value
		}
	}
	
	/** Checks the saved update time. If the last update was more than 24 hours ago
	 * or no value was saved, the cooking tips should be loaded again.
	 * @return True if an update is needed
	 */
	private static boolean isTimeForUpdate() {
		long currentTime = new Date().getTime();
		long lastUpdateTime = 0;
		boolean result;
		
		SharedPreferences saver = instance.getSharedPreferences("Update date", Context.MODE_PRIVATE); // Open indicator save page
		if(saver != null) {
			lastUpdateTime = saver.getLong("StartUpUpdateDate", 0);
		}
		
		// The limit is 1000*60*60*24 = 86,400,000 ms, one day. With no saved value lastUpdateTime
		// is 0, so the difference is the full current epoch time and an update is always needed.
		if (currentTime-lastUpdateTime>1000*60*60*24) {
			result = true;
		} else {
			result = false;
		}
		
		return result;
	}
}
