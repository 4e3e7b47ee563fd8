package com.ralretra.weatherwidget.models.Location;

import java.util.ArrayList;

/**
 * A geocoding search answer: the places found, best match first.
 */
public class ResultSearch {
    private ArrayList<Address> results;

    public ArrayList<Address> getResults() {
        return results;
    }
}
