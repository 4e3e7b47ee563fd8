/*
 * Keeps UpdateTime listeners in an ArrayList and calls updateTimeFormat on each, in registration
 * order, when notifyObservers runs.
 */
package com.ralretra.weatherwidget.weather.observer.formattime;

import java.util.ArrayList;
import java.util.List;

public class PublisherTime implements ObserverControlTime {
    private List<UpdateTime> _observers;

    public PublisherTime() {
        _observers = new ArrayList<UpdateTime>();
    }

    @Override
    public void registerObserver(UpdateTime update) {
        // Duplicates are kept, so registering the same listener twice means two updateTimeFormat
        // calls per notify.
        _observers.add(update);
    }

    @Override
    public void removeObserver(UpdateTime update) {
        _observers.remove(update);
    }

    @Override
    public void notifyObservers() {
        for (UpdateTime update : _observers) {
            update.updateTimeFormat();
        }
    }
}
