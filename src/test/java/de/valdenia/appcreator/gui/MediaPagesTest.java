/*
 * Checks how ActMain shows RSS, movie, audio and PDF pages. Before each test, a three-item feed
 * and a plain HTML page are written to a temporary folder and served over real HTTP by a fresh
 * PromoServer, which is stopped afterwards. Each test writes its own config.xml, launches the
 * activity through Launch and then inspects the pages that the pager built.
 */
package de.valdenia.appcreator.gui;

import static de.valdenia.appcreator.gui.Launch.content;
import static de.valdenia.appcreator.gui.Launch.contents;
import static de.valdenia.appcreator.gui.Launch.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.valdenia.appcreator.R;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.PromoServer;

@RunWith(RobolectricTestRunner.class)
public class MediaPagesTest
{
	/**
	 * JUnit creates a fresh folder for each test and deletes it afterwards, and the server serves
	 * files from its root.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private PromoServer server;

	@Before
	public void serveFeeds() throws Exception
	{
		StringBuilder feed = new StringBuilder("<rss version=\"2.0\"><channel><title>Feed</title>");
		// The descriptions carry escaped <b> tags, e.g. &lt;b&gt;Text 2&lt;/b&gt;, which the first
		// test expects to see shown as the bare "Text 2".
		for (int i = 1; i <= 3; i++)
			feed.append("<item><title>Item " + i + "</title><description>&lt;b&gt;Text " + i
					+ "&lt;/b&gt;</description><link>http://example.com/" + i + "</link></item>");
		Files.write(folder.newFile("feed.xml").toPath(), (feed + "</channel></rss>").getBytes());
		// This page is served with status 200 but is not a feed, so the error test also covers a
		// fetch that succeeds but cannot be read.
		Files.write(folder.newFile("page.html").toPath(), "<html><body>no feed</body></html>".getBytes());
		server = Launch.server(folder.getRoot());
	}

	@After
	public void stopServer()
	{
		// Stopping the server frees its port and thread before the next test starts a new one.
		server.stop();
	}

	@Test
	public void rssFeedListsItsItemsAndShowsThePickedOne() throws Exception
	{
		contents(content("RSS", server.address() + "feed.xml"));
		final View page = page(Launch.actMain().get(), 0);
		final ListView list = (ListView) page.findViewById(R.id.rss_listview);
		// The adapter appears only after the feed has been fetched and read, so the test waits for
		// it instead of asserting at once.
		Launch.waitFor(() -> list.getAdapter() != null);

		assertEquals(3, list.getAdapter().getCount());
		// The text view that carries errors stays hidden when the feed reads fine.
		assertEquals(View.GONE, page.findViewById(R.id.text).getVisibility());
		// Position 1 is the second item, hence "Item 2" and the link example.com/2.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Item 2", ((TextView) row.findViewById(R.id.list_item_title)).getText().toString());
		assertEquals("Text 2", ((TextView) row.findViewById(R.id.list_item_description)).getText().toString());

		list.performItemClick(row, 1, 1);
		WebViewHtml webView = (WebViewHtml) page.findViewById(R.id.rss_webview);
		assertEquals(View.VISIBLE, webView.getVisibility());
		// The shadow records loadUrl calls instead of rendering them, so the link can be read
		// back.
		assertEquals("http://example.com/2", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void feedThatCannotBeFetchedOrReadShowsTheError() throws Exception
	{
		// missing.xml has no file behind it, so the server answers 404 with an empty body;
		// page.html answers 200 but holds no RSS. Both pages must end up showing the same error
		// text.
		contents(content("RSS", server.address() + "missing.xml"), content("RSS", server.address() + "page.html"));
		ActMain activity = Launch.actMain().get();
		String error = activity.getString(R.string.str_error_rss);
		for (int i = 0; i < 2; i++)
		{
			final TextView text = (TextView) page(activity, i).findViewById(R.id.text);
			// Each page fetches on its own, so the wait runs per page; the assert after it fails
			// if 5 s pass without the text.
			Launch.waitFor(() -> error.equals(text.getText().toString()));
			assertEquals(error, text.getText().toString());
		}
	}

	@Test
	public void mediaOpenInTheirViewerApp() throws Exception
	{
		// types and mimeTypes pair up by index, and so do the page positions and the example.com
		// paths 0 to 2.
		String[] types = { "MOVIE", "AUDIO", "PDF" };
		String[] mimeTypes = { "video/*", "audio/*", "application/pdf" };
		contents(content(types[0], "http://example.com/0"), content(types[1], "http://example.com/1"),
				content(types[2], "http://example.com/2"));
		ActMain activity = Launch.actMain().get();
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
		for (int i = 0; i < 3; i++)
		{
			page(activity, i).findViewById(R.id.frag_media).performClick();
			// getNextStartedActivity removes and returns the oldest recorded intent, so each round
			// reads the intent its own click started.
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(mimeTypes[i], intent.getType());
			assertEquals("http://example.com/" + i, intent.getDataString());
		}
	}

	@Test
	public void pdfWithNoViewerAppShowsItsText() throws Exception
	{
		contents(content("PDF", "http://example.com/d.pdf"));
		ActMain activity = Launch.actMain().get();
		// This is set after the launch, so only the click below is checked. From then on,
		// startActivity throws ActivityNotFoundException when no registered activity resolves the
		// intent, and the page is expected to answer with the act_not_found_pdf text.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		View page = page(activity, 0);

		page.findViewById(R.id.frag_media).performClick();
		// Null means that no intent was recorded for the start that failed.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.act_not_found_pdf), ((TextView) page.findViewById(R.id.text)).getText().toString());
	}
}
