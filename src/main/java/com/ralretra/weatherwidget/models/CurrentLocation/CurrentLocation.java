/*
 * Serializable holder for a list of AddressLocation results. The list stays null until setResults
 * is called, so callers must check getResults for null.
 */
package com.ralretra.weatherwidget.models.CurrentLocation;

import java.io.Serializable;
import java.util.ArrayList;

public class CurrentLocation implements Serializable {

    ArrayList<AddressLocation> results;

    public ArrayList<AddressLocation> getResults() {
        return results;
    }

    public void setResults(ArrayList<AddressLocation> results) {
        this.results = results;
    }
}
