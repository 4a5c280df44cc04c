/*
 * Shared set-up for the Robolectric tests, in the order they use it. A test first starts the
 * PromoServer on a free local port and points the static Defines.ServerAddress at it, then writes
 * the config.xml of content entries. Only then does it launch ActMain, pumping the main looper
 * through waitFor until the PromoWrapper singleton holds a config again. Afterwards page reaches
 * into the built pager for a single page's view.
 */
package de.valdenia.appcreator.gui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.garritix.wrapper.Defines;
import com.garritix.wrapper.PromoWrapper;

import de.valdenia.appcreator.R;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.PromoServer;

/**
 * What the tests and the start share: the promotion server stand-in, and ActMain started as
 * Android starts it.
 */
public class Launch
{
	public static PromoServer server(File folder) throws Exception
	{
		PromoServer server = new PromoServer(folder, 0);
		Defines.ServerAddress = server.address();
		return server;
	}

	/** Starts ActMain and runs the main looper until the promotion has been set up. */
	public static ActivityController<ActMain> actMain() throws Exception
	{
		// Clearing the singleton's config first is what gives the wait below a meaning: a config
		// left over from an earlier test would end the wait at once.
		PromoWrapper.getInstance().currentConfig = null;
		// setup() carries the activity through its start-up lifecycle until it is visible, all on
		// the paused main looper.
		ActivityController<ActMain> controller = Robolectric.buildActivity(ActMain.class).setup();
		waitFor(() -> PromoWrapper.getInstance().currentConfig != null);
		return controller;
	}

	/** Writes contents/config.xml, which the app then reads as a user's own. */
	public static File contents(String... contents) throws Exception
	{
		File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "contents");
		// mkdirs returns false, without throwing, when the folder already exists, so repeated
		// calls are harmless. Files.write truncates any earlier config.xml.
		dir.mkdirs();
		// The parts are joined with no separator, so two content() strings give
		// <configuration><content .../><content .../></configuration>.
		Files.write(new File(dir, "config.xml").toPath(), ("<configuration>" + String.join("", contents)
				+ "</configuration>").getBytes("UTF-8"));
		return dir;
	}

	public static String content(String type, String url)
	{
		return "<content type=\"" + type + "\" title=\"" + type + "\" url=\"" + url + "\" />";
	}

	/** The view of the page at position, inside the frame that the fragment manager puts round it. */
	public static View page(ActMain activity, int position)
	{
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// The fragment the adapter returns must already have its view; otherwise getView gives
		// null and the cast chain throws.
		return ((ViewGroup) ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView()).getChildAt(0);
	}

	/** Runs the main looper, while background work goes on, until the condition holds (5 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception
	{
		// 250 rounds of a 20 ms sleep make the 5 s cap. If the condition never holds, the loop
		// just ends without failing, so callers assert afterwards.
		for (int i = 0; i < 250 && !condition.call(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One last idle runs the tasks that were posted while the condition turned true.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
