/*
 * Wraps one ad network AdView in a linear layout and passes its load results to a
 * BPAdViewListener. Setting the listener both supplies the AdMob key and starts the load, so
 * nothing is fetched before that call. A success marks the banner as having shown an ad, and every
 * later failure passes that mark along.
 */
package com.garritix.wrapper;

import android.content.Context;
import android.widget.LinearLayout;

import com.google.ads.AdView;

/**
 * The ad banner: shows an ad from the ad network with the AdMob key that its listener gives, and
 * tells the listener whether it did.
 */
public class BPAdView extends LinearLayout implements AdView.AdListener
{
	public interface BPAdViewListener
	{
		void BPAdViewDidDisplayAd(BPAdView adView);

		void BPAdViewFailedToDisplayAd(BPAdView adView, Boolean displayingOtherAd);

		String BPAdViewGetAdmobKey(BPAdView adView);
	}

	private BPAdViewListener listener;
	/**
	 * Set on the first received ad and never cleared, so after one success every failure reports
	 * true.
	 */
	private boolean displayingAd;

	public BPAdView(Context context)
	{
		super(context);
	}

	public void setBPAdViewListener(BPAdViewListener listener)
	{
		// The listener must not be null, since the next line asks it for the key; each call adds
		// one more AdView child.
		this.listener = listener;
		AdView adView = new AdView(getContext(), listener.BPAdViewGetAdmobKey(this));
		adView.setAdListener(this);
		addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		adView.loadAd();
	}

	@Override
	public void onReceiveAd(AdView adView)
	{
		displayingAd = true;
		listener.BPAdViewDidDisplayAd(this);
	}

	@Override
	public void onFailedToReceiveAd(AdView adView)
	{
		listener.BPAdViewFailedToDisplayAd(this, displayingAd);
	}
}
