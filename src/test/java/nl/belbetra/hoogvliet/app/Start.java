/*
 * Boots the app in Robolectric the way the Android launcher would and reports what the home screen
 * shows. The other tests reuse its helpers. launchToHome first points the app's URLs at this
 * sandbox's stub server through system properties. It then follows the launcher: it builds the
 * launcher activity, moves the main looper past the splash delay, builds the activity the splash
 * started, and waits in settle for the database update thread to end. The start test then prints
 * visible texts, writes a PNG of the decor view, and prints database counts and any dialog still
 * showing.
 */
package nl.belbetra.hoogvliet.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import nl.belbetra.service.BelbeTraManager;
import nl.belbetra.stubserver.StubServer;

/**
 * The host's part of a start: starts the stub server, launches the launcher activity from the manifest, lets the splash
 * timer pass, lets the home screen settle, prints its visible texts and writes target/start.png.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// launchToHome returns only after settle, so the texts and the screenshot show the screen
		// once its update thread has ended or the 20-second limit has passed.
		Activity home = launchToHome();
		System.out.println("Screen: " + home.getClass().getSimpleName());
		printTexts(home.getWindow().getDecorView());
		screenshot(home, "start");
		BelbeTraManager manager = BelbeTraManager.getInstance();
		System.out.println("Database: " + manager.getDiscountArticleDao().getCount() + " discounts, "
				+ manager.getMenuDao().getCount() + " recipes, " + manager.getArticleDao().findAll().size() + " articles");
		// getLatestDialog is the last dialog created in this sandbox, or null if there was none;
		// it may already be dismissed, hence the isShowing check.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog:");
			printTexts(dialog.getWindow().getDecorView());
		}
	}

	/** This sandbox's stub server: each Robolectric sandbox has its own copy of the server's class and state. */
	private static int stubPort = 0;

	/**
	 * Starts the stub server on a free loopback port, once per sandbox, and points the app at it
	 * (the system properties are shared by the sandboxes, so they are set on every call).
	 */
	public static int startStubServer() throws Exception {
		// Port 0 lets the system choose, and the port StubServer.start returns is stored instead
		// of 0, so this branch runs only on the first call in a sandbox.
		if (stubPort == 0) {
			stubPort = StubServer.start(0);
		}
		String base = "http://127.0.0.1:" + stubPort;
		System.setProperty("hoogvliet.server", base + "/%s/");
		System.setProperty("hoogvliet.images", base + "/");
		System.setProperty("hoogvliet.shorttext", base + "/api.aspx");
		System.setProperty("hoogvliet.shortener", base);
		// The twitter4j keys send the REST and OAuth calls to the same loopback server, under its
		// /1.1/ and /oauth/ paths.
		System.setProperty("twitter4j.restBaseURL", base + "/1.1/");
		System.setProperty("twitter4j.oauth.requestTokenURL", base + "/oauth/request_token");
		System.setProperty("twitter4j.oauth.authorizationURL", base + "/oauth/authorize");
		System.setProperty("twitter4j.oauth.accessTokenURL", base + "/oauth/access_token");
		System.setProperty("twitter4j.oauth.authenticationURL", base + "/oauth/authenticate");
		return stubPort;
	}

	/** Starts the stub server, then the manifest's launcher activity as Android would, and follows it to the home screen. */
	public static Activity launchToHome() throws Exception {
		startStubServer();
		return followLauncherToHome();
	}

	/** Starts the manifest's launcher activity as Android would and follows it to the home screen. */
	public static Activity followLauncherToHome() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// This is the intent a launcher would send; it is null when the manifest has no launcher
		// activity, and getComponent would then throw.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class named by the intent is loaded by name and checked to be an Activity; setup
		// takes it through create, start, resume and visible.
		Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// Only the main looper's fake clock moves here, so a splash timer due within 2.5 seconds
		// fires; a longer delay would leave next null.
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		// Robolectric records started activities instead of running them, so the next screen is
		// built by hand from the recorded intent, extras included.
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity home = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		// The timeout is wall-clock time, because settle waits for a real thread and not for the
		// looper's fake clock.
		settle(home, 20000);
		return home;
	}

	/** Runs the main looper until the home screen's update thread has ended and its messages are handled. */
	public static void settle(Activity activity, long timeoutMillis) throws InterruptedException {
		// Each round sleeps 50 ms of real time, then advances the looper 50 ms so that messages
		// posted by the updater run. The flag is then cleared and set again only while a live
		// thread's class name ends in $DataBaseUpdater. The loop therefore stops once no such
		// thread is alive or the deadline passes.
		long end = System.currentTimeMillis() + timeoutMillis;
		boolean updating = true;
		while (updating && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			updating = false;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				updating |= thread.isAlive() && thread.getClass().getName().endsWith("$DataBaseUpdater");
			}
		}
		// A final idle runs whatever the thread's last messages posted, and it also runs after a
		// timeout.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Walks the tree depth-first and skips a whole branch whose root is INVISIBLE or GONE. It
	 * prints every non-empty TextView text, buttons included since they are TextViews, indented by
	 * two spaces.
	 */
	public static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}

	/** Clicks the nearest clickable view around the text view showing the text. */
	public static boolean clickText(View view, String text) {
		// The match is exact and case-sensitive. From a match it climbs to the first view with a
		// click listener and returns what performClick returns. If no view has a listener it
		// returns false, because a TextView is not a ViewGroup. Otherwise it searches the children
		// in order and stops at the first click.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			// The decor view's parent is not a View, so the climb ends there.
			for (View cell = view; cell != null; cell = cell.getParent() instanceof View ? (View) cell.getParent() : null) {
				if (cell.hasOnClickListeners()) {
					return cell.performClick();
				}
			}
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (clickText(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** The text a SelectionCellView shows. */
	public static String cellText(Activity activity, int cellId) {
		// A missing cell id, or a cell without cell_text, gives a NullPointerException rather than
		// null.
		return ((TextView) activity.findViewById(cellId).findViewById(R.id.cell_text)).getText().toString();
	}

	public static void screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// A view that is not laid out has width or height 0, which createBitmap rejects, so each
		// side is at least 1 pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		// This draws real pixels only because the class runs in NATIVE graphics mode.
		root.draw(new android.graphics.Canvas(bitmap));
		// The path is relative to the working directory; if target does not exist,
		// FileOutputStream throws.
		File out = new File("target/" + name + ".png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Screenshot: " + out.getAbsolutePath());
	}
}
