/*
 * Options screen with three actions wired to layout click handlers: clearing the image caches,
 * mailing the log file, and resetting the database. The reset goes through a confirmation dialog
 * from onCreateDialog, whose positive button calls restoreDataBase. That method asks the running
 * update to stop, waits for it off the UI thread, then resets the data, restarts the update and
 * finishes with a result code. Sending the log builds a plain-text mail with device details and
 * attaches the log only when it is non-empty.
 */
package nl.belbetra.hoogvliet.app.Information;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import nl.dornevio.android.util.FileUtil;
import nl.belbetra.hoogvliet.app.HoogvlietHomeActivity;
import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.utils.ApplicationUtils;
import nl.belbetra.hoogvliet.utils.ImageCache;
import nl.belbetra.hoogvliet.utils.ImageManager;
import nl.belbetra.service.BelbeTraManager;
import nl.belbetra.service.BelbeTraUpdateManager;

public class HVOptionsActivity extends Activity{
	
	/**
	 * Id given to showDialog; onCreateDialog never reads its id argument and always returns the
	 * restore confirmation.
	 */
	private final static int DIALOG_RESTORE_DATABASE=1;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_options);
	}

	/**
	 * The framework calls this the first time an id is shown and then reuses the dialog. Cancel
	 * only dismisses it, while restore starts the stop-wait-reset sequence in restoreDataBase.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.db_restore_warning);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismissDialog(DIALOG_RESTORE_DATABASE);
			}
		});
		
		builder.setPositiveButton(R.string.restore, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				restoreDataBase();
			}
		});
		
		return builder.create();
	}


	/**
	 * The in-memory images are dropped first, then the SD-card cache. The confirmation toast
	 * appears only when the SD-card clear reports success, so a failed clear shows nothing.
	 */
	public void onEmptyCacheClick(View view) {
		ImageManager.clearMemoryCache();
		if (ImageCache.getInstance().clearSDCardCache()){
			showNotification(getString(R.string.cache_was_cleared));
		}
	}
	
	/**
	 * Gives the model, then in parentheses the Android release, display build id and device name,
	 * separated by slashes; the result fills the mail body.
	 */
	private String getDeviceInfo(){
		return String.format("%s (Android %s/%s/%s)", 
						android.os.Build.MODEL,
						android.os.Build.VERSION.RELEASE,
						android.os.Build.DISPLAY,
						android.os.Build.DEVICE);
	}

	public void onSendLogClick(View view) {
	    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		String[] emailToList={getString(R.string.hv_log_mail_address)};
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailToList);
		Context context=getApplicationContext();
		String subject = String.format("Hoogvliet App Log v%s", ApplicationUtils.getApplicationVersion(context));
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		// The mail_body_log string is used as a format pattern and filled with the device string.
		String message=String.format(getString(R.string.mail_body_log), getDeviceInfo());
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
		File logFile=FileUtil.getLogFile();
		
		// A missing or zero-length log is not sent. Instead a non-cancelable dialog explains why,
		// and its single button closes it.
		if (logFile!=null && logFile.length()>0){
			Uri fileAttachment = Uri.parse("file://" + logFile.getAbsolutePath());
			
			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM,fileAttachment);
			// The chooser lets the user pick the mail app on every send instead of using a
			// default.
			startActivity(Intent.createChooser(emailIntent, getString(R.string.send_mail_via)));
		}
		else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(getString(R.string.log_will_not_be_sent))
	        		.setMessage(getString(R.string.log_file_is_empty))
	        			.setCancelable(false)
	        				.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
	        					public void onClick(DialogInterface dialog, int id) {
	        						dialog.cancel();
	        					}
	        				});
	        AlertDialog alert = builder.create();
	        alert.show();
		}
		
	}

	/**
	 * Only opens the confirmation; nothing is reset until its positive button is pressed.
	 */
	public void onRestoreDatabaseClick(View view) {
		showDialog(DIALOG_RESTORE_DATABASE);
		
	}
	
	private void restoreDataBase(){
		// Sets the stop flag first, then polls isUpdating every 100 ms on a background thread until
		// the running update has stopped, so the screen stays responsive. The database is reset on
		// the UI thread only after that, so the reset and the update never run together. An
		// interrupted sleep is logged and the polling goes on.
		BelbeTraUpdateManager.shouldStopUpdate=true;
		new Thread() {
			@Override
			public void run() {
				while(BelbeTraUpdateManager.isUpdating){
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						FileUtil.appendLog(e.getStackTrace());
						e.printStackTrace();
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The data is reset first, then the home activity restarts the update. The
						// result code must be set before finish() so the calling screen receives
						// it.
						BelbeTraManager.getInstance().resetDataBase();
						HoogvlietHomeActivity.getInstance().startDataBaseUpdate(true);
						setResult(HVInformationActivity.RESULT_CODE_SHOULD_FINISH);
						finish();
					}
				});
			}
		}.start();
	}
	
	/**
	 * The custom layout is inflated with no parent because the toast, not a view tree, hosts it.
	 * The text appears centred vertically for the long toast duration.
	 */
	private void showNotification(String textInfo) {
		
		View oCustomToastView = getLayoutInflater().inflate(
				R.layout.recipe_grocery_add_noification, null);
		TextView oText = (TextView) oCustomToastView
				.findViewById(R.id.notification_text);
		oText.setText(textInfo);
		Toast oSuccessToast = new Toast(getApplicationContext());
		oSuccessToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		oSuccessToast.setDuration(Toast.LENGTH_LONG);
		oSuccessToast.setView(oCustomToastView);
		oSuccessToast.show();

	}

	public void onClickHomeButton( View aView )
	{
		ApplicationUtils.goToHomeScreen( this, this );
	}

}
