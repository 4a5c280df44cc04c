/*
 * Builds a new full-screen popup on each call and shows it against the given view: a web view with
 * the promotion server's offer page above a Close button that dismisses it. The view serves both
 * as the source of the context and as the anchor of the popup.
 */
package com.garritix.wrapper;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * The cross-promotion offer wall: a popup over a view with the offer page from the promotion
 * server and a button that closes it.
 */
public class CrossPromotion
{
	private final View view;

	public CrossPromotion(View view)
	{
		this.view = view;
	}

	public void showLikeQuickAction()
	{
		Context context = view.getContext();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);

		WebView webView = new WebView(context);
		webView.loadUrl(Defines.ServerAddress + "offerwall.html");
		// Height 0 with weight 1 lets the web view take all the height the button leaves.
		layout.addView(webView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		Button button = new Button(context);
		button.setText("Close");
		layout.addView(button);

		// Focusable, so the popup takes input while open; final so the button's listener can reach
		// it.
		final PopupWindow popup = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popup.dismiss();
			}
		});
		// throws while the view has no window yet; PromoWrapper then tries again
		popup.showAtLocation(view, Gravity.CENTER, 0, 0);
	}
}
