package com.ralretra.weatherwidget.models.Weather;

/**
 * One hour of the hourly block: the same values as the current conditions, for that hour.
 */
public class DataHour extends Currently {
}
