/*
 * Exercises the information, management and options screens through Robolectric. next builds
 * whatever activity the previous one started, and click finds a cell by its label through
 * Start.clickText. Work on other threads, such as the banner download and database updates, is
 * awaited with waitFor, which polls a condition while advancing the main looper for at most 20
 * seconds. The restore tests change the server system property and the static flags of
 * BelbeTraUpdateManager. They put the property back in a finally block and let the flag be cleared
 * before the test ends.
 */
package nl.belbetra.hoogvliet.app.Information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import nl.belbetra.hoogvliet.app.HoogvlietHomeActivity;
import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.app.Start;
import nl.belbetra.hoogvliet.utils.ImageCache;
import nl.belbetra.model.GroceryList;
import nl.belbetra.model.MenuDate;
import nl.belbetra.service.BelbeTraManager;
import nl.belbetra.service.BelbeTraUpdateManager;
import nl.dornevio.android.util.FileUtil;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InformationTest {

	/**
	 * The file name under which ImageCache keeps the banner.
	 */
	private static final String BANNER = "information-banner.jpg";

	/**
	 * The banner, loaded before information returns, is 480 wide. The standard and don't-want
	 * cells start the grocery list with their list types, and the management cell starts its
	 * screen for a result.
	 */
	@Test
	public void informationMenuShowsItsBannerAndOpensTheListsAndManagement() throws Exception {
		Activity info = information();
		Start.screenshot(info, "information");
		assertEquals(480, ((ImageView) info.findViewById(R.id.banner)).getDrawable().getIntrinsicWidth());
		click(info, R.string.standard_list);
		assertEquals(GroceryList.GROCERY_TYPE_DEFAULT, shadowOf(info).getNextStartedActivity().getStringExtra("list_type"));
		click(info, R.string.dont_want_list);
		assertEquals(GroceryList.GROCERY_TYPE_DONTWANT, shadowOf(info).getNextStartedActivity().getStringExtra("list_type"));
		click(info, R.string.management);
		assertEquals(HVInformationManagementActivity.class.getName(),
				shadowOf(info).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void aboutTheAppShowsItsPagesAndMailsAQuestionOrAProblem() throws Exception {
		// started as the products menu starts it
		Activity app = Robolectric.buildActivity(HVInformationAppActivity.class).setup().get();
		// Terms and about-this-app open a browser activity whose header takes the cell's text and
		// whose WebView gets HTML holding the page heading.
		click(app, R.string.terms);
		Activity browser = next(app);
		Start.screenshot(browser, "conditions");
		assertEquals(app.getString(R.string.terms), ((TextView) browser.findViewById(R.id.header_title)).getText().toString());
		assertTrue(page(browser).contains("<h3>Voorwaarden</h3>"));
		click(app, R.string.about_this_app);
		assertTrue(page(next(app)).contains("<h3>Over deze app</h3>"));

		click(app, R.string.questions_and_comments);
		// The mail intent sits inside a chooser as EXTRA_INTENT; its subject carries the app
		// version, and its body ends with a device line built from the Build fields.
		Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("vragen@supermarkt.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("feedback@makers.example", mail.getStringArrayExtra(Intent.EXTRA_CC)[0]);
		assertEquals("Vraag of opmerking [Hoogvliet 1.0]", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("Toestel: " + Build.MODEL + " (Android "
				+ Build.VERSION.RELEASE + "/" + Build.DISPLAY + "/" + Build.DEVICE + ")"));
		click(app, R.string.report_a_problem);
		mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// A problem report has its own subject and starts its body with a question.
		assertEquals("Probleemmelding [Hoogvliet 1.0]", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Wat ging er mis?"));
	}

	@Test
	public void aboutTheCompanyDialsCustomerServiceAndShowsItsPageOnItsBackground() throws Exception {
		// started as the products menu starts it
		Activity company = Robolectric.buildActivity(HVInformationHoogvlietActivity.class).setup().get();
		// ACTION_DIAL opens the dialler with the number filled in; the about page is shown over
		// the about background drawable.
		click(company, R.string.call_customer_service);
		Intent dial = shadowOf(company).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0123456789", dial.getDataString());
		click(company, R.string.about_hoogvliet);
		Activity browser = next(company);
		Start.screenshot(browser, "about_hoogvliet");
		assertTrue(page(browser).contains("<h3>Over Hoogvliet</h3>"));
		assertEquals(R.drawable.hv_hoogvliet_about_bg,
				shadowOf(browser.findViewById(R.id.frame_background).getBackground()).getCreatedFromResId());
	}

	/**
	 * information() has loaded the banner, so the cache holds it before Empty cache is pressed and
	 * no longer holds it afterwards, which a toast confirms.
	 */
	@Test
	public void optionsEmptyTheImageCacheAndMailTheLog() throws Exception {
		Activity info = information();
		click(info, R.string.management);
		Activity management = next(info);
		click(management, R.string.advanced_options);
		Activity options = next(management);
		Start.screenshot(options, "options");
		assertNotNull(ImageCache.getInstance().getImage(BANNER, ImageCache.IMAGE_TYPE_BANNER));
		click(options, R.string.empty_cache);
		assertNull(ImageCache.getInstance().getImage(BANNER, ImageCache.IMAGE_TYPE_BANNER));
		assertEquals("De afbeeldingen zijn gewist", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.notification_text)).getText());
		// a folder that is gone, as with a card taken out, holds nothing to empty
		Field folder = ImageCache.class.getDeclaredField("m_dirBanners");
		folder.setAccessible(true);
		File banners = (File) folder.get(ImageCache.getInstance());
		// delete succeeds only on an empty folder, which the emptying has just left.
		assertTrue(banners.delete());
		// After the reset, the next assertion can only see the toast from the second press.
		ShadowToast.reset();
		click(options, R.string.empty_cache);
		// The folder is made again so that later use of the cache finds it.
		banners.mkdirs();
		assertEquals("De afbeeldingen zijn gewist", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.notification_text)).getText());

		// A line in the log makes it non-empty, so the log is sent with the log file's URI as
		// EXTRA_STREAM.
		FileUtil.appendLog("Testregel");
		click(options, R.string.send_log);
		Intent mail = shadowOf(options).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("log@makers.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Hoogvliet App Log v1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(Uri.fromFile(FileUtil.getLogFile()), mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/**
	 * With no log file, the press starts nothing and shows an alert instead. After an empty log
	 * file is created, a second press still starts nothing.
	 */
	@Test
	public void aMissingOrEmptyLogIsNotSent() throws Exception {
		// the app's folder is there (images and shops are kept in it), its log not yet
		File folder = FileUtil.getDirectory(Environment.getExternalStorageDirectory(), FileUtil.getRootDirectory());
		Activity options = Robolectric.buildActivity(HVOptionsActivity.class).setup().get();
		click(options, R.string.send_log);
		assertNull(shadowOf(options).getNextStartedActivity());
		assertEquals("Geen log verstuurd", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		new File(folder, "grocer_app.log").createNewFile();
		click(options, R.string.send_log);
		assertNull(shadowOf(options).getNextStartedActivity());
	}

	/**
	 * A planned MenuDate is stored so the test can see the restore empty its table. The restore
	 * then finishes the options screen with RESULT_CODE_SHOULD_FINISH and refills the database
	 * from the server: 21 menus, 9 discount articles and no menu dates.
	 */
	@Test
	public void restoringAfterAFailedUpdateEmptiesTheDatabaseAndRefillsItFromTheServer() throws Exception {
		HoogvlietHomeActivity home = (HoogvlietHomeActivity) Start.launchToHome();
		final BelbeTraManager manager = BelbeTraManager.getInstance();
		MenuDate planned = new MenuDate();
		planned.menuId = 301L;
		planned.date = new Date();
		manager.getMenuDateDao().create(planned);
		// the home screen's update of a later start finds no server
		String server = System.getProperty("hoogvliet.server");
		// A loopback port with nothing listening makes the update end in a request error; finally
		// puts the old value back so later requests reach the server again.
		System.setProperty("hoogvliet.server", "http://127.0.0.1:" + deadPort() + "/%s/");
		try {
			home.startDataBaseUpdate(false);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return BelbeTraUpdateManager.getResultStatus() == BelbeTraUpdateManager.RESULT_STATUS_REQUEST_ERROR;
				}
			});
		} finally {
			System.setProperty("hoogvliet.server", server);
		}

		Activity options = Robolectric.buildActivity(HVOptionsActivity.class).setup().get();
		click(options, R.string.restore_database);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(finishing(options));
		assertEquals(HVInformationActivity.RESULT_CODE_SHOULD_FINISH, shadowOf(options).getResultCode());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return manager.getMenuDao().getCount() == 21 && !BelbeTraUpdateManager.isUpdating;
			}
		});
		assertEquals(9, manager.getDiscountArticleDao().getCount());
		assertTrue(manager.getMenuDateDao().findAll().isEmpty());
	}

	/**
	 * The flag is set after the options screen opens, and a thread clears it after two seconds.
	 * Right after the confirmation, with the main looper idled, the screen has not finished. It
	 * finishes only once the flag is down.
	 */
	@Test
	public void restoringWhileAnUpdateRunsKeepsTheScreenAnsweringUntilTheUpdateStops() throws Exception {
		HoogvlietHomeActivity home = (HoogvlietHomeActivity) Start.launchToHome();
		Activity options = Robolectric.buildActivity(HVOptionsActivity.class).setup().get();
		click(options, R.string.restore_database);
		// an update is running; it sees the stop flag and ends two seconds later
		BelbeTraUpdateManager.isUpdating = true;
		new Thread() {
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
				BelbeTraUpdateManager.isUpdating = false;
			}
		}.start();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(options.isFinishing());
		waitFor(finishing(options));
		Start.settle(home, 20000);
	}

	/**
	 * windowFocusChanged(true) gives the window focus. Both cells first offer a login, and a tap
	 * on the Facebook cell turns it into a logout offer that names the account.
	 */
	@Test
	public void managementShowsWhetherTwitterAndFacebookAreLoggedIn() throws Exception {
		Activity management = Robolectric.buildActivity(HVInformationManagementActivity.class).setup().windowFocusChanged(true).get();
		Start.screenshot(management, "management");
		assertEquals("Inloggen bij Twitter", Start.cellText(management, R.id.twitter_manager_cell));
		assertEquals("Inloggen bij Facebook", Start.cellText(management, R.id.facebook_cell));
		management.findViewById(R.id.facebook_cell).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Uitloggen bij Facebook (Sanne)", Start.cellText(management, R.id.facebook_cell));
	}

	/**
	 * Child 1 of the credits list shows the app version, and a tap on child 3 opens the creators'
	 * link with ACTION_VIEW.
	 */
	@Test
	public void creditsShowTheVersionAndOpenTheCreatorsLink() throws Exception {
		Activity management = Robolectric.buildActivity(HVInformationManagementActivity.class).setup().get();
		click(management, R.string.credits);
		Activity credits = next(management);
		Start.screenshot(credits, "credits");
		ListView list = (ListView) credits.findViewById(android.R.id.list);
		assertEquals("Applicatie versie: 1.0", ((TextView) list.getChildAt(1)).getText().toString());
		list.performItemClick(list.getChildAt(3), 3, 3);
		Intent link = shadowOf(credits).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://makers.example/", link.getDataString());
	}

	/** The information menu from the home screen, once its banner came from the server. */
	static Activity information() throws Exception {
		Activity home = Start.launchToHome();
		home.findViewById(R.id.cell_information).performClick();
		final Activity info = next(home);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The banner counts as loaded once the ImageView holds a BitmapDrawable.
				return ((ImageView) info.findViewById(R.id.banner)).getDrawable() instanceof BitmapDrawable;
			}
		});
		return info;
	}

	/** Starts the activity the given one started last, as Android would. */
	static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The class named in the intent's component is loaded by name, built with that intent,
		// then given window focus.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().windowFocusChanged(true).get();
	}

	/** Clicks the cell showing the given text. */
	static void click(Activity activity, int textId) {
		// clickText reports whether it found the text, so a missing cell fails here rather than at
		// a later step.
		assertTrue(Start.clickText(activity.getWindow().getDecorView(), activity.getString(textId)));
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 50 ms, running the main looper 50 ms ahead each time, for up to 20000 ms of
		// real time; the final assertion checks the condition once more, so a timeout fails the
		// test.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		assertTrue(condition.call());
	}

	static Callable<Boolean> finishing(final Activity activity) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		};
	}

	static int deadPort() throws Exception {
		// Binds an ephemeral port on the loopback address and closes the socket at once;
		// getLocalPort still returns the port it was bound to after the close, so the port has no
		// listener.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		socket.close();
		return socket.getLocalPort();
	}

	private static String page(Activity browser) {
		// The page HTML is the data of the WebView's last loadDataWithBaseURL call, as recorded by
		// its shadow.
		return shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
	}
}
