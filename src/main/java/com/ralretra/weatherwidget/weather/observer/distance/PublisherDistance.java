/*
 * Keeps UpdateDistance listeners in an ArrayList and calls updateDistance on each, in registration
 * order, when notifyObservers runs; a listener added twice is called twice.
 */
package com.ralretra.weatherwidget.weather.observer.distance;

import java.util.ArrayList;
import java.util.List;

public class PublisherDistance implements ObserverControlDistance {

    private List<UpdateDistance> _observer;

    public PublisherDistance() {
        _observer = new ArrayList<UpdateDistance>();
    }

    @Override
    public void registerObserver(UpdateDistance update) {
        _observer.add(update);
    }

    @Override
    public void removeObserver(UpdateDistance update) {
        // Removes only the first equal entry; a listener that was never registered is ignored.
        _observer.remove(update);
    }

    @Override
    public void notifyObservers() {
        for (UpdateDistance update : _observer) {
            update.updateDistance();
        }
    }
}
