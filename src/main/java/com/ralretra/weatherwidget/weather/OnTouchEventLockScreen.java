/*
 * Two no-argument callbacks: one for a touch, one for unlocking.
 */
package com.ralretra.weatherwidget.weather;

public interface OnTouchEventLockScreen {
    void onTouch();
    void onUnLock();
}
