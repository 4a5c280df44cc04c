/*
 * Builds the main screen from the configured content list, which is stored in a static field and
 * turned into one fragment per entry inside a ViewPager. The pager and the tab strip are kept in
 * step: a page change calls onClick on the tab item at the same index, and a tab selection arrives
 * through onItemSelectedListener, which moves the pager and scrolls the tabs. It also shows an
 * optional header image and hosts a banner whose visibility follows the ad callbacks.
 */
package de.valdenia.appcreator.gui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garritix.wrapper.BPAdView;
import com.garritix.wrapper.PromoWrapper;

import de.valdenia.appcreator.R;
import de.valdenia.appcreator.config.ConfigurationHelper;
import de.valdenia.appcreator.config.Content;
import de.valdenia.appcreator.style.StyleHelper;

import java.util.ArrayList;

public class ActMain extends FragmentActivity implements TabItem.OnItemSelectedListener, BPAdView.BPAdViewListener
{  

	private ContentPagerAdapter mAdapter;

	private ViewPager mPager;

	static final int NUM_ITEMS = 10;

	private ConfigurationHelper configurationHelper;

	static ArrayList<Content> contents;

	//Subview to add the ad
	private LinearLayout adView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// No saved state is passed to the base class, so the fragment manager restores no
		// fragments and the adapter below builds a fresh set on each creation.
		super.onCreate(null);

		setContentView(R.layout.act_main);

		configurationHelper = new ConfigurationHelper(this);
		// contents must be filled before ContentPagerAdapter is constructed, because its
		// constructor iterates this static list.
		contents = new ConfigurationHelper(getApplicationContext()).getConfiguration().getContents();

		mAdapter = new ContentPagerAdapter(getSupportFragmentManager(), getApplicationContext());

		mPager = (ViewPager)findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos)
			{
				// Pager position is used directly as an index into the tab items, so the tabs must
				// be in the same order and count as the contents list.
				FragTabs.tabItems.get(pos).onClick(null);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});

		Drawable drawableHeader = configurationHelper.getConfiguration().getStyle()
				.getHeader(getApplicationContext());
		// The header is optional; when the style yields no drawable, the image view keeps what the
		// layout gives it.
		if (drawableHeader != null)
		{
			ImageView ivHeader = (ImageView) findViewById(R.id.main_iv_header);
			ivHeader.setImageDrawable(drawableHeader);
			ivHeader.setBackgroundColor(StyleHelper.listItemBackgroundColor);

		}
		// on each app start; notify promowrapper
		PromoWrapper.appDidLaunch(findViewById(R.id.main_ll));

        adView = (LinearLayout) findViewById(R.id.main_ll_adview);
        // Registering this activity as listener lets the three callbacks below show or hide the
        // banner and supply its key.
        BPAdView bpAdView = PromoWrapper.showAdAtTopOfView(adView);
        bpAdView.setBPAdViewListener(this);

	}

	@Override
	protected void onDestroy()
	{
		// ends the analytics session that appDidLaunch started
		PromoWrapper.appDidStop(this);
		super.onDestroy();
	}

	/**
	 * Static, so it reads the outer static contents list, which onCreate fills first; fragments
	 * are created up front, one per Content in list order, so pager position i matches contents
	 * index i.
	 */
	public static class ContentPagerAdapter extends FragmentPagerAdapter
	{
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();

		public ContentPagerAdapter(FragmentManager fm, Context context)
		{
			super(fm);

			for (Content content: contents)
			{
				// RSS gets FragRss, MOVIE, AUDIO and PDF get FragMedia, and every other type,
				// including any not listed, falls through to FragWebView; default is the last
				// branch, so no break is needed there.
				switch (content.type)
				{
					case RSS:
						FragRss fragRss = new FragRss(content);
						fragments.add(fragRss);
						break;
					case MOVIE:
					case AUDIO:
					case PDF:
						FragMedia fragMedia = new FragMedia(content);
						fragments.add(fragMedia);
						break;
					case FACEBOOK:
					case TWITTER:
					case ONLINEWEBSITE:
					case YOUTUBE:
					case OFFLINEHTML:
					default:
						FragWebView fragWebView = new FragWebView(content);
						fragments.add(fragWebView);

				}
			}
		}

		@Override
		public int getCount()
		{
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position)
		{
			return fragments.get(position); 
		}
	}

	@Override
	public void onItemSelectedListener(Content content)
	{
		if (contents != null && content != null && mPager != null && FragTabs.tabItems != null)
		{
			// indexOf relies on Content equality and finds the first matching entry; the same
			// index drives both the pager and the tab scroll.
			mPager.setCurrentItem(contents.indexOf(content), true);
			FragTabs.scrollToSelected(contents.indexOf(content));
		}
	}

	//BPAdViewListener Callbacks
    @Override
    public void BPAdViewDidDisplayAd(BPAdView adView) {
        Log.i("ActMain", "BPAdViewDidDisplayAd called");
        // show the BPAdView now that it displays an ad
        adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void BPAdViewFailedToDisplayAd(BPAdView adView, Boolean displayingOtherAd) {
        Log.i("ActMain", "BPAdViewFailedToDisplayAd called; displayingOtherAd: " + displayingOtherAd);
        // hide the BPAdView when it doesn't display another ad instead
        if (!displayingOtherAd) {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public String BPAdViewGetAdmobKey(BPAdView bpAdView) {
        // The key is read from the configuration helper each time the ad view asks for it.
        return configurationHelper.getAdmobKey();
    }
	
}
