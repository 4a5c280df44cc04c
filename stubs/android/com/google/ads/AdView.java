package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the AdMob banner, which can't be had here: a plain placeholder that fills when it
 * is given a key and fails without one.
 */
public class AdView extends TextView
{
	public interface AdListener
	{
		void onReceiveAd(AdView adView);

		void onFailedToReceiveAd(AdView adView);
	}

	private final String key;
	private AdListener listener;

	public AdView(Context context, String key)
	{
		super(context);
		this.key = key;
	}

	public void setAdListener(AdListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Shows a fixed placeholder at once; the real banner fetches ads online.
	 */
	public void loadAd()
	{
		if (key == null || key.length() == 0)
		{
			listener.onFailedToReceiveAd(this);
			return;
		}
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(0xFFFFD54F);
		setHeight(60);
		listener.onReceiveAd(this);
	}
}
