/*
 * Keeps one shared Facebook session for the app. The last constructed instance is reachable
 * through getInstance, and authorization, logout and posting all go through its single Facebook
 * object. Posting takes two steps: postToFeed keeps the post's parameters and opens the text
 * editor with its message, and onConfirmClick later sends a copy whose message is the edited text.
 * Work that notifies listeners is posted to a Handler on the main looper, so callbacks run there
 * in the order they were posted.
 */
package nl.belbetra.hoogvliet.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.android.Facebook;

import java.util.concurrent.CopyOnWriteArrayList;

import nl.belbetra.hoogvliet.app.HoogvlietTextEditor;
import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.app.TextEditorListener;

/**
 * Process-wide Facebook session: authorization, the user's first name, and feed posts whose
 * message is edited in HoogvlietTextEditor first. Listeners are called back on the main thread.
 */
public class FacebookManager implements TextEditorListener {

	public static final String KEY_MESSAGE = "message";
	public static final String KEY_NAME = "name";
	public static final String KEY_CAPTION = "caption";
	public static final String KEY_LINK = "link";
	public static final String KEY_PICTURE = "picture";

	private static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

	private static FacebookManager instance = null;

	private Facebook facebook = new Facebook(FACEBOOK_APP_ID);
	/**
	 * Bound to the main looper, so the runnables run on the UI thread whichever thread calls
	 * authorize, logout or onConfirmClick.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private String userFirstName = null;
	/**
	 * The post waiting in the text editor; its message is replaced by the edited text.
	 */
	private Bundle feedParams = null;
	/**
	 * Copy-on-write lists let a callback add or remove listeners without disturbing the loop that
	 * is calling it.
	 */
	private CopyOnWriteArrayList<AuthListener> authListeners = new CopyOnWriteArrayList<AuthListener>();
	private CopyOnWriteArrayList<PostRequestListener> postRequestListeners = new CopyOnWriteArrayList<PostRequestListener>();

	public FacebookManager(Context context) {
		// Every construction replaces the shared instance, and the context argument is not kept;
		// getInstance returns null until one has been built.
		instance = this;
	}

	public static FacebookManager getInstance() {
		return instance;
	}

	public boolean isSessionValid() {
		return facebook.isSessionValid();
	}

	/**
	 * Null until the user's data has arrived after authorization.
	 */
	public String getUserFirstName() {
		return userFirstName;
	}

	public void authorize(Activity activity) {
		facebook.authorize(activity);
		// Listeners hear of success only when the main thread runs this runnable, which is after
		// authorize has returned.
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (AuthListener listener : authListeners) {
					listener.onAuthSucceed();
				}
				// The name is stored between the two rounds of callbacks, so onUserDataReceived
				// listeners can read it from getUserFirstName.
				userFirstName = facebook.getUserFirstName();
				for (AuthListener listener : authListeners) {
					listener.onUserDataReceived();
				}
			}
		});
	}

	public void logout() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (AuthListener listener : authListeners) {
					// onLogoutBegin listeners still see the session and the name; both are gone
					// before onLogoutFinish.
					listener.onLogoutBegin();
				}
				facebook.logout();
				userFirstName = null;
				for (AuthListener listener : authListeners) {
					listener.onLogoutFinish();
				}
			}
		});
	}

	/**
	 * Opens the text editor with the post's message; the post goes out on its confirm.
	 */
	public void postToFeed(Activity activity, Bundle params) {
		// Kept for onConfirmClick to copy, so this must run before the editor's confirm arrives.
		feedParams = params;
		Intent intent = new Intent(activity, HoogvlietTextEditor.class);
		intent.putExtra(HoogvlietTextEditor.EXTRA_TITLE, activity.getString(R.string.facebook));
		intent.putExtra(HoogvlietTextEditor.EXTRA_TEXT, params.getString(KEY_MESSAGE));
		intent.putExtra(HoogvlietTextEditor.EXTRA_MODE, HoogvlietTextEditor.MODE_FACEBOOK);
		intent.putExtra(HoogvlietTextEditor.EXTRA_CONFIRM_BTN_TITLE, activity.getString(R.string.send));
		activity.startActivity(intent);
	}

	@Override
	public void onConfirmClick(String text) {
		// The copy is the one changed, so feedParams keeps its original message.
		final Bundle params = new Bundle(feedParams);
		params.putString(KEY_MESSAGE, text);
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// The request runs on the main thread, and its response string goes unchanged
					// to every post listener.
					String response = facebook.postToFeed(params);
					for (PostRequestListener listener : postRequestListeners) {
						listener.onPostRequestComplete(response);
					}
				} catch (IllegalStateException e) {
					// Only an IllegalStateException becomes onPostRequestFailed, with its message
					// logged and passed on; any other exception is not caught here.
					LogUtils.logError(FacebookManager.class.getName(), e.getMessage());
					for (PostRequestListener listener : postRequestListeners) {
						listener.onPostRequestFailed(e.getMessage());
					}
				}
			}
		});
	}

	public void addAuthListener(AuthListener listener) {
		// Adding the same listener twice has no effect, so it is never called twice for one event.
		authListeners.addIfAbsent(listener);
	}

	public void removeAuthListener(AuthListener listener) {
		authListeners.remove(listener);
	}

	public void addPostRequestListener(PostRequestListener listener) {
		postRequestListeners.addIfAbsent(listener);
	}

	public void removePostRequestListener(PostRequestListener listener) {
		postRequestListeners.remove(listener);
	}

	/**
	 * Session callbacks, each delivered on the main thread by the runnables above.
	 */
	public interface AuthListener {
		public void onAuthSucceed();
		public void onAuthFail(String error);
		public void onLogoutBegin();
		public void onLogoutFinish();
		public void onUserDataReceived();
	}

	public interface PostRequestListener {
		public void onPostRequestComplete(String response);
		public void onPostRequestFailed(String error);
	}
}
