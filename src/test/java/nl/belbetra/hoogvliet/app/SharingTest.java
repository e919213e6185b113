/*
 * Runs the Twitter and Facebook sharing flows from recipes, discounts and the management screen.
 * Tweets are checked against the statuses StubServer received, and Facebook posts against the
 * bundles in Facebook.POSTS. Twitter login goes through logInAsBrowserWould: it reads the token
 * from the page the in-app browser loaded, submits it to the server and hands the redirect to the
 * WebView's client. Sending a tweet finishes asynchronously, so send and waitFor poll with short
 * sleeps while draining the main looper. Login state lasts across shares within a test in the
 * managers and SharedPreferences, and the second-share steps rely on that.
 */
package nl.belbetra.hoogvliet.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.Facebook;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import nl.belbetra.hoogvliet.app.Discounts.HoogvlietDiscountsDetailsActivity;
import nl.belbetra.hoogvliet.app.Discounts.HoogvlietDiscountsListActivity;
import nl.belbetra.hoogvliet.app.Information.HVInformationActivity;
import nl.belbetra.hoogvliet.app.Information.HVInformationManagementActivity;
import nl.belbetra.hoogvliet.app.Recipes.HoogvlietRecipeDetailsActivity;
import nl.belbetra.hoogvliet.app.Recipes.HoogvlietRecipesBaseActivity;
import nl.belbetra.hoogvliet.app.Recipes.HoogvlietRecipesListActivity;
import nl.belbetra.hoogvliet.utils.FacebookManager;
import nl.belbetra.hoogvliet.utils.TwitterManager;
import nl.belbetra.model.DiscountArticle;
import nl.belbetra.model.Menu;
import nl.belbetra.service.BelbeTraManager;
import nl.belbetra.stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {

	@Test
	public void twitterLoginRecipeTweetSecondShareWithoutLoginAndLogout() throws Exception {
		Activity home = Start.launchToHome();
		Menu recipe = null;
		// The loop keeps the last menu that has no wine code.
		for (Menu menu : BelbeTraManager.getInstance().getMenuDao().findAll()) {
			if (menu.wineCode == null) recipe = menu;
		}
		// No account is stored yet, so the share first starts the browser login, and only after it
		// the tweet editor.
		TwitterManager.postMenu(recipe, home);
		logInAsBrowserWould(home, "hvklant");
		assertEquals("hvklant", home.getSharedPreferences("TwitterAccountPrefs", 0).getString("TwitterAccountName", null));

		// the recipe's tweet: the edited text, a short link to its full text, the tag
		HoogvlietTweetEditorActivity editor = openedTweetEditor(home);
		// For a recipe, the counter starts at 106 minus the length of the recipe's short text.
		assertEquals(String.valueOf(106 - recipe.getShortTextForTwitting().length()), textOf(editor, R.id.tweet_editor_left_chars));
		String status = send(editor);
		// A status is the account name, the text, a short link of the form /u?n on the local
		// server and the tag; group 1 holds the text and group 2 the link.
		Matcher tweet = Pattern.compile("hvklant: (.*): (http://127\\.0\\.0\\.1:\\d+/u\\?\\d+) #hoogvliet").matcher(status);
		assertTrue(status, tweet.matches());
		assertEquals(recipe.getShortTextForTwitting(), tweet.group(1));
		// The short link serves the recipe's full page, with its name, recipe text and ingredients
		// heading, and with the image placeholder filled in.
		String fullText = new String(new URL(tweet.group(2)).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(fullText, fullText.contains(recipe.name) && fullText.contains(recipe.recipe) && !fullText.contains("${imageURL}"));
		assertTrue(fullText, fullText.contains("Ingrediënten"));
		assertEquals(editor.getString(R.string.tweet_success), toastText());

		// a second share skips the login; a discount's tweet carries its image's short link; an empty tweet is not sent
		DiscountArticle article = BelbeTraManager.getInstance().getDiscountArticleDao().findAll().get(0);
		TwitterManager.postDiscountArticle(article, home);
		editor = openedTweetEditor(home);
		String text = textOf(editor, R.id.tweet_editor_message);
		// A discount's editor counts down from 129 over the whole prefilled text, which already
		// ends with the photo's short link.
		assertEquals(String.valueOf(129 - text.length()), textOf(editor, R.id.tweet_editor_left_chars));
		assertTrue(text, text.matches("(?s).*" + Pattern.quote(article.name) + ".* - foto: http://127\\.0\\.0\\.1:\\d+/u\\?\\d+"));
		int posted = StubServer.STATUSES.size();
		((EditText) editor.findViewById(R.id.tweet_editor_message)).setText("");
		editor.findViewById(R.id.header_ok_button).performClick();
		// With a condition that is never met, waitFor simply waits 10 rounds of 50 ms. That gives
		// a refused send time to show up before the counts are compared.
		waitFor(() -> false, 10);
		assertEquals(posted, StubServer.STATUSES.size());
		assertFalse(editor.findViewById(R.id.progress_view).isShown());
		((EditText) editor.findViewById(R.id.tweet_editor_message)).setText(text);
		// Sent again with the text restored, the status is the account, the text as edited and the
		// tag, with no second link.
		assertEquals("hvklant: " + text + " #hoogvliet", send(editor));

		// log out clears the saved token, so the next share asks for a login
		TwitterManager.tryToLogout();
		// Logging out clears the user name and every saved account preference, so the next share
		// starts the browser login again.
		assertNull(TwitterManager.getUserName());
		assertTrue(home.getSharedPreferences("TwitterAccountPrefs", 0).getAll().isEmpty());
		TwitterManager.postDiscountArticle(article, home);
		assertEquals(HoogvlietWebBrowser.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tweetCounterColoursAndBlocksTooLongText() {
		// 150 characters against a limit of 129 leave -21, shown in red, and Send is refused
		// without showing progress.
		char[] chars = new char[150];
		Arrays.fill(chars, 'a');
		Intent intent = new Intent().putExtra("MessageForTweeting", new String(chars)).putExtra("MessageMaxLength", 129);
		HoogvlietTweetEditorActivity editor = Robolectric.buildActivity(HoogvlietTweetEditorActivity.class, intent).setup().get();
		TextView counter = (TextView) editor.findViewById(R.id.tweet_editor_left_chars);
		assertEquals("-21", counter.getText().toString());
		assertEquals(Color.RED, counter.getCurrentTextColor());
		editor.findViewById(R.id.header_ok_button).performClick();
		assertFalse(editor.findViewById(R.id.progress_view).isShown());
		((EditText) editor.findViewById(R.id.tweet_editor_message)).getText().delete(0, 30);
		assertEquals("9", counter.getText().toString());
		assertEquals(editor.getResources().getColor(R.color.tweet_allowed_char_number), counter.getCurrentTextColor());
	}

	@Test
	public void facebookLoginPostThroughTextEditorAndLogout() throws Exception {
		Activity home = Start.launchToHome();
		FacebookManager facebook = FacebookManager.getInstance();
		Listener listener = new Listener();
		List<String> calls = listener.calls;
		facebook.addAuthListener(listener);
		facebook.authorize(home);
		// Authorisation completes once the looper drains, and the listener then gets the auth
		// callback and afterwards the user data callback.
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("onAuthSucceed", "onUserDataReceived"), calls);
		assertEquals("Sanne", facebook.getUserFirstName());

		Bundle params = new Bundle();
		params.putString(FacebookManager.KEY_MESSAGE, "Mooie Hoogvliet aanbieding");
		params.putString(FacebookManager.KEY_NAME, "Kipfilet");
		// postToFeed only starts the text editor, so a post listener added afterwards still hears
		// about the post made when Send is pressed.
		facebook.postToFeed(home, params);
		facebook.addPostRequestListener(listener);
		HoogvlietTextEditor editor = Robolectric.buildActivity(HoogvlietTextEditor.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("Facebook", textOf(editor, R.id.header_title));
		assertEquals("Mooie Hoogvliet aanbieding", textOf(editor, R.id.edit_text));
		assertEquals("Verstuur", textOf(editor, R.id.header_ok_button));
		((EditText) editor.findViewById(R.id.edit_text)).setText("Lekker in de aanbieding");
		editor.findViewById(R.id.header_ok_button).performClick();
		ShadowLooper.idleMainLooper();
		// The last bundle posted carries the edited message in place of the original, and the name
		// passed in params unchanged.
		Bundle post = Facebook.POSTS.get(Facebook.POSTS.size() - 1);
		assertEquals("Lekker in de aanbieding", post.getString(FacebookManager.KEY_MESSAGE));
		assertEquals("Kipfilet", post.getString(FacebookManager.KEY_NAME));
		assertTrue(editor.isFinishing());

		facebook.logout();
		ShadowLooper.idleMainLooper();
		// Every callback reaches the one listener in order, with the post completing before logout
		// begins and logout finishing last.
		assertEquals(Arrays.asList("onAuthSucceed", "onUserDataReceived", "onPostRequestComplete", "onLogoutBegin", "onLogoutFinish"), calls);
		assertFalse(facebook.isSessionValid());
	}

	@Test
	public void aFacebookEditorLeftWithoutPostingTakesNoLaterPost() throws Exception {
		Activity home = Start.launchToHome();
		Bundle params = new Bundle();
		params.putString(FacebookManager.KEY_MESSAGE, "Mooie Hoogvliet aanbieding");
		FacebookManager.getInstance().postToFeed(home, params);
		Intent facebookMode = shadowOf(home).getNextStartedActivity();
		ActivityController<HoogvlietTextEditor> left = Robolectric.buildActivity(HoogvlietTextEditor.class, facebookMode).setup();
		// The first Facebook editor is destroyed without sending.
		left.pause().stop().destroy();
		HoogvlietTextEditor plain = Robolectric.buildActivity(HoogvlietTextEditor.class, new Intent().putExtra(HoogvlietTextEditor.EXTRA_TEXT, "Tekst")).setup().get();
		plain.findViewById(R.id.header_ok_button).performClick();
		ShadowLooper.idleMainLooper();
		// A plain editor's Send posts nothing to Facebook, and its button stays enabled.
		assertTrue(plain.findViewById(R.id.header_ok_button).isEnabled());
		HoogvlietTextEditor editor = Robolectric.buildActivity(HoogvlietTextEditor.class, facebookMode).setup().get();
		editor.findViewById(R.id.header_ok_button).performClick();
		ShadowLooper.idleMainLooper();
		// A new editor from the same Facebook intent posts and finishes, while the destroyed one
		// is not finished by that later post.
		assertTrue(editor.isFinishing());
		assertFalse(left.get().isFinishing());
	}

	@Test
	public void discountShareMenuTweetsAndPostsOnFacebook() throws Exception {
		Activity home = Start.launchToHome();
		home.findViewById(R.id.cell_discounts).performClick();
		Activity list = Robolectric.buildActivity(HoogvlietDiscountsListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		((ListView) list.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
		Activity details = Robolectric.buildActivity(HoogvlietDiscountsDetailsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		String status = shareTwiceOnTwitterAndFacebook(details);
		assertTrue(status, status.matches("(?s)hvklant: .*Hollandse aardbeien.* - foto: http://127\\.0\\.0\\.1:\\d+/u\\?\\d+ #hoogvliet"));
		assertEquals("Hollandse aardbeien", Facebook.POSTS.get(Facebook.POSTS.size() - 1).getString(FacebookManager.KEY_NAME));
	}

	@Test
	public void recipeShareMenuTweetsAndPostsOnFacebook() throws Exception {
		Activity home = Start.launchToHome();
		home.findViewById(R.id.cell_recipes).performClick();
		// The menu gets window focus before its cell is clicked by its label.
		Activity menu = Robolectric.buildActivity(HoogvlietRecipesBaseActivity.class, shadowOf(home).getNextStartedActivity()).setup().windowFocusChanged(true).get();
		assertTrue(Start.clickText(menu.getWindow().getDecorView(), "Nieuwe recepten (5)"));
		Activity list = Robolectric.buildActivity(HoogvlietRecipesListActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		((ListView) list.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		Activity details = Robolectric.buildActivity(HoogvlietRecipeDetailsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// the first new recipe, Broodje gezond, has no wine
		String status = shareTwiceOnTwitterAndFacebook(details);
		assertTrue(status, status.matches("hvklant: Broodje gezond.*: http://127\\.0\\.0\\.1:\\d+/u\\?\\d+ #hoogvliet"));
		// For a recipe, the Facebook post carries the recipe's name as its caption.
		assertEquals("Broodje gezond", Facebook.POSTS.get(Facebook.POSTS.size() - 1).getString(FacebookManager.KEY_CAPTION));
	}

	@Test
	public void managementCellsLogInAndOut() throws Exception {
		Activity home = Start.launchToHome();
		// a share left at Twitter's login page
		TwitterManager.postDiscountArticle(BelbeTraManager.getInstance().getDiscountArticleDao().findAll().get(0), home);
		home.findViewById(R.id.cell_information).performClick();
		Activity info = Robolectric.buildActivity(HVInformationActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertTrue(Start.clickText(info.getWindow().getDecorView(), info.getString(R.string.management)));
		ActivityController<HVInformationManagementActivity> management = Robolectric.buildActivity(HVInformationManagementActivity.class,
				shadowOf(info).getNextStartedActivityForResult().intent).setup().windowFocusChanged(true);
		Activity screen = management.get();
		assertEquals("Inloggen bij Twitter", Start.cellText(screen, R.id.twitter_manager_cell));
		assertEquals("Inloggen bij Facebook", Start.cellText(screen, R.id.facebook_cell));

		// Clearing the started activities drops the browser intent left by the earlier share, so
		// the Twitter cell's own login intent is the next one.
		shadowOf(screen).clearNextStartedActivities();
		screen.findViewById(R.id.twitter_manager_cell).performClick();
		logInAsBrowserWould(screen, "hvklant");
		// After logging in from the management screen nothing else is started, so the share left
		// at the login page is not resumed.
		assertNull(shadowOf(screen).getNextStartedActivity());
		screen.findViewById(R.id.facebook_cell).performClick();
		ShadowLooper.idleMainLooper();
		// The cells read the login state again on window focus, and their labels then name the
		// accounts.
		management.windowFocusChanged(true);
		assertEquals("Uitloggen bij Twitter (hvklant)", Start.cellText(screen, R.id.twitter_manager_cell));
		assertEquals("Uitloggen bij Facebook (Sanne)", Start.cellText(screen, R.id.facebook_cell));

		// Clicking the cells again while logged in logs out of both services.
		screen.findViewById(R.id.twitter_manager_cell).performClick();
		screen.findViewById(R.id.facebook_cell).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Inloggen bij Twitter", Start.cellText(screen, R.id.twitter_manager_cell));
		assertEquals("Inloggen bij Facebook", Start.cellText(screen, R.id.facebook_cell));
	}

	/**
	 * Shares from a details screen's menu twice: on Twitter (logging in the first time) and on Facebook (logging in
	 * the first time), each with its toast; answers the first status the stub server received.
	 */
	private static String shareTwiceOnTwitterAndFacebook(Activity details) throws Exception {
		String status = null;
		for (int i = 0; i < 2; i++) {
			share(details, R.id.send_via_twitter);
			if (i == 0) {
				logInAsBrowserWould(details, "hvklant");
			}
			String sent = send(openedTweetEditor(details));
			// Only the first round's status is kept and returned; the second round is checked
			// through its toast.
			status = status == null ? sent : status;
			assertEquals(details.getString(R.string.tweet_success), toastText());

			int posts = Facebook.POSTS.size();
			// Facebook is logged out in the first round, so its share logs in first; the second
			// round finds a valid session.
			assertEquals(i == 1, FacebookManager.getInstance().isSessionValid());
			share(details, R.id.send_via_facebook);
			Intent intent = shadowOf(details).getNextStartedActivity();
			// Sending from the editor must add exactly one bundle to the posts and show the
			// success toast.
			Robolectric.buildActivity(HoogvlietTextEditor.class, intent).setup().get().findViewById(R.id.header_ok_button).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(posts + 1, Facebook.POSTS.size());
			assertEquals(details.getString(R.string.fb_post_success), toastText());
		}
		return status;
	}

	/** Picks a share menu entry; the menu ignores a pick within a second of the last. */
	private static void share(Activity details, int item) throws InterruptedException {
		Thread.sleep(1000);
		shadowOf(details).clickMenuItem(item);
		ShadowLooper.idleMainLooper();
	}

	private static CharSequence toastText() {
		// The toast uses its own view, and the message is read from that view's notification text.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.notification_text)).getText();
	}

	/** Records the Facebook callbacks by name. */
	private static class Listener implements FacebookManager.AuthListener, FacebookManager.PostRequestListener {
		/**
		 * Each callback appends its own name, so the order of the list is the order of the calls.
		 */
		final List<String> calls = new ArrayList<>();
		public void onAuthSucceed() { calls.add("onAuthSucceed"); }
		public void onAuthFail(String error) { calls.add("onAuthFail"); }
		public void onLogoutBegin() { calls.add("onLogoutBegin"); }
		public void onLogoutFinish() { calls.add("onLogoutFinish"); }
		public void onUserDataReceived() { calls.add("onUserDataReceived"); }
		public void onPostRequestComplete(String response) { calls.add("onPostRequestComplete"); }
		public void onPostRequestFailed(String error) { calls.add("onPostRequestFailed"); }
	}

	/** The browser's part: opens the started login screen, signs in on its page and hands the callback to its WebView's client. */
	private static void logInAsBrowserWould(Activity home, String name) throws Exception {
		// The browser is built from the intent the share started, and its WebView is the first
		// child of the content view.
		HoogvlietWebBrowser browser = Robolectric.buildActivity(HoogvlietWebBrowser.class, shadowOf(home).getNextStartedActivity()).setup().get();
		WebView webView = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
		URL page = new URL(shadowOf(webView).getLastLoadedUrl());
		// The login page carries the request token in a hidden oauth_token input, read here from
		// the page served at the loaded URL.
		Matcher token = Pattern.compile("name=\"oauth_token\" value=\"([^\"]+)\"").matcher(new String(page.openStream().readAllBytes(), StandardCharsets.UTF_8));
		assertTrue(token.find());
		// The authorize URL is resolved against the login page. Redirects are not followed, so the
		// 302's Location can be read.
		HttpURLConnection submit = (HttpURLConnection) new URL(page, "authorize?oauth_token=" + token.group(1) + "&screen_name=" + name).openConnection();
		submit.setInstanceFollowRedirects(false);
		assertEquals(302, submit.getResponseCode());
		// Passing the callback URL to the client's onPageStarted is how the browser reports it,
		// and the browser must then finish.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, submit.getHeaderField("Location"), null);
		assertTrue(browser.isFinishing());
	}

	private static HoogvlietTweetEditorActivity openedTweetEditor(Activity home) {
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(HoogvlietTweetEditorActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(HoogvlietTweetEditorActivity.class, intent).setup().get();
	}

	/** Clicks Send and answers the status the stub server received. */
	private static String send(HoogvlietTweetEditorActivity editor) throws InterruptedException {
		// The count before clicking marks where the new status will appear in the list.
		int posted = StubServer.STATUSES.size();
		editor.findViewById(R.id.header_ok_button).performClick();
		// Up to 200 rounds of 50 ms, about ten seconds, are allowed for the editor to finish after
		// the status is sent.
		waitFor(editor::isFinishing, 200);
		assertEquals(posted + 1, StubServer.STATUSES.size());
		return StubServer.STATUSES.get(posted);
	}

	private static void waitFor(BooleanSupplier done, int rounds) throws InterruptedException {
		// The condition is checked before each sleep, so a condition already met returns without
		// waiting, and rounds caps the number of sleeps.
		for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	private static String textOf(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
