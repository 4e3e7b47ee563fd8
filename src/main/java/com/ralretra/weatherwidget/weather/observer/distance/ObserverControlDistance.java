/*
 * Contract for a publisher that keeps UpdateDistance listeners and calls them together.
 */
package com.ralretra.weatherwidget.weather.observer.distance;

public interface ObserverControlDistance {
    void registerObserver(UpdateDistance update);

    void removeObserver(UpdateDistance update);

    void notifyObservers();
}
