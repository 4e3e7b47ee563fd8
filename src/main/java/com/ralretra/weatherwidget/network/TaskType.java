/*
 * Identifies which kind of request a callback belongs to; GetWeatherDataHelper also appends the
 * name to its request tag.
 */
package com.ralretra.weatherwidget.network;

public enum TaskType {
    ADDRESS_DETAILS,
    WEATHER_REQUEST,
    LOCATION_REQUEST,
    CURRENT_LOCATION_IP,
    LOCK_WEATHER,
    NOTIFI_WEATHER,
    WIDGET_WEATHER,
    NOTIFI_TEMP_WEATHER
}
