/*
 * Hands the whole content to a fresh WebViewHtml on every view creation, leaving how it is loaded,
 * by address or from an unpacked package, to that view.
 */
package de.valdenia.appcreator.gui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.valdenia.appcreator.config.Content;

/**
 * A page that shows its content in a WebViewHtml.
 */
public class FragWebView extends Fragment
{
	private final Content content;

	public FragWebView(Content content)
	{
		this.content = content;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		WebViewHtml webView = new WebViewHtml(getActivity());
		webView.loadContent(content);
		return webView;
	}
}
