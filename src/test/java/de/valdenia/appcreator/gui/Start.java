/*
 * Runs the app end to end rather than testing it. It serves stubs/promo through PromoServer,
 * launches ActMain via Launch and saves the screen as PNG files before and after closing the
 * offer-wall popup, when one was shown. NATIVE graphics mode makes draw() paint real pixels into
 * the bitmap.
 */
package de.valdenia.appcreator.gui;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import stub.PromoServer;

/**
 * The start (README): launches ActMain as Android would, with Logcat on standard output and the
 * promotion server stand-in running, and saves a PNG of the screen as target/screen.png, and
 * one of the main screen as target/screen-main.png once the offer wall is closed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	@Test
	public void start() throws Exception
	{
		// This sends Robolectric's Log output, including the stubs' Log.i lines, to standard
		// output.
		ShadowLog.stream = System.out;
		// The path is relative to the working directory, as are the target/ files below, so the
		// test must run from the project root.
		PromoServer server = Launch.server(new File("stubs/promo"));
		ActMain activity = Launch.actMain().get();

		// This is null when the app showed no popup, and both save and the close step allow for
		// that.
		PopupWindow offerWall = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		save(activity, offerWall, "target/screen.png");
		// as a user would: the offer wall's button closes it and shows the main screen
		if (offerWall != null)
		{
			((ViewGroup) offerWall.getContentView()).getChildAt(1).performClick();
			// save checks isShowing, so once the click has dismissed the wall only the activity is
			// drawn.
			save(activity, offerWall, "target/screen-main.png");
		}
		server.stop();
	}

	private static void save(ActMain activity, PopupWindow offerWall, String file) throws Exception
	{
		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; createBitmap throws on a width or
		// height of zero, so the activity must be laid out by now.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		// the offer wall stands in a window of its own above the activity's
		if (offerWall != null && offerWall.isShowing())
			offerWall.getContentView().getRootView().draw(canvas);
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so Android ignores the quality of 100.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Start: saved " + file);
	}
}
