/*
 * Loads the app configuration once per helper from an XML file in the contents folder, unpacking
 * the bundled zip only when that file is absent. The root element gives the ad key, header image
 * and list color, and each content element becomes a Content in document order. Any failure is
 * logged and ends reading, leaving whatever was read so far; the result is cached and never null.
 */
package de.valdenia.appcreator.config;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;

import de.valdenia.appcreator.R;
import de.valdenia.appcreator.style.StyleHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the app's configuration from contents/ under the external files folder, where
 * WebViewHtml also finds contents/OfflineHTML/. The bundled contents are unpacked there first.
 */
public class ConfigurationHelper
{
	private final Context context;
	private Configuration configuration;

	public ConfigurationHelper(Context context)
	{
		this.context = context;
	}

	public Configuration getConfiguration()
	{
		// Cached after the first read, so later changes to the files reach only a new helper.
		if (configuration == null)
			configuration = read();
		return configuration;
	}

	public String getAdmobKey()
	{
		return getConfiguration().admobKey;
	}

	public static Drawable getDrawable(Context context, String file)
	{
		// Gives null when the file is missing or can't be decoded, since createFromPath then has
		// no bitmap.
		return Drawable.createFromPath(new File(context.getExternalFilesDir(null), "contents/" + file).getPath());
	}

	private Configuration read()
	{
		Configuration configuration = new Configuration();
		File dir = new File(context.getExternalFilesDir(null), "contents");
		File xml = new File(dir, context.getString(R.string.config_xml_file));
		try
		{
			// Contents that a user has put there are read as they are.
			if (!xml.exists())
				unzip(context.getAssets().open(context.getString(R.string.config_zip_file)), dir);

			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getDocumentElement();
			configuration.admobKey = attribute(root, "admobKey");
			configuration.style.header = attribute(root, "header");
			String color = attribute(root, "listItemBackgroundColor");
			// A bad color such as "blue-ish" makes parseColor throw, which skips every content
			// element below.
			if (color != null)
				StyleHelper.listItemBackgroundColor = Color.parseColor(color);

			NodeList nodes = root.getElementsByTagName("content");
			for (int i = 0; i < nodes.getLength(); i++)
			{
				Element node = (Element) nodes.item(i);
				Content content = new Content();
				// valueOf is exact and case-sensitive: "youtube" or an unknown type throws,
				// keeping only the contents added before it.
				content.type = Content.Type.valueOf(node.getAttribute("type"));
				// getAttribute gives "" for a missing attribute, so url and title are never null,
				// unlike the fields read through attribute().
				content.url = node.getAttribute("url");
				content.title = node.getAttribute("title");
				content.icon = attribute(node, "icon");
				configuration.contents.add(content);
			}
		}
		catch (Exception e)
		{
			Log.e("ConfigurationHelper", "read", e);
		}
		return configuration;
	}

	private static String attribute(Element element, String name)
	{
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	private static void unzip(InputStream in, File dir) throws IOException
	{
		ZipInputStream zip = new ZipInputStream(in);
		byte[] buffer = new byte[4096];
		for (ZipEntry entry; (entry = zip.getNextEntry()) != null;)
		{
			File file = new File(dir, entry.getName());
			file.getParentFile().mkdirs();
			if (entry.isDirectory())
				continue;
			OutputStream out = new FileOutputStream(file);
			// read returns -1 at the end of the current entry, not of the whole archive, so each
			// file gets only its own bytes.
			for (int read; (read = zip.read(buffer)) != -1;)
				out.write(buffer, 0, read);
			out.close();
		}
		zip.close();
	}
}
