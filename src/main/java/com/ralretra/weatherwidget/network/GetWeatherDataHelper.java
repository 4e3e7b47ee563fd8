/*
 * Decides whether a weather request should go out and then sends it. The two public entry points
 * differ only in which age threshold they compare the last update time against. Both then fall
 * through to getData, which lets this helper have one request in flight at a time through the
 * requesting flag. getData passes the built URL, a tag and the caller's callback to
 * VolleyNetworkService. A skipped request is reported through onError with code -101 and an empty
 * message, which is the same signal that is used when a request is already running.
 */
package com.ralretra.weatherwidget.network;

import android.util.Log;

import com.ralretra.weatherwidget.utils.Utils;
import com.ralretra.weatherwidget.weather.Const;

public class GetWeatherDataHelper {
    private static final String REQUEST_TAG = "GET_WEATHER_DATA";

    private RequestCallback requestCallback;
    /**
     * Set true when a request is sent; nothing in this class clears it, so the owner must call
     * setRequesting(false) before this helper will send again.
     */
    private boolean requesting = false;
    /**
     * WEATHER_REQUEST unless the two-argument constructor is used; the value is returned in every
     * callback and is appended to the request tag.
     */
    private TaskType taskType = TaskType.WEATHER_REQUEST;

    public GetWeatherDataHelper(RequestCallback requestCallback) {
        this.requestCallback = requestCallback;
    }

    public GetWeatherDataHelper(TaskType taskType, RequestCallback requestCallback) {
        this.requestCallback = requestCallback;
        this.taskType = taskType;
    }

    public void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }

    public void getWeatherData(double lat, double lng, long timeUpdated) {
        // A timeUpdated of 0 or less means there was no earlier update, so the age check is
        // skipped and the request goes straight to getData.
        if (timeUpdated > 0) {
            // Skip the request when the last update is less than 5 minutes old
            if (System.currentTimeMillis() - timeUpdated < Const.REFRESH_DATA_TIME) {
                Log.e(getClass().getSimpleName(), "\nRETURN WHEN request lower 3 minutes:: " +
                        "\nCurrent Time: " + Utils.getDateTime(System.currentTimeMillis(), "HH:mm:ss") +
                        "\nUpdated Time: " + Utils.getDateTime(timeUpdated, "HH:mm:ss"));
                if (requestCallback != null) {
                    requestCallback.onError(taskType, -101, "");
                }
                return;
            }
        }

        getData(lat, lng);
    }

    /**
     * Same flow as getWeatherData, but it uses the longer outside-application threshold.
     */
    public void getWeatherDataOutsideApplication(double lat, double lng, long timeUpdated) {
        if (timeUpdated > 0) {
            // Skip the request when the last update is less than 30 minutes old
            if (System.currentTimeMillis() - timeUpdated < Const.REFRESH_DATA_TIME_OUTSIDE_APPLICATION) {
                Log.e(getClass().getSimpleName(), "\nRETURN WHEN request lower 30 minutes:: " +
                        "\nCurrent Time: " + Utils.getDateTime(System.currentTimeMillis(), "HH:mm:ss") +
                        "\nUpdated Time: " + Utils.getDateTime(timeUpdated, "HH:mm:ss"));
                if (requestCallback != null) {
                    requestCallback.onError(taskType, -101, "");
                }
                return;
            }
        }

        getData(lat, lng);
    }

    private void getData(double lat, double lng) {
        if (requesting) {
            if (requestCallback != null) {
                requestCallback.onError(taskType, -101, "");
            }
        } else {
            requesting = true;

            // The tag is REQUEST_TAG plus the enum name, for example
            // "GET_WEATHER_DATAWEATHER_REQUEST", so requests for different task types carry
            // distinct tags.
            new VolleyNetworkService().getResponseFromRequestGet(NetworkServices.getWeatherData(lat, lng),
                    REQUEST_TAG + taskType.toString(), true, requestCallback, taskType);
        }
    }
}
