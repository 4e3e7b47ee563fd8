/*
 * Callback that PublisherDistance.notifyObservers runs on each registered listener.
 */
package com.ralretra.weatherwidget.weather.observer.distance;

public interface UpdateDistance {
    void updateDistance();
}
