/*
 * Builds a horizontal strip of TabItems, one per content in ActMain.contents, and keeps the list
 * and the scroll view in static fields shared with TabItem and callers of scrollToSelected. The
 * strip is filled in onActivityCreated, after onCreateView has made the scroll view, and the first
 * tab starts selected.
 */
package de.valdenia.appcreator.gui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import de.valdenia.appcreator.config.Content;

import java.util.ArrayList;

/**
 * The strip of tabs above the pages: one TabItem per content, in the order of ActMain's pages.
 */
public class FragTabs extends Fragment
{
	public static ArrayList<TabItem> tabItems;

	private static HorizontalScrollView scrollView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		scrollView = new HorizontalScrollView(getActivity());
		scrollView.setHorizontalScrollBarEnabled(false);
		return scrollView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The <fragment> tag creates this fragment before ActMain has read its contents; they are
		// there by now.
		LinearLayout strip = new LinearLayout(getActivity());
		tabItems = new ArrayList<TabItem>();
		for (Content content : ActMain.contents)
		{
			// The activity must implement TabItem.OnItemSelectedListener, or this cast fails.
			TabItem tabItem = new TabItem(getActivity(), content, (TabItem.OnItemSelectedListener) getActivity());
			tabItems.add(tabItem);
			strip.addView(tabItem);
		}
		if (!tabItems.isEmpty())
			tabItems.get(0).setSelected(true);
		scrollView.addView(strip);
	}

	/**
	 * Scrolls the strip so that the tab at index stands in its middle.
	 */
	public static void scrollToSelected(int index)
	{
		View tabItem = tabItems.get(index);
		// Needs onActivityCreated to have run. Example: tab left 600, width 120, strip 480 gives
		// 600 - 180 = 420, so the tab's middle 660 sits at 420 + 240; negative results for the
		// first tabs are clamped by smoothScrollTo.
		scrollView.smoothScrollTo(tabItem.getLeft() - (scrollView.getWidth() - tabItem.getWidth()) / 2, 0);
	}
}
