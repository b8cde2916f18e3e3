package com.et.sunday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import com.et.sunday.activities.HomeActivity;
import com.et.sunday.activities.StartPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The start: launcher, splash, home screen, and the checks StartPage makes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TABLET)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		Host.reset();
	}

	static String title(GridView grid, int position) {
		return ((TextView) grid.getChildAt(position).findViewById(R.id.item_title)).getText().toString();
	}

	@Test
	public void launcherLeadsToHomeShowingTheBackendsCatalogue() throws Exception {
		HomeActivity home = Host.startHome();
		GridView grid = Host.grid(home);
		Host.waitFor(() -> grid.getChildCount() == 4);
		assertEquals("ET Sunday, April 6, 2014", title(grid, 0));
		assertEquals("ET Sunday, January 5, 2014", title(grid, 3));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-normal-port-xhdpi")
	public void aScreenUnderTabletSizeIsTurnedAway() {
		StartPage start = Robolectric.buildActivity(StartPage.class).setup().get();
		assertTrue(start.isFinishing());
		assertEquals(start.getString(R.string.user_tablet_device_error), ShadowToast.getTextOfLatestToast());
		TextView text = (TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
		assertEquals(start.getResources().getDimension(R.dimen.toast_text_size), text.getTextSize(), 0.1f);
	}

	@Test
	public void offlineWithAnEmptyDatabaseIsTurnedAway() {
		Host.goOffline();
		StartPage start = Robolectric.buildActivity(StartPage.class).setup().get();
		assertTrue(start.isFinishing());
		assertEquals(start.getString(R.string.network_connection_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineWithAFilledDatabaseShowsHomeFromIt() throws Exception {
		Host.startHome();
		Host.goOffline();
		StartPage start = Robolectric.buildActivity(StartPage.class).setup().get();
		assertTrue(!start.isFinishing());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Host.waitForStartedActivity()).setup().get();
		Host.waitFor(() -> Host.grid(home).getChildCount() == 4);
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
