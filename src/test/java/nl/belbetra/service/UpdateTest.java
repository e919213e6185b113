/*
 * Runs the update against the stub server from start to end. It covers the first fill by the home
 * screen, a second update from a changed catalogue, saving a model whose id exceeds an int, an
 * added article's JSON date, the alert when the server cannot be reached, and the getUpdates
 * parser. The counts and ids asserted come from the stub server's data. System properties outlive
 * a test while each sandbox has its own stub server, so tests that change a property restore it in
 * finally.
 */
package nl.belbetra.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import nl.belbetra.data.MenuDao;
import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.app.Start;
import nl.belbetra.hoogvliet.view.cells.SelectionCellView;
import nl.belbetra.model.AddedArticle;
import nl.belbetra.model.Menu;
import nl.belbetra.xml.ResponseGetUpdatesHandler;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@Test
	public void homeScreenUpdateFillsTheDatabaseFromTheServer() throws Exception {
		Activity home = Start.launchToHome();
		BelbeTraManager manager = BelbeTraManager.getInstance();
		assertEquals(9, manager.getDiscountArticleDao().getCount());
		assertEquals(21, manager.getMenuDao().getCount());
		assertEquals(42, manager.getArticleDao().findAll().size());
		// an offer and an ingredient find their article by code and subcode
		assertEquals(210L, (long) manager.getDiscountArticleDao().findById(408).articleId);
		assertEquals(210L, (long) manager.getMenuIngredientDao().findOneByProperties("menuId", 309L, "articleCode", "WIJN").articleId);
		assertTrue(((SelectionCellView) home.findViewById(R.id.cell_discounts)).getEnabled());
		// A true flag here would mean the update was still running when settle's wait ended.
		assertFalse(BelbeTraUpdateManager.isUpdating);
	}

	@Test
	public void changedCatalogueAppliesRaisedVersionsAndDeletions() throws Exception {
		Start.launchToHome();
		BelbeTraManager manager = BelbeTraManager.getInstance();
		// Reads the stub catalogue relative to the working directory and makes three edits: it
		// drops the wadb element with id 2, raises midb 11 from version 1 to 2, and renames one
		// menu. With (?s) the lazy .*? can cross line breaks, and it stops at the first closing
		// wadb tag.
		String catalogue = new String(Files.readAllBytes(new File("stubs/catalogue.xml").toPath()), StandardCharsets.UTF_8);
		String changed = catalogue.replaceAll("(?s)<wadb id=\"2\".*?</wadb>", "")
				.replace("<midb id=\"11\" name=\"Hoofdgerechten\" version=\"1\"", "<midb id=\"11\" name=\"Hoofdgerechten\" version=\"2\"")
				.replace("Stamppot boerenkool met rookworst", "Stamppot zuurkool");
		File file = File.createTempFile("catalogue", ".xml");
		Files.write(file.toPath(), changed.getBytes(StandardCharsets.UTF_8));
		// The property is cleared in finally so the changed file cannot reach later tests in the
		// same JVM.
		System.setProperty("stub.catalogue", file.getPath());
		try {
			// Group 1's size is taken before the update, so the asserts below show its articles
			// kept and the articles of group 2, dropped from the file, deleted.
			int groupOne = manager.getArticleDao().findByProperties("groupId", 1L).size();
			assertTrue(BelbeTraUpdateManager.checkForUpdates("device", manager, false));
			assertEquals(0, manager.getArticleDao().findByProperties("groupId", 2L).size());
			assertEquals(groupOne, manager.getArticleDao().findByProperties("groupId", 1L).size());
			// The new name together with the unchanged count of 21 shows that the raised version
			// replaced row 301 instead of adding a row.
			assertEquals("Stamppot zuurkool", manager.getMenuDao().findById(301).name);
			assertEquals(21, manager.getMenuDao().getCount());
		} finally {
			System.clearProperty("stub.catalogue");
		}
	}

	@Test
	public void aModelWhoseIdExceedsAnIntUpdatesItsOwnRow() throws Exception {
		Start.launchToHome();
		MenuDao dao = BelbeTraManager.getInstance().getMenuDao();
		Menu menu = dao.findById(301);
		// 1L << 32 is 4294967296, so the id is 4294967597; cut to an int it would be 301, and the
		// last assertion checks that the existing row 301 was left alone.
		menu.id = (1L << 32) + 301;
		dao.create(menu);
		menu.name = "Stamppot zuurkool";
		dao.update(menu);
		assertEquals("Stamppot zuurkool", dao.findById(menu.id).name);
		assertEquals("Stamppot boerenkool met rookworst", dao.findById(301).name);
	}

	@Test
	public void anAddedArticleIsUploadedWithTheDateItWasAdded() throws Exception {
		AddedArticle added = new AddedArticle();
		added.dateAdded = new Date(0);
		// Date(0) is midnight on 1970-01-01 UTC, and the expected text under key d writes it with
		// milliseconds and a +0000 offset.
		assertEquals("1970-01-01T00:00:00.000+0000", added.JSONRepresentation().getString("d"));
	}

	@Test
	public void firstRunWithoutServerShowsTheNoInternetAlert() throws Exception {
		// Starting the server sets all the other properties for this sandbox; only the update URL
		// is then moved to port 1 on loopback, where nothing answers.
		Start.startStubServer();
		String server = System.getProperty("hoogvliet.server");
		System.setProperty("hoogvliet.server", "http://127.0.0.1:1/%s/");
		try {
			// followLauncherToHome is used because launchToHome would call startStubServer and set
			// the server property back to the stub.
			Start.followLauncherToHome();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals(BelbeTraUpdateManager.RESULT_STATUS_REQUEST_ERROR, BelbeTraUpdateManager.getResultStatus());
			assertFalse(BelbeTraUpdateManager.isUpdating);
		} finally {
			// The saved stub URL is put back even when an assertion fails.
			System.setProperty("hoogvliet.server", server);
		}
	}

	@Test
	public void getUpdatesAnswerIsParsedAndABrokenOneIsRefused() {
		ResponseGetUpdatesHandler handler = new ResponseGetUpdatesHandler();
		assertTrue(handler.parseInputStream(new ByteArrayInputStream(("<contents><article id=\"7\" code=\"MELK\" name=\"Melk\"/>"
				+ "<menu id=\"8\" name=\"Soep\" type=\"MAIN\" style=\"DUTCH\" time=\"20\" persons=\"2\"/></contents>").getBytes())));
		assertEquals("MELK", handler.getArticles().get(0).code);
		assertEquals("Soep", handler.getMenus().get(0).name);
		// Truncated XML makes parseInputStream return false instead of throwing, and a null stream
		// is refused in the same way.
		assertFalse(new ResponseGetUpdatesHandler().parseInputStream(new ByteArrayInputStream("<contents><article".getBytes())));
		assertFalse(new ResponseGetUpdatesHandler().parseInputStream(null));
	}
}
