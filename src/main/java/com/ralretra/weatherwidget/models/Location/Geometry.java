/*
 * Holds a place's point; LocationService and the tests build one from a latitude and longitude
 * pair.
 */
package com.ralretra.weatherwidget.models.Location;

import java.io.Serializable;

/**
 * Where a geocoding result lies.
 */
public class Geometry implements Serializable {
    private Location location;

    public Geometry(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
