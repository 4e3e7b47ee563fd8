/*
 * Contract for a ViewPager page indicator that is itself a page-change listener, binds to a pager,
 * optionally at a starting page, and is told when data changes.
 */
package com.ralretra.weatherwidget.weather;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
  void setViewPager(ViewPager view);
  void setViewPager(ViewPager view, int initialPosition);
  void setCurrentItem(int item);
  void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
  void notifyDataSetChanged();
}
