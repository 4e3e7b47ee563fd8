/*
 * Keeps UpdateTemperature listeners in an ArrayList and calls updateTemperature on each, in
 * registration order, when notifyObservers runs.
 */
package com.ralretra.weatherwidget.weather.observer.teamp;

import java.util.ArrayList;
import java.util.List;

public class PublisherTemPerature implements ObserverControlTemPerature {
    private List<UpdateTemperature> _observers;

    public PublisherTemPerature() {
        _observers = new ArrayList<UpdateTemperature>();
    }

    @Override
    public void registerObserver(UpdateTemperature update) {
        _observers.add(update);
    }

    @Override
    public void removeObserver(UpdateTemperature update) {
        _observers.remove(update);
    }

    @Override
    public void notifyObservers() {
        // If a listener adds or removes a listener from inside its callback, this for-each
        // iterator throws ConcurrentModificationException.
        for (UpdateTemperature update : _observers) {
            update.updateTemperature();
        }
    }
}
