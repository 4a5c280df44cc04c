/*
 * Tests the main screen under Robolectric: which pages and tabs the configuration yields, how tabs
 * and pager follow each other, and how web, offline, YouTube and feed pages behave. Launch's
 * contents() and content() helpers write a test configuration before Launch.actMain() builds the
 * activity, and page() fetches the view of the page at an index.
 */
package de.valdenia.appcreator.gui;

import static de.valdenia.appcreator.gui.Launch.content;
import static de.valdenia.appcreator.gui.Launch.contents;
import static de.valdenia.appcreator.gui.Launch.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import de.valdenia.appcreator.R;
import de.valdenia.appcreator.style.StyleHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ActMainTest
{
	@Test
	public void mainScreenShowsTheBundledContentsInOrder() throws Exception
	{
		ActMain activity = Launch.actMain().get();

		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		String[] titles = { "Web", "Offline", "News", "PDF" };
		// Bundled order: two web pages, then the feed, then the PDF.
		Class<?>[] pages = { FragWebView.class, FragWebView.class, FragRss.class, FragMedia.class };
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(4, FragTabs.tabItems.size());
		for (int i = 0; i < 4; i++)
		{
			assertEquals(pages[i], ((ActMain.ContentPagerAdapter) pager.getAdapter()).getItem(i).getClass());
			// Child 1 is the title, since TabItem adds the icon first.
			assertEquals(titles[i], ((TextView) FragTabs.tabItems.get(i).getChildAt(1)).getText().toString());
		}
		assertTrue(FragTabs.tabItems.get(0).isSelected());

		ImageView header = (ImageView) activity.findViewById(R.id.main_iv_header);
		assertNotNull(header.getDrawable());
		// The bundled configuration sets this color, replacing the white default.
		assertEquals(0xFFE8F0F8, StyleHelper.listItemBackgroundColor);

		// the bundled offline package is unpacked with the configuration and shown
		File index = new File(activity.getExternalFilesDir(null), "contents/OfflineHTML/demo/index.html");
		assertTrue(index.exists());
		assertEquals("file://" + index.getPath(), shadowOf((WebViewHtml) page(activity, 1)).getLastLoadedUrl());
	}

	@Test
	public void brokenConfigurationGivesAnEmptyMainScreen() throws Exception
	{
		// An unknown type makes Content.Type.valueOf throw, so reading stops before any content is
		// added.
		contents("<content type=\"NOSUCHTYPE\" url=\"http://x/\" />");
		ActMain activity = Launch.actMain().get();

		// The screen still comes up, with no pages, no tabs and no header image.
		assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals(0, FragTabs.tabItems.size());
		assertNull(((ImageView) activity.findViewById(R.id.main_iv_header)).getDrawable());
	}

	@Test
	public void tabTapMovesThePagerAndSwipeMarksTheTab() throws Exception
	{
		ActMain activity = Launch.actMain().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);

		// A tap moves the pager and leaves only the tapped tab marked.
		FragTabs.tabItems.get(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(FragTabs.tabItems.get(2).isSelected());
		assertFalse(FragTabs.tabItems.get(0).isSelected());

		// The link runs the other way too: changing the page marks its tab and unmarks the old
		// one.
		pager.setCurrentItem(1);
		assertTrue(FragTabs.tabItems.get(1).isSelected());
		assertFalse(FragTabs.tabItems.get(2).isSelected());
	}

	@Test
	public void webPagesLoadTheirUrl() throws Exception
	{
		contents(content("ONLINEWEBSITE", "http://example.com/site"), content("TWITTER", "http://example.com/tw"));
		ActMain activity = Launch.actMain().get();

		assertEquals("http://example.com/site", shadowOf((WebViewHtml) page(activity, 0)).getLastLoadedUrl());
		WebViewHtml twitter = (WebViewHtml) page(activity, 1);
		assertEquals("http://example.com/tw", shadowOf(twitter).getLastLoadedUrl());
		// Only the TWITTER page is checked for its fixed user agent string.
		assertEquals("silly_that_i_have_to_do_this", twitter.getSettings().getUserAgentString());
	}

	@Test
	public void offlinePackageIsExtractedOnceAndNothingOutsideItsFolder() throws Exception
	{
		// contents() returns the contents folder, so the package sits at OfflineHTML/site.zip
		// under it.
		File offline = new File(contents(content("OFFLINEHTML", "site.zip")), "OfflineHTML");
		offline.mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(offline, "site.zip")));
		// One top-level file, one in a subfolder, and one whose name climbs out of the package
		// folder.
		for (String name : new String[] { "index.html", "pages/about.html", "../evil.html" })
		{
			zip.putNextEntry(new ZipEntry(name));
			zip.write("page".getBytes());
		}
		zip.close();

		ActMain activity = Launch.actMain().get();
		File index = new File(offline, "site/index.html");
		// site.zip is unpacked into a folder named site beside it, and its index.html is shown.
		assertEquals("file://" + index.getPath(), shadowOf((WebViewHtml) page(activity, 0)).getLastLoadedUrl());
		assertTrue(index.exists());
		assertTrue(new File(offline, "site/pages/about.html").exists());
		// The climbing entry must not be written outside the unpacked folder.
		assertFalse(new File(offline, "evil.html").exists());

		Files.write(index.toPath(), "changed".getBytes());
		Launch.actMain();
		// A second launch leaves the already unpacked file as it is, so extraction happens once.
		assertEquals("changed", new String(Files.readAllBytes(index.toPath())));
	}

	@Test
	public void youTubePageOpensTheVideoOnATapOnly() throws Exception
	{
		contents(content("YOUTUBE", "http://www.youtube.com/watch?v=abc"));
		ActMain activity = Launch.actMain().get();
		WebViewHtml page = (WebViewHtml) page(activity, 0);
		assertEquals("http://www.youtube.com/watch?v=abc", shadowOf(page).getLastLoadedUrl());

		// A touch sequence with a move counts as a drag and starts nothing.
		touch(page, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Down then up counts as a tap and opens the video outside the app.
		touch(page, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.youtube.com/watch?v=abc", intent.getDataString());
	}

	private static void touch(WebViewHtml page, int... actions)
	{
		for (int action : actions)
			page.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1, 1, 0));
	}

	@Test
	public void linksBackKeyAndErrorsInsideAWebPage() throws Exception
	{
		contents(content("FACEBOOK", "http://example.com/a"));
		ActMain activity = Launch.actMain().get();
		WebViewHtml page = (WebViewHtml) page(activity, 0);
		ShadowWebView shadow = shadowOf(page);

		// An ext link is handled outside: its scheme becomes http, a viewer is started and the
		// page stays.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(page, "ext://example.com/out"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.com/out", intent.getDataString());
		assertEquals("http://example.com/a", shadow.getLastLoadedUrl());

		// An ordinary link is also claimed, but loaded in the same page without starting an
		// activity.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(page, "http://example.com/b"));
		assertEquals("http://example.com/b", shadow.getLastLoadedUrl());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// the shadow keeps no history of its own: both pages have loaded
		shadow.pushEntryToHistory("http://example.com/a");
		shadow.pushEntryToHistory("http://example.com/b");
		// With history to go back to, the back key goes back once and is consumed.
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertEquals(1, shadow.getGoBackInvocations());
		// The second press is not consumed.
		assertFalse(page.onKeyDown(KeyEvent.KEYCODE_BACK, null));

		shadow.getWebViewClient().onReceivedError(page, -2, "host not found", "http://example.com/c");
		// A load error reaches the user as a toast with its description.
		assertEquals("host not found", ShadowToast.getTextOfLatestToast());
	}
}
