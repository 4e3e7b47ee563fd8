/*
 * Two coordinates set in the constructor and only read afterwards; LocationService saves one
 * inside an Address as the fix's position.
 */
package com.ralretra.weatherwidget.models.Location;

import java.io.Serializable;

/**
 * A point: latitude and longitude in degrees.
 */
public class Location implements Serializable {
    private double lat;
    private double lng;

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
