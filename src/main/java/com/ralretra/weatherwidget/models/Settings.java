/*
 * Serializable set of six boolean settings flags. All of them are false until set.
 */
package com.ralretra.weatherwidget.models;

import java.io.Serializable;

public class Settings implements Serializable {

    public boolean isTemperature;
    public boolean isDistance;
    public boolean isNotifi;
    public boolean isTimeFormat;
    public boolean isNotifiSecond;
    public boolean isLockScreen;
}
