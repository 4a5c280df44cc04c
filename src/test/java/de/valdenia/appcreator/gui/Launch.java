package de.valdenia.appcreator.gui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garritix.wrapper.Defines;
import com.garritix.wrapper.PromoWrapper;

import java.io.File;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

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
	public static ActMain actMain() throws Exception
	{
		PromoWrapper.getInstance().currentConfig = null;
		ActMain activity = Robolectric.buildActivity(ActMain.class).setup().get();
		waitFor(() -> PromoWrapper.getInstance().currentConfig != null);
		return activity;
	}

	/** Runs the main looper, while background work goes on, until the condition holds (5 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception
	{
		for (int i = 0; i < 250 && !condition.call(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
