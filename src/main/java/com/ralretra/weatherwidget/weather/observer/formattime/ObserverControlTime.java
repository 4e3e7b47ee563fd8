/*
 * Contract for a publisher that keeps UpdateTime listeners and calls them together.
 */
package com.ralretra.weatherwidget.weather.observer.formattime;

public interface ObserverControlTime {
    void registerObserver(UpdateTime update);

    void removeObserver(UpdateTime update);

    void notifyObservers();


}
