/*
 * Extends WebView to show one configured Content item. Both constructors store the context and
 * then call setup, which turns on JavaScript and zoom, reports load progress to the hosting
 * Activity, tracks whether a page is loading, and routes link clicks. loadContent chooses how to
 * load by content type. For offline HTML it extracts a zip archive from the app's external files
 * directory on first use. The back key steps back through history when it can.
 */
package de.valdenia.appcreator.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import de.valdenia.appcreator.config.Content;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class WebViewHtml extends WebView
{
	/**
	 * Set true in onPageStarted and false in onPageFinished; isLoading reports it.
	 */
	private boolean bLoading;
	private void setup()
	{
		final Context context = this.context;
		// The cast requires the view to be built with an Activity context; any other context
		// throws ClassCastException here.
		final Activity activity = (Activity) context;
		this.getSettings().setJavaScriptEnabled(true);
		this.getSettings().setPluginsEnabled(true);
		this.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		this.getSettings().setSupportMultipleWindows(true);
		this.setVerticalScrollBarEnabled(true);
		this.setHorizontalScrollBarEnabled(true);
		this.getSettings().setDomStorageEnabled(true);

		this.getSettings().setBuiltInZoomControls(true);
		this.getSettings().setLoadWithOverviewMode(true);
		this.getSettings().setUseWideViewPort(true);
		this.getSettings().setSupportZoom(true);

		this.setWebChromeClient(new WebChromeClient()
		{
			public void onProgressChanged(WebView view, int progress)
			{
				// The chrome client reports 0 to 100, while Activity.setProgress uses a 0 to 10000
				// scale, so 50 percent becomes 5000.
				activity.setProgress(progress * 100);
			}
		});

		this.setWebViewClient(new WebViewClient()
		{
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				Toast.makeText(context, description, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				bLoading = false;
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				bLoading = true;
				super.onPageStarted(view, url, favicon);
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				if(url.startsWith("ext"))
				{
					// the 'special url' ext:// represents an external link 
					String extUrl = url.replace("ext://", "http://");

					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(extUrl)));
				}
				else
				{
					loadUrl(url);
				}
				return true;
			}
		});
	}
	
	public WebViewHtml(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// The context must be assigned before setup runs, since setup reads this field.
		this.context = context;
		setup();
	}

	public WebViewHtml(Context context)
	{
		super(context);
		this.context = context;
		setup();
	}

	private Context context;

	public boolean isLoading()
	{
		return bLoading;
	}
	/**
	 * Returns true only when a history step was taken, so callers can fall back to their own back
	 * handling otherwise.
	 */
	public boolean goBackIfPossible()
	{
		boolean bHandled = false;
		if(canGoBack())
		{
			goBack();
			bHandled = true;
		}

		return bHandled;
	}
	
	public void loadContent(Content content)
	{
		switch(content.type)
		{
			case ONLINEWEBSITE:
			{
				loadUrl(content.url);
				break;
			}

			case OFFLINEHTML:
			{
				String urlIntern = content.url;
				// The name is cut at the first ".zip": "guide.zip" gives "guide" and the page path
				// <external files>/contents/OfflineHTML/guide/index.html.
				urlIntern = urlIntern.substring(0, urlIntern.indexOf(".zip"));

				String root = context.getExternalFilesDir(null) + "/contents/OfflineHTML/";
				
				String url = root + urlIntern + "/index.html";
				
				File file = new File(url);
				// Extraction runs only when index.html is missing; unzip deletes the archive
				// afterwards, so later loads depend on the extracted folder alone.
				if(!file.exists())
					unzip( urlIntern, root + urlIntern + "/");

				url = "file://"+url;
				loadUrl(url);
			break;
			}

			case YOUTUBE:
			{
				this.getSettings().setJavaScriptEnabled(true);
				this.getSettings().setPluginState(WebSettings.PluginState.ON);
				this.getSettings().setPluginsEnabled(true);
				this.setVerticalScrollBarEnabled(false);
				this.setHorizontalScrollBarEnabled(false);

				this.loadUrl(content.url);

				// bClick becomes true on ACTION_DOWN and is cleared by any other non-UP event such
				// as a move, so only a plain tap opens the video URL externally. Returning true
				// consumes every touch, so the page itself receives none.
				this.setOnTouchListener(new View.OnTouchListener() {
					boolean bClick = false;

					@Override
					public boolean onTouch(View view, MotionEvent e)
					{
						if (e.getAction() != MotionEvent.ACTION_UP) 
						{ 
							bClick = false;
						}
						if (e.getAction() == MotionEvent.ACTION_DOWN)
						{
							bClick = true;
						}
						if (e.getAction() == MotionEvent.ACTION_UP && bClick)
						{
							// open Youtube
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(content.url)));
						}

						return true;
					}
				});
				break;
			}

			case TWITTER:
			{
				this.getSettings().setUserAgentString("silly_that_i_have_to_do_this");
				this.getSettings().setJavaScriptEnabled(true);
				this.getSettings().setPluginState(WebSettings.PluginState.ON);
				this.getSettings().setPluginsEnabled(true);
				this.loadUrl(content.url);
				break;
			}

			case FACEBOOK:
			default:
			{
				this.loadUrl(content.url);
			}
		}
	}
	
	private void unzip(String urlIntern, String dest)
	{
		try
		{
			File zipFile = new File(context.getExternalFilesDir(null)+"/contents/OfflineHTML/" + urlIntern + ".zip");

			File contentDir = new File(context.getExternalFilesDir(null)+"/contents/OfflineHTML/"+urlIntern+"/");
			contentDir.mkdirs();

			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(zipFile));
			ZipInputStream zipInputStream = new ZipInputStream(bis);

			// The trailing separator keeps a sibling folder such as "guide2" from passing a prefix
			// test against "guide".
			String destPath = new File(dest).getCanonicalPath() + File.separator;

			ZipEntry zipEntry = null;
			while ((zipEntry = zipInputStream.getNextEntry()) != null)
			{
				String zipEntryName = zipEntry.getName();
				File file = new File(dest + zipEntryName);
				// skip entries that would be written outside the destination directory
				if (!file.getCanonicalPath().startsWith(destPath))
					continue;
				if (zipEntry.isDirectory())
					file.mkdirs();
				else
				{
					// Each file entry is copied in 4096-byte chunks until read returns -1 at the
					// end of that entry.
					byte[] buffer = new byte[4096];
					file.getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(file);
					BufferedOutputStream bos = new BufferedOutputStream(fos, 4096);
					int read = 0;
					while ((read = zipInputStream.read(buffer, 0, 4096)) != -1)
						bos.write(buffer, 0, read);
					bos.flush();
					bos.close();
				}
			}

			zipInputStream.close();

			// The archive is deleted only after every entry was processed; on an exception the
			// catch logs it and the archive stays in place.
			zipFile.delete();
		}
		catch (Exception e)
		{
			Log.e("WebViewHtml", "unzip", e);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Other keys, and back with no history, return false, leaving the event unhandled by this
		// view.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return goBackIfPossible();

		return false;
	}
}
