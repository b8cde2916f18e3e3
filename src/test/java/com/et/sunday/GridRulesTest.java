/*
 * Checks, under Robolectric on a tablet configuration, the rules the issue grid is built on. It
 * covers which buttons and price MagazineCursorAdapter gives a cell in each purchase and download
 * state, how Magazine parses and Constants formats issue dates, where StorageUtil places issue
 * files, and which rows and order DBServices returns for each tab. Each test starts from
 * Host.reset, so singletons and the database from an earlier test do not leak in. The adapter
 * tests build their rows in memory through rows, while the tab test writes issues into the
 * database and reads them back through ids.
 */
package com.et.sunday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;

import com.android.services.managers.DeviceResourceManager;
import com.android.services.util.StorageUtil;
import com.et.sunday.adapter.MagazineCursorAdapter;
import com.et.sunday.constants.Constants;
import com.et.sunday.db.DBServices;
import com.et.sunday.model.Magazine;
import com.et.sunday.views.MagazineItemHolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the grid rests on: a cell's buttons and price, issue dates, file paths, the tab queries. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TABLET)
public class GridRulesTest {

	/**
	 * mActivity is the context for the adapter, StorageUtil and DBServices; mParent only serves as
	 * the parent handed to getView.
	 */
	private Activity mActivity;
	private MagazineCursorAdapter mAdapter;
	private FrameLayout mParent;

	@Before
	public void setUp() throws Exception {
		// Host.reset clears the app's static singletons and starts the backend; the Backend it
		// returns is not needed in these tests.
		Host.reset();
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// StorageUtil gets its instance here, before any test uses CONTENT_ROOT or the other
		// folders it exposes.
		StorageUtil.getInstance(mActivity);
		mParent = new FrameLayout(mActivity);
	}

	/** An adapter over rows of: product id (also the title), buy type, price, purchased. */
	void rows(String... cells) {
		MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "Itunes_Product_Id", "Title", "Date", "Content",
				"Preview", "Thumbnail", "BuyType", "Price", "IsPurchased" });
		// Every four cells make one row, so sixteen cells give four rows; _id takes the cell index
		// i (0, 4, 8, 12), not the row number.
		for (int i = 0; i < cells.length; i += 4) {
			// Content names a file after the product id, and StorageUtil maps such a URL to
			// CONTENT_ROOT plus the id and .pdf, which is how a file written by a test makes a
			// cell count as on disk.
			cursor.addRow(new Object[] { i, cells[i], cells[i], "1396742400000", "http://127.0.0.1:8765/files/"
					+ cells[i] + ".pdf", "", "", cells[i + 1], cells[i + 2], cells[i + 3] });
		}
		mAdapter = new MagazineCursorAdapter(mActivity, cursor);
	}

	View cell(int position, View old) {
		return mAdapter.getView(position, old, mParent);
	}

	String price(View cell) {
		// A hidden price view reads as "-", so an assertion can tell a hidden price from a shown
		// one.
		return CatalogueTest.shows(cell, R.id.item_price) ? CatalogueTest.text(cell, R.id.item_price) : "-";
	}

	@Test
	public void eachCellShowsTheButtonsOfItsState() throws Exception {
		// The rows are an unbought paid issue, a bought one whose purchased flag is upper-case
		// TRUE, a free issue, and a bought one whose file will be on disk.
		rows("unbought", "paid", "2.99", "false", "bought", "paid", "1.99", "TRUE", "free", "free", "0", "false",
				"ondisk", "paid", "1.99", "true");
		// Writing ondisk.pdf into CONTENT_ROOT is what turns the fourth cell from Download into
		// Read.
		Files.write(new File(StorageUtil.CONTENT_ROOT + "ondisk.pdf").toPath(), new byte[] { '%' });
		assertEquals("unbought Preview Buy", CatalogueTest.describe(cell(0, null)));
		assertEquals("$ 2.99", price(cell(0, null)));
		assertEquals("bought Download", CatalogueTest.describe(cell(1, null)));
		// A bought issue shows no price at all.
		assertEquals("-", price(cell(1, null)));
		assertEquals("free Download", CatalogueTest.describe(cell(2, null)));
		assertTrue(CatalogueTest.shows(cell(2, null), R.id.free_badge));
		assertEquals("ondisk Read", CatalogueTest.describe(cell(3, null)));

		// While its download runs a cell shows only the progress, also when rebound; then the file decides.
		View running = cell(2, null);
		// The holder comes from the view's tag; rebinding that same view with cell(2, running)
		// must still show only the progress while the task runs.
		mAdapter.OnBackGroundTaskStarted("free", (MagazineItemHolder) running.getTag());
		assertEquals("free Progress", CatalogueTest.describe(cell(2, running)));
		// Once the task completes, and with no free.pdf on disk, the cell goes back to Download.
		mAdapter.OnBackGroundTaskCompleted("free", "");
		assertEquals("free Download", CatalogueTest.describe(cell(2, running)));
	}

	@Test
	public void thePriceIsInDollarsUnlessAConversionIsStored() {
		rows("paid", "paid", "2", "false");
		assertEquals("$ 2.0", price(cell(0, null)));
		// A stored rate does not change a cell until notifyDataSetChanged; after it the price is
		// the rate times the dollar price, 60.5 × 2 = 121.00, with the rate's Rs prefix.
		new DeviceResourceManager(mActivity).addToSharedPref("KEY_DOLLAR_CONVERSION_PRICE", "Rs 60.5");
		assertEquals("$ 2.0", price(cell(0, null)));
		mAdapter.notifyDataSetChanged();
		assertEquals("Rs 121.00", price(cell(0, null)));
	}

	@Test
	public void anIssueDateIsReadOnlyInTheFeedsFormat() {
		Magazine magazine = new Magazine();
		// Only the feed's form with a .0 fraction is parsed; getDate then returns that day's local
		// midnight in milliseconds, as text.
		magazine.setDate("2014-04-06 00:00:00.0");
		Calendar day = Calendar.getInstance();
		day.clear();
		day.set(2014, Calendar.APRIL, 6);
		assertEquals(String.valueOf(day.getTimeInMillis()), magazine.getDate());
		assertEquals("06 Apr 2014", Constants.convertDate(magazine.getDate()));
		// Another fraction, another date style or an empty string all leave getDate empty, and
		// convertDate turns an empty date into an empty string.
		for (String bad : new String[] { "2014-04-06 00:00:00.5", "April 6, 2014", "" }) {
			magazine.setDate(bad);
			assertEquals("", magazine.getDate());
		}
		assertEquals("", Constants.convertDate(""));
	}

	@Test
	public void issueFilesHaveTheirPlacesUnderTheAppsFolder() throws Exception {
		// Every path sits under the app's folder in external storage: content for issues and
		// preview for previews.
		String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.et.sunday/";
		String content = root + "content/etsunday-201403.pdf";
		assertEquals(content, StorageUtil.getFilepath("http://127.0.0.1:8765/files/etsunday-201403.pdf"));
		assertEquals(root + "preview/etsunday-201403-preview.pdf",
				StorageUtil.getPreviewFilepath("http://127.0.0.1:8765/files/etsunday-201403-preview.pdf"));
		assertEquals("etsunday-201403.pdf", StorageUtil.getFileName("etsunday-201403.pdf"));
		// The partial download path swaps .pdf for .download in the same folder, and
		// getDownloadedFilePath maps it back.
		String part = StorageUtil.getIntermediateFilePath(content);
		assertEquals(root + "content/etsunday-201403.download", part);
		assertEquals(content, StorageUtil.getDownloadedFilePath(part));
		for (String folder : new String[] { StorageUtil.CONTENT_ROOT, StorageUtil.PREVIEW_PATH, StorageUtil.THUMBNAIL_ROOT }) {
			assertTrue(folder.startsWith(root) && new File(folder).isDirectory());
		}
		// No file exists yet, so it is not readable; after one byte is written the URL counts as
		// present, and deleteFile removes it and returns true.
		assertFalse(StorageUtil.isFileReadable(content));
		String url = "http://127.0.0.1:8765/files/etsunday-201403.pdf";
		Files.write(new File(content).toPath(), new byte[] { 1 });
		assertTrue(StorageUtil.isFileExistsOnStorage(url));
		assertTrue(StorageUtil.deleteFile(url));
		assertFalse(new File(content).exists());
	}

	/**
	 * The product id also fills the name, title and every URL, so issues differ only in date, buy
	 * type and buy status.
	 */
	static Magazine issue(String id, String date, String buyType, String buyStatus) {
		Magazine m = new Magazine();
		m.setProductId(id);
		m.setMagazineName(id);
		m.setMagazineTitle(id);
		m.setCoverUrl(id);
		m.setThumbnailUrl(id);
		m.setContentUrl(id);
		m.setPreviewUrl(id);
		// The feed's time part is appended so that setDate accepts the date.
		m.setDate(date + " 00:00:00.0");
		m.setBuyType(buyType);
		m.setBuyStatus(buyStatus);
		return m;
	}

	/**
	 * Joins the product ids in cursor order, so one string shows both which rows came back and
	 * their order; the cursor is closed afterwards.
	 */
	static String ids(Cursor cursor) {
		StringBuilder ids = new StringBuilder();
		while (cursor.moveToNext()) {
			ids.append(cursor.getString(cursor.getColumnIndex("Itunes_Product_Id")));
		}
		cursor.close();
		return ids.toString();
	}

	@Test
	public void theTabsQueriesPickTheirIssuesNewestFirst() {
		DBServices db = new DBServices(mActivity);
		ArrayList<Magazine> issues = new ArrayList<Magazine>();
		issues.add(issue("a", "2014-02-02", "free", null));
		issues.add(issue("b", "2014-04-06", "FREE", null));
		issues.add(issue("c", "2014-01-05", "paid", "Unlocked"));
		issues.add(issue("d", "2014-03-02", "paid", "locked"));
		issues.add(issue("e", "2013-12-01", "paid", null));
		db.UpdateProducts(issues, null);
		// All gives every issue, newest date first; Free keeps buy type free in any case; My keeps
		// the free ones plus the paid one marked Unlocked, leaving out locked and no status.
		assertEquals("bdace", ids(db.GetAllMagazinesFromDb()));
		assertEquals("ba", ids(db.GetFreeMagazinesFromDb()));
		assertEquals("bac", ids(db.GetMyMagazinesFromDb()));
	}
}
