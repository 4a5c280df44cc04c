/*
 * Tests the promotion wrapper end to end under Robolectric against a local stub server that serves
 * a temporary folder. Each test starts from the stub configuration file, and serve() replaces it
 * so the next launch receives the new text. logs() and offerWall() read what the app left in the
 * shadow log and the shadow application.
 */
package com.garritix.wrapper;

import static de.valdenia.appcreator.gui.Launch.contents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import de.valdenia.appcreator.R;
import de.valdenia.appcreator.gui.ActMain;
import de.valdenia.appcreator.gui.Launch;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stub.PromoServer;

@RunWith(RobolectricTestRunner.class)
public class PromoWrapperTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private PromoServer server;

	@Before
	public void startServer() throws Exception
	{
		// Copied fresh before each test, so a serve() in one test never reaches another.
		Files.copy(new File("stubs/promo/config.json").toPath(), new File(folder.getRoot(), "config.json").toPath());
		server = Launch.server(folder.getRoot());
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	private void serve(String config) throws Exception
	{
		Files.write(new File(folder.getRoot(), "config.json").toPath(), config.getBytes());
	}

	private static List<String> logs(String tag)
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	private static PopupWindow offerWall()
	{
		// Null when the app has created no popup.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void launchTakesTheServersConfigurationAndStartsTheSessions() throws Exception
	{
		Launch.actMain();

		// The first launch sends one config query, as the count of 2 after the second launch
		// confirms.
		String query = server.queries.get(0);
		assertTrue(query, query.startsWith("kDisplayName="));
		assertTrue(query, query.contains("&KBundleID=de.valdenia.app000001061&bundleVersion=1.0&platform=android&localeIdentifier="));
		// identifier must come last and be non-empty.
		assertTrue(query, query.matches(".*&identifier=[^&]+"));
		assertEquals(1, PromoWrapper.getInstance().currentConfig.getInt("showOfferWall"));
		assertTrue(logs("Mobclix").contains("created with application id: MOBCLIX-STUB-ID"));
		assertTrue(logs("FlurryAgent").contains("session started: FLURRY-STUB-KEY"));
		assertTrue(offerWall().isShowing());

		Launch.actMain();
		List<String> flurry = logs("FlurryAgent");
		// The first and last positions of FirstInstall must coincide: both at 3 gives 3 + 1 - 3 =
		// 1, so the second launch logs no new one.
		assertEquals(1, flurry.lastIndexOf("event: de.valdenia.app000001061:FirstInstall") + 1
				- flurry.indexOf("event: de.valdenia.app000001061:FirstInstall"));
		// Keeping only ApplicationLaunch messages leaves one per launch.
		flurry.removeIf(message -> !message.equals("event: de.valdenia.app000001061:ApplicationLaunch"));
		assertEquals(2, flurry.size());
		assertEquals(2, server.queries.size());

		serve("{\"ConfigSourceIsInternet\": 1}");
		Launch.actMain();
		Robolectric.buildActivity(ActMain.class).setup(); // keeps the loaded configuration
		// The direct build sends no query, so three launches through Launch give three queries,
		// yet it still logs a launch event, making four in all.
		assertEquals(3, server.queries.size());
		assertEquals(4, Collections.frequency(logs("FlurryAgent"), "event: de.valdenia.app000001061:ApplicationLaunch"));
	}

	@Test
	public void offerWallShowsTheOfferPageAndItsButtonClosesIt() throws Exception
	{
		Launch.actMain();
		ViewGroup content = (ViewGroup) offerWall().getContentView();
		// Child 0 is the web view and child 1 the Close button, in the order CrossPromotion adds
		// them.
		assertEquals(server.address() + "offerwall.html", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());

		content.getChildAt(1).performClick();
		assertFalse(offerWall().isShowing());
	}

	@Test
	public void showOfferWallZeroHidesItAndThreeTakesTheDefault() throws Exception
	{
		serve("{\"showOfferWall\": 0}");
		Launch.actMain();
		// Zero means no popup was ever created, not one created and hidden.
		assertNull(offerWall());

		serve("{\"showOfferWall\": 3}");
		Launch.actMain();
		// 3 is also what getCurrentConfigBool returns for a missing key, so the default decides.
		assertEquals(Defines.Default_ShowOfferWall, offerWall() != null);
	}

	@Test
	public void noServerOrNoJsonGivesTheDefaults() throws Exception
	{
		serve("this is not JSON");
		Launch.actMain();
		// Unparsable JSON and an unreachable server both fall back to the built-in configuration.
		assertEquals("YOUR_MOBCLIX_APP_ID", PromoWrapper.getInstance().currentConfig.getString("mobclixID"));

		server.stop();
		Launch.actMain();
		assertEquals("YOUR_MOBCLIX_APP_ID", PromoWrapper.getInstance().currentConfig.getString("mobclixID"));
		// One Mobclix log line per launch.
		assertEquals(2, logs("Mobclix").size());
		assertTrue(logs("FlurryAgent").contains("session started: YOUR_FLURRY_API_KEY"));
	}

	@Test
	public void bannerShowsWhenAnAdFillsAndHidesWhenNone() throws Exception
	{
		ActMain activity = Launch.actMain().get();
		View banner = ((ViewGroup) activity.findViewById(R.id.main_ll_adview)).getChildAt(0);
		assertTrue(banner instanceof BPAdView);
		assertEquals(View.VISIBLE, banner.getVisibility());

		contents(); // no AdMob key
		activity = Launch.actMain().get();
		// A configuration without a key hides the banner rather than removing it.
		assertEquals(View.GONE, ((ViewGroup) activity.findViewById(R.id.main_ll_adview)).getChildAt(0).getVisibility());

		LinearLayout view = new LinearLayout(activity);
		view.addView(new View(activity));
		BPAdView bottom = PromoWrapper.showAdAtBottomOfView(view);
		// Bottom placement appends after the existing child, at index 1.
		assertSame(bottom, view.getChildAt(1));
		assertNull(PromoWrapper.showAdAtTopOfView(null));
		assertNull(PromoWrapper.showAdAtBottomOfView(null));
	}

	@Test
	public void destroyingActMainEndsTheSession() throws Exception
	{
		ActivityController<ActMain> controller = Launch.actMain();
		// The session stays open for the activity's whole life.
		assertFalse(logs("FlurryAgent").toString().contains("session ended"));

		controller.destroy();
		assertTrue(logs("FlurryAgent").toString().contains("session ended: FLURRY-STUB-KEY"));
	}

	@Test
	public void deviceIdIsTheJumbledTelephonyIdAndStaysTheSame() throws Exception
	{
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setDeviceId("ab1");
		Launch.actMain();
		// The identifier is derived from the telephony device id.
		assertTrue(server.queries.get(0).endsWith("&identifier=BD4"));

		shadowOf(telephony).setDeviceId("zzz");
		// Changing the device id afterwards leaves the identifier as first computed, so it is
		// computed once and kept.
		assertTrue(PromoWrapper.getInstance().deviceInformation().endsWith("&identifier=BD4"));
	}
}
