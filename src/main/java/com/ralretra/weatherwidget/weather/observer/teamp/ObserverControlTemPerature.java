/*
 * Contract for a publisher that keeps UpdateTemperature listeners and calls them together.
 */
package com.ralretra.weatherwidget.weather.observer.teamp;

public interface ObserverControlTemPerature {
    void registerObserver(UpdateTemperature update);

    void removeObserver(UpdateTemperature update);

    void notifyObservers();
}
