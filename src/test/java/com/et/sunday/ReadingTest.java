/*
 * Drives the home screen's issue grid and checks what the preview, download and read buttons on a
 * cell do: which dialog or message appears, which file lands on disk and which reader activity is
 * started. Each test resets state through Host, starts the home activity, finds a cell by its full
 * title and clicks one of its buttons. It then waits for files, messages or cell descriptions to
 * change. Written bytes are compared with the files the backend serves from its data folder.
 * Partial and offline cases are set up before the click by writing .download files, making a
 * directory where one would go, or going offline.
 */
package com.et.sunday;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.services.util.StorageUtil;
import com.android.services.views.CustomDialogView;
import com.artifex.mupdfdemo.MuPDFActivity;
import com.et.sunday.activities.HomeActivity;
import com.et.sunday.adapter.MagazineCursorAdapter;
import com.et.sunday.download.AsyncMagazineDownloader;
import com.et.sunday.views.CustomDialogLayout;
import com.et.sunday.views.MagazineItemHolder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Preview, download and reading of an issue from its cell in the grid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TABLET)
public class ReadingTest {

	/**
	 * The activity under test, assigned in each test; the last test prepares storage before
	 * starting it.
	 */
	private HomeActivity mHome;

	@Before
	public void setUp() throws Exception {
		// Runs before each test, so every test starts from whatever state Host.reset leaves rather
		// than from an earlier test's files or user.
		Host.reset();
	}

	/** The cell of the issue with that title on the home screen. */
	View cell(String title) throws Exception {
		GridView grid = Host.grid(mHome);
		// The wait holds only once every adapter item has a child view, so the loop below sees all
		// issues and not just those laid out so far.
		Host.waitFor(() -> grid.getChildCount() == grid.getCount());
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			// The whole text must match, prefix included, so a partial title finds no cell.
			if (CatalogueTest.text(cell, R.id.item_title).equals("ET Sunday, " + title)) {
				return cell;
			}
		}
		// Reached when no laid-out cell shows that title.
		throw new AssertionError("no cell " + title);
	}

	/** A click on a button of that issue's cell; the main looper idles only later, in a wait. */
	void click(String title, int button) throws Exception {
		cell(title).findViewById(button).performClick();
	}

	static byte[] served(String name) throws Exception {
		// The expected bytes are read straight from the backend's data folder, relative to the
		// test's working directory, for byte-for-byte comparison with what the app wrote.
		return Files.readAllBytes(Paths.get("stubs/backend/data", name));
	}

	/** The reader the app started, opened as the platform would, shows the file it was given. */
	static void readerOpens(String path) throws Exception {
		// The next activity the app started must be the PDF reader, or the check below fails.
		Intent intent = Host.waitForStartedActivity();
		assertEquals(MuPDFActivity.class.getName(), intent.getComponent().getClassName());
		// Setting the reader up from that very intent runs its creation as the platform would; its
		// content's first child is then read as a TextView whose text must begin with "Opened",
		// the path and an opening parenthesis.
		MuPDFActivity reader = Robolectric.buildActivity(MuPDFActivity.class, intent).setup().get();
		TextView shown = (TextView) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shown.getText().toString().startsWith("Opened " + path + " ("));
	}

	@Test
	public void previewFetchesThePreviewOnceAndOpensItInTheReader() throws Exception {
		mHome = Host.startHome();
		click("April 6, 2014", R.id.item_button_preview);
		// Taken right after the click, the latest dialog must be the progress dialog shown while
		// the preview is fetched.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof CustomDialogView && progress.isShowing());
		String preview = StorageUtil.PREVIEW_PATH + "etsunday-201404-preview.pdf";
		readerOpens(preview);
		// Once the reader has been started, the progress dialog has been dismissed.
		assertFalse(progress.isShowing());
		assertArrayEquals(served("etsunday-201404-preview.pdf"), Files.readAllBytes(Paths.get(preview)));

		// The preview is now on disk, so a second click opens it again without a new dialog: the
		// latest dialog is still the one from the first fetch.
		click("April 6, 2014", R.id.item_button_preview);
		readerOpens(preview);
		assertEquals(progress, ShadowDialog.getLatestDialog());

		// A preview still coming down is not fetched again; offline none is fetched.
		new File(StorageUtil.PREVIEW_PATH + "etsunday-201402-preview.download").createNewFile();
		// The empty .download file marks this preview as in progress, so the click answers with
		// the downloading message and fetches nothing.
		click("February 2, 2014", R.id.item_button_preview);
		assertEquals(mHome.getString(R.string.file_downloading_message), Host.crouton(mHome));
		Host.goOffline();
		click("February 2, 2014", R.id.item_button_preview);
		assertEquals(mHome.getString(R.string.error_msg_no_connection), Host.crouton(mHome));
		// Idling leaves time for any late start; neither of the last two clicks may have queued
		// the reader.
		Host.idleFor(300);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aFreeIssueComesDownOnlyForASignedInReaderThenShowsRead() throws Exception {
		mHome = Host.startHome();
		// With nobody signed in, the download button shows the login warning dialog instead of
		// downloading.
		click("March 2, 2014", R.id.item_button_download);
		CustomDialogLayout warning = (CustomDialogLayout) ShadowDialog.getLatestDialog();
		assertEquals(mHome.getString(R.string.login_warning_text),
				CatalogueTest.text(warning.getWindow().getDecorView(), R.id.dialogMessage));
		// Confirming the warning closes it and opens the popup that holds the sign-in button.
		Host.tap(warning.findViewById(R.id.positiveButton));
		assertFalse(warning.isShowing());
		assertTrue(Host.popup().getContentView().findViewById(R.id.popup_signin_button) != null);

		// A part fetched before stays in the .download file and the rest is added to it.
		Host.signedIn("reader@example.com");
		String content = StorageUtil.CONTENT_ROOT + "etsunday-201403.pdf";
		File part = new File(StorageUtil.CONTENT_ROOT + "etsunday-201403.download");
		// With the first 100 bytes already on disk, the final comparison holds only if fetching
		// resumes at byte 100; starting again from byte 0 and appending would repeat those 100
		// bytes.
		Files.write(part.toPath(), Arrays.copyOf(served("etsunday-201403.pdf"), 100));
		View cell = cell("March 2, 2014");
		// The bar is taken from this cell view before the click, so the later progress check reads
		// the same view.
		ProgressBar bar = (ProgressBar) cell.findViewById(R.id.progress_bar);
		cell.findViewById(R.id.item_button_download).performClick();
		// Right after the click, before the looper idles, the cell must already describe itself as
		// in progress.
		assertEquals("March 2, 2014 Progress", CatalogueTest.describe(cell));
		Host.waitFor(() -> new File(content).exists());
		// The cell is looked up anew on each check, since the grid may have rebuilt its child
		// views.
		Host.waitFor(() -> "March 2, 2014 Read".equals(CatalogueTest.describe(cell("March 2, 2014"))));
		assertEquals(100, bar.getProgress());
		// After a finished download the bar stands at 100 and the partial file no longer exists.
		assertFalse(part.exists());
		assertArrayEquals(served("etsunday-201403.pdf"), Files.readAllBytes(Paths.get(content)));

		// A download that cannot be written says so and offers the download again.
		new File(StorageUtil.CONTENT_ROOT + "etsunday-201401.download").mkdir();
		// A directory sits where the partial file would be written, so this download fails; the
		// failure message appears and the cell offers Download again.
		click("January 5, 2014", R.id.item_button_download);
		Host.waitFor(() -> mHome.getString(R.string.download_failed_message).equals(Host.crouton(mHome)));
		assertEquals("January 5, 2014 Download", CatalogueTest.describe(cell("January 5, 2014")));

		// Offline, the click is refused at once with the no-connection message and the cell is
		// left as it was.
		Host.goOffline();
		click("January 5, 2014", R.id.item_button_download);
		assertEquals(mHome.getString(R.string.error_msg_no_connection), Host.crouton(mHome));
		assertEquals("January 5, 2014 Download", CatalogueTest.describe(cell("January 5, 2014")));
	}

	@Test
	public void aServerSendingTheWholeIssueForARangeReplacesThePart() throws Exception {
		mHome = Host.startHome();
		String content = StorageUtil.CONTENT_ROOT + "etsunday-201402.pdf";
		// A 100-byte partial file of zeros: if it were kept and the whole file appended, the
		// result would be 100 bytes longer than the served file and the comparison below would
		// fail.
		Files.write(Paths.get(StorageUtil.CONTENT_ROOT + "etsunday-201402.download"), new byte[100]);
		// A file URL, like a server that ignores Range, answers with the whole file.
		AsyncMagazineDownloader task = new AsyncMagazineDownloader(mHome, "com.til.etsunday.issue201402",
				Paths.get("stubs/backend/data/etsunday-201402.pdf").toUri().toString(),
				(MagazineItemHolder) cell("February 2, 2014").getTag());
		// The grid's adapter is set as the task's listener, as for a download started from a cell,
		// and the task is run with one empty string argument.
		task.SetBackgroundDownloadingTaskListener((MagazineCursorAdapter) Host.grid(mHome).getAdapter());
		task.execute("");
		Host.waitFor(() -> new File(content).exists());
		assertArrayEquals(served("etsunday-201402.pdf"), Files.readAllBytes(Paths.get(content)));
	}

	@Test
	public void readOpensTheIssueOnDiskAndOffersDownloadWhenItIsGone() throws Exception {
		// StorageUtil is obtained for the application before the home screen starts, and the issue
		// is written under CONTENT_ROOT, so the cell can open it with Read.
		StorageUtil.getInstance(RuntimeEnvironment.getApplication());
		String content = StorageUtil.CONTENT_ROOT + "etsunday-201401.pdf";
		Files.write(Paths.get(content), served("etsunday-201401.pdf"));
		mHome = Host.startHome();
		click("January 5, 2014", R.id.item_button_read);
		readerOpens(content);

		// With the file deleted behind the app's back, Read reports it gone, puts the cell back to
		// Download and starts no activity.
		new File(content).delete();
		click("January 5, 2014", R.id.item_button_read);
		assertEquals(mHome.getString(R.string.file_deleted_message), Host.crouton(mHome));
		assertEquals("January 5, 2014 Download", CatalogueTest.describe(cell("January 5, 2014")));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
