/*
 * Click callback passing the clicked view and the isPushNotiFall flag.
 */
package com.ralretra.weatherwidget.weather;

import android.view.View;

public interface OnMenuClickListener {
    void onClick(View view, boolean isPushNotiFall);
}
