package com.ralretra.weatherwidget.models.CurrentLocation;

import com.ralretra.weatherwidget.models.Location.Geometry;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One reverse-geocoding result: its address, where it lies and its parts.
 */
public class AddressLocation implements Serializable {
    private String formatted_address;
    private Geometry geometry;
    private ArrayList<Components> address_components;

    public String getFormatted_address() {
        return formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }
}
