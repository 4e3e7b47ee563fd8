/*
 * Callback pair reporting a search touch state and a location-search flag.
 */
package com.ralretra.weatherwidget.weather;

public interface ListenerSearch {
    void onTouchSeach(boolean isSearch);
    void searchLocation(boolean isCheck);
}
