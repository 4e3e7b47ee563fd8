/*
 * Callback that PublisherTime.notifyObservers runs on each registered listener.
 */
package com.ralretra.weatherwidget.weather.observer.formattime;

public interface UpdateTime {
    void updateTimeFormat();
}
