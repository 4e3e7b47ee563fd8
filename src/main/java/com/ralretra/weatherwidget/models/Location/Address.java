/*
 * Serializable address entry with an id, display text and Geometry, plus a boolean flag that the
 * two-argument constructor sets together with the text.
 */
package com.ralretra.weatherwidget.models.Location;

import java.io.Serializable;

public class Address implements Serializable {
    private int id;
    private String formatted_address;
    private Geometry geometry;
    private boolean isAdView;

    public Address() {

    }

    /**
     * Sets only the text and the flag, so id stays 0 and geometry stays null.
     */
    public Address(String formatted_address, boolean isAdView) {
        this.formatted_address = formatted_address;
        this.isAdView = isAdView;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isAdView() {
        return isAdView;
    }

    public void setAdView(boolean adView) {
        isAdView = adView;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }
}
