/*
 * Downloads an RSS feed off the main thread each time the page's view is created, then fills a
 * list with one row per item showing its title and rendered description. Tapping a row reveals the
 * web view and loads that item's link. A failed or non-RSS feed leaves an error message in the
 * text view instead.
 */
package de.valdenia.appcreator.gui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.valdenia.appcreator.R;
import de.valdenia.appcreator.config.Content;
import de.valdenia.appcreator.style.StyleHelper;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A page that lists the items of the RSS feed at content.url and shows the one picked below.
 */
public class FragRss extends Fragment
{
	private final Content content;

	private TextView text;
	private ListView list;
	private WebViewHtml webView;

	public FragRss(Content content)
	{
		this.content = content;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.frag_rss, container, false);
		text = (TextView) view.findViewById(R.id.text);
		list = (ListView) view.findViewById(R.id.rss_listview);
		webView = (WebViewHtml) view.findViewById(R.id.rss_webview);
		// Runs again whenever the view is recreated, so each recreation fetches the feed anew.
		new RssDownloader().execute(content.url);
		return view;
	}

	/**
	 * Fetches and reads the feed; each item is its title, description and link, or null where the
	 * feed can't be fetched or read.
	 */
	private class RssDownloader extends AsyncTask<String, Integer, ArrayList<String[]>>
	{
		@Override
		protected ArrayList<String[]> doInBackground(String... params)
		{
			try
			{
				InputStream in = new URL(params[0]).openStream();
				Element rss = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
				in.close();
				// Only a root named rss is accepted; an Atom feed's root, for example, gives null
				// and so the error text.
				if (!"rss".equals(rss.getTagName()))
					return null;

				ArrayList<String[]> items = new ArrayList<String[]>();
				NodeList nodes = rss.getElementsByTagName("item");
				for (int i = 0; i < nodes.getLength(); i++)
				{
					Element item = (Element) nodes.item(i);
					// Each entry holds 0 title, 1 description and 2 link, as getView and the click
					// handler read them.
					items.add(new String[] { child(item, "title"), child(item, "description"), child(item, "link") });
				}
				return items;
			}
			catch (Exception e)
			{
				Log.e("FragRss", "feed " + params[0], e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(final ArrayList<String[]> items)
		{
			if (items == null)
			{
				text.setText(R.string.str_error_rss);
				return;
			}
			// Hidden only on success, so an empty feed shows an empty list and no message.
			text.setVisibility(View.GONE);
			// Resource id 0 goes unused for rows, since getView inflates the row layout itself.
			list.setAdapter(new ArrayAdapter<String[]>(getActivity(), 0, items)
			{
				@Override
				public View getView(int position, View row, ViewGroup parent)
				{
					if (row == null)
						row = LayoutInflater.from(getContext()).inflate(R.layout.list_item_rss, parent, false);
					// Read on each bind from the shared static color that ConfigurationHelper sets
					// from the configuration.
					row.setBackgroundColor(StyleHelper.listItemBackgroundColor);
					((TextView) row.findViewById(R.id.list_item_title)).setText(getItem(position)[0]);
					((TextView) row.findViewById(R.id.list_item_description)).setText(Html.fromHtml(getItem(position)[1]));
					return row;
				}
			});
			list.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					webView.setVisibility(View.VISIBLE);
					// An item without a link gives "" here, as child() returns.
					webView.loadUrl(items.get(position)[2]);
				}
			});
		}
	}

	private static String child(Element element, String name)
	{
		NodeList nodes = element.getElementsByTagName(name);
		// Takes the first descendant with that tag in document order, trimmed, or "" when there is
		// none.
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
	}
}
