package nl.belbetra.hoogvliet.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import nl.dornevio.android.util.FileUtil;
import nl.belbetra.hoogvliet.app.HoogvlietApplication;
import nl.belbetra.hoogvliet.app.HoogvlietHomeActivity;
import nl.belbetra.hoogvliet.app.R;

/**
 * Contains different Utility methods
 * 
 */
public class ApplicationUtils {

	/**
	 * Method returns application package name (id)
	 * @param context Application context
	 * @return Application package name
	 */
	public static String getPackageName(Context context) {
		// ComponentName takes its package from the given context, so this is the package of the
		// running app.
		ComponentName mComponentName = new ComponentName(context,
				HoogvlietApplication.class);
		return mComponentName.getPackageName();
	}

	/**
	 * Method returns the class name of the application component
	 * @param context Application context
	 * @return application class name
	 */
	public static String getApplicationClassName(Context context) {
		// Yields the fully qualified class name of HoogvlietApplication.
		ComponentName mComponentName = new ComponentName(context,
				HoogvlietApplication.class);
		return mComponentName.getClassName();
	}

	/**
	 * Method returns version name of application
	 * @param context Application context
	 * @return Application version name
	 */
	public static String getApplicationVersion(Context context) {
		// Stays empty when the package lookup fails.
		String mAppVersion = "";

		ComponentName mComponentName = new ComponentName(context,
				HoogvlietApplication.class);

		PackageInfo mPackageInfo = null;
		try {
			mPackageInfo = context.getPackageManager().getPackageInfo(
					mComponentName.getPackageName(), 0);

			mAppVersion = mPackageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// The lookup failure is logged and swallowed, not rethrown.
			FileUtil.appendLog(e.getStackTrace());
			e.printStackTrace();
		}

		return mAppVersion;
	}

	/**
	 * Method shows notification with information
	 * @param activity Parent activity
	 * @param text Notification text
	 */
	public static void showNotification(final Activity activity, String text) {

		LayoutInflater mLayoutInflater = activity.getLayoutInflater();
		// Inflated without a parent, so the root's layout params are not applied; this view
		// replaces the toast's default content.
		View mLayout = mLayoutInflater.inflate(
				R.layout.recipe_grocery_add_noification, null);

		// When inflation yields no view, nothing is shown.
		if (mLayout != null) {
			TextView mNotificationText = (TextView) mLayout
					.findViewById(R.id.notification_text);
			mNotificationText.setText(text);

			Toast mNotification = new Toast(activity.getApplicationContext());
			mNotification.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			mNotification.setDuration(Toast.LENGTH_LONG);
			mNotification.setView(mLayout);
			mNotification.show();
		}
	}

	/**
	 * Method shows error alert. Error title and message are taken from resources
	 * @param activity Parent activity: alert's window will belong to
	 * @param titleId Error title resourceId
	 * @param messageId Error message resourceId
	 * @param isFinishAfterClosing Whether the activity is finished when the alert is closed
	 */
	public static void showErrorAlert(final Activity activity, int titleId,
			int messageId, final boolean isFinishAfterClosing) {
		// Both ids must be string resources; getString throws Resources.NotFoundException
		// otherwise.
		String title = activity.getString(titleId);
		String message = activity.getString(messageId);
		showErrorAlert(activity, title, message, isFinishAfterClosing);
	}
	
	/**
	 * Method shows error alert
	 * @param activity Parent activity: alert's window will belong to
	 * @param title Error title
	 * @param message Error message
	 * @param isFinishAfterClosing Whether the activity is finished when the alert is closed
	 */
	public static void showErrorAlert(final Activity activity, String title,
			String message, final boolean isFinishAfterClosing) {

		// the title is left empty when either the message or the title is missing
		if (message == null || title == null) {
			title = "";
		}

		AlertDialog.Builder mErrorAlert = new AlertDialog.Builder(activity);
		mErrorAlert.setTitle(title);
		mErrorAlert.setMessage(message);
		AlertDialog dialog = mErrorAlert.create();

		// The button is added after create(). Dismissing with the back key does not run this
		// listener, so the activity is then left open even if the flag is set.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (isFinishAfterClosing) {
							activity.finish();
						}
					}
				});
		dialog.show();
	}

	/**
	 * Method launches Home screen
	 * @param context Context used to start the home screen
	 * @param activity Calling activity (unused)
	 */
	public static void goToHomeScreen(Context context, Activity activity) {
		// CLEAR_TOP finishes activities above an existing home activity in the task instead of
		// stacking a new one.
		Intent i = new Intent(context, HoogvlietHomeActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(i);
	}
}
