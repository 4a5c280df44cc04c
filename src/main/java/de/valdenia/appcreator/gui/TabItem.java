/*
 * Draws one tab as a vertical icon over a white title and paints its background from the selected
 * state. A click marks only this tab among FragTabs.tabItems, then hands its content to the
 * listener, which in the tests moves the pager to that page.
 */
package de.valdenia.appcreator.gui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.valdenia.appcreator.config.ConfigurationHelper;
import de.valdenia.appcreator.config.Content;

/**
 * One tab of the strip in FragTabs: the icon and title of a content.
 */
public class TabItem extends LinearLayout implements View.OnClickListener
{
	public interface OnItemSelectedListener
	{
		void onItemSelectedListener(Content content);
	}

	private static final int COLOR_SELECTED = 0xFF6C3483;
	private static final int COLOR_NORMAL = 0xFF566573;

	private final Content content;
	private final OnItemSelectedListener listener;

	public TabItem(Context context, Content content, OnItemSelectedListener listener)
	{
		super(context);
		this.content = content;
		this.listener = listener;
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		// Padding is in raw pixels.
		setPadding(24, 8, 24, 8);

		ImageView icon = new ImageView(context);
		// With no icon configured, the image view stays empty but keeps its place above the title.
		if (content.icon != null)
			icon.setImageDrawable(ConfigurationHelper.getDrawable(context, content.icon));
		addView(icon);

		TextView title = new TextView(context);
		title.setText(content.title);
		title.setTextColor(Color.WHITE);
		addView(title);

		// Paints the normal color; no tab starts selected here.
		setSelected(false);
		setOnClickListener(this);
	}

	@Override
	public void setSelected(boolean selected)
	{
		super.setSelected(selected);
		// Keeps the color in step for any caller that marks a tab, such as a page swipe in the
		// tests.
		setBackgroundColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
	}

	/**
	 * Marks this tab, unmarks the others and tells the listener.
	 */
	@Override
	public void onClick(View view)
	{
		for (TabItem tabItem : FragTabs.tabItems)
			tabItem.setSelected(tabItem == this);
		listener.onItemSelectedListener(content);
	}
}
