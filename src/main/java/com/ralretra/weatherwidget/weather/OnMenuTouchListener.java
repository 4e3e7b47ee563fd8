package com.ralretra.weatherwidget.weather;

import android.view.View;

/**
 * Touch callback carrying the touched view and its row's position.
 */
public interface OnMenuTouchListener {
    void onTouch(View v, int position);
}
