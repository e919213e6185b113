package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the old Facebook Android SDK's Facebook class, a sign-in service not rebuilt here:
 * authorize gives a session at once, the user's first name comes from the system property
 * facebook.user, and feed posts are recorded in POSTS for a run to read.
 */
public class Facebook {

	public static final List<Bundle> POSTS = Collections.synchronizedList(new ArrayList<Bundle>());

	private boolean sessionValid = false;

	/**
	 * The app id is ignored here, even when it is null, whereas the SDK's constructor throws on a
	 * null id.
	 */
	public Facebook(String appId) {
	}

	public void authorize(Activity activity) {
		sessionValid = true;
	}

	/**
	 * Nothing to hand on: authorize never leaves the calling activity.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public boolean isSessionValid() {
		return sessionValid;
	}

	public void logout() {
		sessionValid = false;
	}

	public String getUserFirstName() {
		return System.getProperty("facebook.user", "Sanne");
	}

	/**
	 * Records the post and answers its id; without a session the post is refused.
	 */
	public String postToFeed(Bundle params) {
		if (!sessionValid) {
			throw new IllegalStateException("Geen Facebook sessie");
		}
		POSTS.add(new Bundle(params));
		return "post_" + POSTS.size();
	}
}
