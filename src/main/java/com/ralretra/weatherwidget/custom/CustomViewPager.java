/*
 * A ViewPager whose swiping can be switched off through setPagingEnabled, and which catches
 * exceptions from page changes and touch handling. Touch events are refused by returning false
 * while paging is off, while there are no child views, or while the adapter reports zero pages.
 * setCurrentItem failures are only logged.
 */
package com.ralretra.weatherwidget.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.utility.DebugLog;

public class CustomViewPager extends ViewPager {
	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Starts true, so the pager swipes until told otherwise. setCurrentItem calls ignore this
	 * flag.
	 */
	private boolean isPagingEnabled = true;

	public void setPagingEnabled(boolean isPagingEnable) {
		this.isPagingEnabled = isPagingEnable;

	}

	@Override
	public void setCurrentItem(int item) {
		try {
			super.setCurrentItem(item);
		} catch (Exception e) {
			DebugLog.loge(e);
		}

	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		try {
			super.setCurrentItem(item, smoothScroll);
		} catch (Exception e) {
			DebugLog.loge(e);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			if (isPagingEnabled) {
				if (getChildCount() == 0)
					return false;
				if (getAdapter() != null)
					if (getAdapter().getCount() == 0)
						return false;
				return super.onTouchEvent(ev);
			} else
				return false;
		} catch (Exception e) {
			// Returning false leaves the event unconsumed, so it goes back to the parent instead
			// of crashing the gesture.
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			if (isPagingEnabled) {
				if (getChildCount() == 0)
					return false;
				if (getAdapter() != null)
					if (getAdapter().getCount() == 0)
						return false;
				return super.onInterceptTouchEvent(ev);
			} else
				return false;
		} catch (Exception e) {
			return false;
		}
	}

}
