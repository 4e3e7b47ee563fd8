/*
 * Callback that hands a list of WeatherEntity objects to its implementer.
 */
package com.ralretra.weatherwidget.weather;

import com.ralretra.weatherwidget.models.Weather.WeatherEntity;

import java.util.List;

public interface OnPushDataWidget {
    void onPush(List<WeatherEntity> list);
}
