package com.ralretra.weatherwidget.weather.observer.teamp;

/**
 * Callback from PublisherTemPerature; no unit is passed, so implementers reread the preference
 * themselves.
 */
public interface UpdateTemperature {
    void updateTemperature();
}
