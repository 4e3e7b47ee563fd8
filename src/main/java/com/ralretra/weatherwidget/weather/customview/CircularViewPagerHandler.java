/*
 * Makes a ViewPager wrap around: when the first or last page is selected, it waits SET_ITEM_DELAY
 * ms and then jumps, without animation, to the matching page next to the other end, then asks the
 * weather adapter to load data. Page-change events are also passed on to mListener when it is
 * non-null, with positions shifted down by one.
 */
package com.ralretra.weatherwidget.weather.customview;

import android.support.v4.view.ViewPager;

import com.ralretra.weatherwidget.adapters.AdapterPagerWeather;
import com.ralretra.weatherwidget.models.Location.Address;

import java.util.ArrayList;

public class CircularViewPagerHandler implements ViewPager.OnPageChangeListener {
	public static final int SET_ITEM_DELAY = 300;

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private AdapterPagerWeather adapterPagerWeather;

	public CircularViewPagerHandler(ViewPager viewPager, AdapterPagerWeather adapterPagerWeather, ArrayList<Address> arrAddress) {
		mViewPager = viewPager;
		this.adapterPagerWeather = adapterPagerWeather;
	}

	@Override
	public void onPageSelected(int position) {
		handleSetCurrentItemWithDelay(position);
		invokeOnPageSelected(position);
	}

	private void handleSetCurrentItemWithDelay(final int position) {
		mViewPager.postDelayed(new Runnable() {
			@Override
			public void run() {
				handleSetCurrentItem(position);
			}
		}, SET_ITEM_DELAY);
	}

	private void handleSetCurrentItem(final int position) {
		// With 5 pages lastPosition is 4: selecting 0 jumps to 3 and selecting 4 jumps to 1, while
		// pages 1 to 3 stay where they are.
		final int lastPosition = mViewPager.getAdapter().getCount() - 1;

		if (position == 0) {
			mViewPager.setCurrentItem(lastPosition - 1, false);
		} else if (position == lastPosition) {
			mViewPager.setCurrentItem(1, false);
		}

        // Runs for every selected page, using the position that was selected rather than the page
        // jumped to.
        adapterPagerWeather.loadData(position);
	}

	private void invokeOnPageSelected(int position) {
		if (mListener != null) {
			// Subtracting one turns pager page 1 into index 0 for the listener, and page 0 into
			// -1.
			mListener.onPageSelected(position - 1);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		invokeOnPageScrollStateChanged(state);
	}

	private void invokeOnPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		invokeOnPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	private void invokeOnPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position - 1, positionOffset, positionOffsetPixels);
		}
	}
}
