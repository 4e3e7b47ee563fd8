/*
 * Callback for a tap or long press on an item at a position.
 */
package com.ralretra.weatherwidget.weather;

import android.view.View;

public interface ItemClickListener {
  void onClick(View view, int position, boolean isLongClick);
}
