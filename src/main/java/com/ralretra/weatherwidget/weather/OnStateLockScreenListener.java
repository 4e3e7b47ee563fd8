package com.ralretra.weatherwidget.weather;

/**
 * Reports a lock state together with a tag naming where the change was made.
 */
public interface OnStateLockScreenListener {
    void onStateLock(boolean isLock, String tag);
}
