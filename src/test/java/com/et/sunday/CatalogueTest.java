/*
 * Robolectric tests of the home screen's issue grid on a tablet. They cover what each cell shows,
 * the thumbnail caches, the dialogs shown at start, the tab filters, the tab kept across starts,
 * and a turn to landscape. Cells are compared as text: describe builds each one and cells joins
 * them, after waiting until the grid has a child for every item.
 */
package com.et.sunday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.services.util.StorageUtil;
import com.android.services.views.CrossFadeImageView;
import com.android.services.views.CustomDialogView;
import com.et.sunday.activities.HomeActivity;
import com.et.sunday.activities.StartPage;
import com.et.sunday.db.DBServices;
import com.et.sunday.views.GooglePlusDialogLayout;

import java.io.File;
import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The catalogue on the home screen, its tabs, and turning the tablet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TABLET)
public class CatalogueTest {

	@Before
	public void setUp() throws Exception {
		Host.reset();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Only VISIBLE counts; INVISIBLE and GONE both give false.
	 */
	static boolean shows(View view, int id) {
		return view.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** A cell's title, a space, and the labels of the buttons it shows. */
	static String describe(View cell) {
		// The title loses its "ET Sunday, " prefix, and each shown button adds its label in the
		// loop's order, with the progress bar written as "Progress". So a cell showing preview and
		// buy reads "April 6, 2014 Preview Buy".
		StringBuilder all = new StringBuilder(text(cell, R.id.item_title).replace("ET Sunday, ", ""));
		for (int id : new int[] { R.id.item_button_preview, R.id.item_button_buy, R.id.item_button_read,
				R.id.item_button_download, R.id.progress_bar }) {
			if (shows(cell, id)) {
				all.append(' ').append(id == R.id.progress_bar ? "Progress" : text(cell, id));
			}
		}
		return all.toString();
	}

	/** The cells on screen, described and joined by "; ". */
	static String cells(GridView grid) throws Exception {
		// Without this wait, the loop could read fewer cells than the adapter holds while children
		// are still being laid out.
		Host.waitFor(() -> grid.getChildCount() == grid.getCount());
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < grid.getChildCount(); i++) {
			all.append(i > 0 ? "; " : "").append(describe(grid.getChildAt(i)));
		}
		return all.toString();
	}

	static void touch(View button) {
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same time and point, (1, 1) inside the view, make the view's own
		// touch handling produce a click.
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void homeShowsTheFeedsIssuesNewestFirstWithThumbnailsPricesAndSubscriptions() throws Exception {
		// A device with its storage mounted and room on it, decoding only real images.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		HomeActivity home = Host.startHome();
		GridView grid = Host.grid(home);
		// Newest first: paid issues show Preview and Buy, free ones only Download.
		assertEquals("April 6, 2014 Preview Buy; March 2, 2014 Download; February 2, 2014 Preview Buy; "
				+ "January 5, 2014 Download", cells(grid));
		View paid = grid.getChildAt(0), free = grid.getChildAt(1);
		// The pattern dd MMM yyyy, as in Constants.convertDate.
		assertEquals("06 Apr 2014", text(paid, R.id.item_date));
		assertEquals("$ 2.99", text(paid, R.id.item_price));
		// Paid cells show a price but no free badge; free cells show no price.
		assertFalse(shows(paid, R.id.free_badge) || shows(free, R.id.item_price));
		assertTrue(shows(free, R.id.free_badge));
		// The cell background comes from a different drawable for paid and free issues.
		assertEquals(R.drawable.view_background, shadowOf(paid.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.view_background_free, shadowOf(free.getBackground()).getCreatedFromResId());
		assertEquals("$ 1.49", text(home.getWindow().getDecorView(), R.id.subscription_price_monthly));
		assertEquals("$ 14.99", text(home.getWindow().getDecorView(), R.id.subscription_price_annual));

		String thumbnail = "http://127.0.0.1:8765/files/etsunday-201404.png";
		Host.waitFor(() -> ((ImageView) paid.findViewById(R.id.item_thumbnail)).getDrawable() != null);
		CrossFadeImageView again = new CrossFadeImageView(home);
		// A fresh view bound to the same url gets its drawable at once, so the first load filled
		// the memory cache. The file check below then finds the disk copy under THUMBNAIL_ROOT,
		// named by the url-encoded url.
		again.bindImage(thumbnail);
		assertNotNull("from the memory cache at once", again.getDrawable());
		Host.waitFor(() -> new File(StorageUtil.THUMBNAIL_ROOT + URLEncoder.encode(thumbnail, "UTF-8")).exists());

		// The first dialog shown is the wait dialog and the latest is the Google+ one; by now the
		// wait dialog is dismissed and the Google+ one is still up.
		Dialog wait = ShadowDialog.getShownDialogs().get(0), googlePlus = ShadowDialog.getLatestDialog();
		assertEquals("Please wait...", text(wait.getWindow().getDecorView(), R.id.dialogMessage));
		assertTrue(wait instanceof CustomDialogView && !wait.isShowing());
		assertTrue(googlePlus instanceof GooglePlusDialogLayout && googlePlus.isShowing());
	}

	@Test
	public void tabsFilterTheGridShowTheChosenOneAndKeepItForTheNextStart() throws Exception {
		HomeActivity home = Host.startHome();
		// Marking this SKU purchased adds the February issue to My Issues, three in all, and turns
		// its buttons into Download.
		new DBServices(home).SetItemPurchased("com.til.etsunday.issue201402");
		touch(home.findViewById(R.id.my_issues_button));
		Host.waitFor(() -> Host.grid(home).getCount() == 3);
		assertEquals("March 2, 2014 Download; February 2, 2014 Download; January 5, 2014 Download",
				cells(Host.grid(home)));
		assertTrue(home.findViewById(R.id.my_issues_button).isSelected());

		touch(home.findViewById(R.id.free_issues_button));
		Host.waitFor(() -> Host.grid(home).getCount() == 2);
		assertEquals("March 2, 2014 Download; January 5, 2014 Download", cells(Host.grid(home)));
		assertTrue(home.findViewById(R.id.free_issues_button).isSelected());
		assertFalse(home.findViewById(R.id.my_issues_button).isSelected());

		// A new HomeActivity opens with the free tab still selected and filtered, so the choice
		// outlives the activity.
		HomeActivity next = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Host.waitFor(() -> Host.grid(next).getCount() == 2);
		assertTrue(next.findViewById(R.id.free_issues_button).isSelected());
		touch(next.findViewById(R.id.all_issues_button));
		Host.waitFor(() -> Host.grid(next).getCount() == 4);
		assertTrue(next.findViewById(R.id.all_issues_button).isSelected());
	}

	@Test
	public void turningTheTabletSwapsToTheLandscapeLayoutWithTheSameGridAndTab() throws Exception {
		Robolectric.buildActivity(StartPage.class).setup();
		Host.playServices();
		// Home is built from the intent the start page started, after Host.playServices.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
				Host.waitForStartedActivity()).setup();
		HomeActivity home = controller.get();
		Host.waitFor(() -> Host.grid(home).getCount() == 4);
		touch(home.findViewById(R.id.free_issues_button));
		Host.waitFor(() -> Host.grid(home).getCount() == 2);

		// The +land qualifier switches resources to landscape before the configuration change is
		// delivered.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(new Configuration(home.getResources().getConfiguration()));
		// The same home object now holds the landscape grid, so the activity took the change
		// without being recreated and kept its tab, cells and prices.
		assertNotNull(home.findViewById(R.id.issue_list_grid_view_land));
		assertEquals("March 2, 2014 Download; January 5, 2014 Download", cells(Host.grid(home)));
		assertTrue(home.findViewById(R.id.free_issues_button).isSelected());
		assertEquals("$ 1.49", text(home.getWindow().getDecorView(), R.id.subscription_price_monthly));
		// The tabs still work after the turn: All Issues brings back all four.
		touch(home.findViewById(R.id.all_issues_button));
		Host.waitFor(() -> Host.grid(home).getCount() == 4);
	}
}
