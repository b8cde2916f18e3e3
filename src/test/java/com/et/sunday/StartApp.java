package com.et.sunday;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import com.et.sunday.activities.HomeActivity;
import com.et.sunday.activities.StartPage;
import com.et.sunday.backend.Backend;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the app in its host, Robolectric, from the launcher as a device would, against
 * the backend replacement. It plays the platform's part only (starting what the app starts and
 * idling the main looper) and saves a picture of each screen it reaches under target/screens/.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TABLET)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Backend.start();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		StartPage start = Robolectric.buildActivity(StartPage.class, launcher).setup().get();
		Host.playServices();
		save(start.getWindow().getDecorView(), "1-splash");
		Intent next = Host.waitForStartedActivity();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		final GridView grid = (GridView) home.findViewById(R.id.issue_list_grid_view);
		Host.waitFor(() -> grid.getCount() > 0 && grid.getChildCount() > 0);
		Host.idleFor(1000); // thumbnails
		save(home.getWindow().getDecorView(), "2-home");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			save(dialog.getWindow().getDecorView(), "3-home-dialog");
		}
		System.out.println("Home screen shows " + grid.getCount() + " issues from the backend; pictures in "
				+ new File("target/screens").getAbsolutePath());
	}

	static void save(View view, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		new File("target/screens").mkdirs();
		FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
