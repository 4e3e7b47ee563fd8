package com.ralretra.weatherwidget.weather;

/**
 * Reports a lock state together with a time zone string.
 */
public interface OnStateLockScreenListener {
    void onStateLock(boolean isLock, String timeZone);
}
