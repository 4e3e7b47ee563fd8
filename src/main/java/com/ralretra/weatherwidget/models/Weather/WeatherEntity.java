/*
 * Holds one parsed forecast: current conditions, an hourly block and a daily block. It also
 * carries two fields the app sets itself, the formatted address and the fetch time. The test ages
 * a cached forecast by subtracting six minutes from System.currentTimeMillis, which makes the
 * fetch time epoch milliseconds.
 */
package com.ralretra.weatherwidget.models.Weather;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The forecast response for one place, plus the address it was fetched for and when.
 */
public class WeatherEntity implements Serializable {
    /**
     * Kept as strings, unlike the double coordinates of Location.
     */
    private String latitude;
    private String longitude;
    private String timezone;
    private Currently currently;
    private Block<DataHour> hourly;
    private Block<DataDay> daily;
    private String addressFormatted;
    private long updatedTime;

    /**
     * The hourly or daily block: its entries in time order.
     */
    public static class Block<T> implements Serializable {
        /**
         * Starts as an empty list, so a block built in code returns an empty list rather than
         * null.
         */
        private ArrayList<T> data = new ArrayList<>();

        public ArrayList<T> getData() {
            return data;
        }
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getTimezone() {
        return timezone;
    }

    public Currently getCurrently() {
        return currently;
    }

    public void setCurrently(Currently currently) {
        this.currently = currently;
    }

    public Block<DataHour> getHourly() {
        return hourly;
    }

    public Block<DataDay> getDaily() {
        return daily;
    }

    public String getAddressFormatted() {
        return addressFormatted;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }
}
