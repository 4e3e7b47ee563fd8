/*
 * Callbacks that network helpers use to report results; each one carries the TaskType that the
 * request was started with.
 */
package com.ralretra.weatherwidget.network;

public interface RequestCallback {

    /**
     * In this code, onError with code -101 signals a request that was skipped or a location lookup
     * that failed.
     */
    public void onError(TaskType taskType, int errorCode, String message);

    public void onSuccess(TaskType taskType, String response);

    public void onFailure(TaskType taskType, int errorCode, String message);

    public void onProgress(TaskType taskType, long current, int percent);
}
