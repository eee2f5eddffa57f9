/*
 * Runs the app once from a plain main() under Robolectric. JUnitCore executes the single test,
 * which starts the main screen through TalvelorActivityTest.start(), prints the big text of each
 * main-list row that has been laid out, and draws the window's decor view into a PNG.
 */
package com.talvelor;

import static com.talvelor.TalvelorActivityTest.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, for the host: runs the app under Robolectric as the launcher does, prints what the
 * main screen shows and draws it to target/screen.png. mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	public static void main(String[] args) {
		// The exit code is 0 only when the test passed, so a calling script can tell a failure.
		System.exit(JUnitCore.runClasses(Launch.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void show() throws Exception {
		TalvelorActivity a = start();
		ListView lv = (ListView) a.findViewById(R.id.lvselect);
		// getChildCount counts only the rows that exist as views, not every item in the adapter.
		for (int i = 0; i < lv.getChildCount(); i++)
			System.out.println(((TextView) lv.getChildAt(i).findViewById(R.id.big)).getText());
		View root = a.getWindow().getDecorView();
		// NATIVE graphics mode, set on the class, is what makes draw() put real pixels into this
		// bitmap.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		// The path is relative to the working directory, and target/ must already exist.
		FileOutputStream out = new FileOutputStream("target/screen.png");
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: target/screen.png");
	}
}
