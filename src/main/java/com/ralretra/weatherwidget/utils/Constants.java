/*
 * Shared int result codes and string keys; each key is the package name plus a suffix, so RECEIVER
 * becomes "com.ralretra.weatherwidget.RECEIVER".
 */
package com.ralretra.weatherwidget.utils;

public interface Constants {

    int SUCCESS_RESULT = 0;
    int FAILURE_RESULT = 1;
    String PACKAGE_NAME = "com.ralretra.weatherwidget";
    String RECEIVER = PACKAGE_NAME + ".RECEIVER";
    String RESULT_DATA_KEY = PACKAGE_NAME + ".RESULT_DATA_KEY";
    String LOCATION_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_DATA_EXTRA";

    String DECIMAL_FORMAT_LAT_LNG = "#.####";
}
