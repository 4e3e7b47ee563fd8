package com.ralretra.weatherwidget.weather;

import android.view.View;

/**
 * Touch callback carrying the touched view and an integer dx.
 */
public interface OnMenuTouchListener {
    void onTouch(View v, int dx);
}
