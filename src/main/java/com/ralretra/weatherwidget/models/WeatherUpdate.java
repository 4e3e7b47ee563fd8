package com.ralretra.weatherwidget.models;

import com.ralretra.weatherwidget.models.Weather.WeatherEntity;

/**
 * A cached forecast: the data, when it was fetched (milliseconds) and for which place.
 */
public class WeatherUpdate {
    private WeatherEntity weatherData;
    private long time;
    private String location_name;

    public WeatherEntity getWeatherData() {
        return weatherData;
    }

    public void setWeatherData(WeatherEntity weatherData) {
        this.weatherData = weatherData;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setLocation_name(String location_name) {
        this.location_name = location_name;
    }
}
