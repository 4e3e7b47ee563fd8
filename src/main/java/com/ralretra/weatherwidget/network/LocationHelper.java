/*
 * Looks up the device's location by IP through a key-protected lookup service.
 * getAddressFromNetwork uses the key saved in preferences. If no key is saved, it first fetches a
 * key from the app's endpoint, stores it, and then calls itself again to do the lookup. Results
 * and failures reach the RequestCallback tagged CURRENT_LOCATION_IP.
 */
package com.ralretra.weatherwidget.network;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.VolleyError;
import com.utility.DebugLog;
import com.ralretra.weatherwidget.database.PreferenceHelper;

public class LocationHelper {
    private static final String REQUEST_TAG = "GET_ADDRESS_FROM_NETWORK";

    private RequestCallback requestCallback;
    /**
     * Becomes true on the first key fetch and is never reset, so each helper instance fetches a
     * key at most once.
     */
    private boolean getNewApiKey = false;
    private TaskType taskType = TaskType.CURRENT_LOCATION_IP;

    public LocationHelper(RequestCallback requestCallback) {
        this.requestCallback = requestCallback;
    }


    public void getAddressFromNetwork(final Context context) {
        final String apiKey = PreferenceHelper.getApiKeyFindLocation(context);
        // After one fetch attempt, an empty key no longer triggers another fetch, and the lookup
        // is sent with whatever key is stored; this keeps the retry in onPostExecute from cycling.
        if (apiKey.isEmpty() && !getNewApiKey) {
            getNewApiKey(context);
        } else {
            new VolleyNetworkService().getResponseNoDecodeFromRequestGet(NetworkServices.getAddressFromNetwork(apiKey),
                    REQUEST_TAG, true, requestCallback, taskType);
        }
    }


    private void getNewApiKey(final Context context) {
        getNewApiKey = true;
        new VolleyNetworkService().getResponseFromRequestGet(NetworkServices.getApiKey(), REQUEST_TAG, true, new AsyncTask<Object, Object, Object[]>() {
            @Override
            protected Object[] doInBackground(Object... params) {
                boolean newApiKey = false;
                try {
                    // The task's input is the fetch result: a VolleyError or an empty string
                    // leaves newApiKey false, and any other value is saved as the new key.
                    if (!(params[0] instanceof VolleyError)) {
                        String respones = String.valueOf(params[0]);
                        if (!respones.isEmpty()) {
                            PreferenceHelper.saveApiKeyFindLocation(context, respones);
                            newApiKey = true;
                        }
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
                return new Object[]{newApiKey};
            }

            @Override
            protected void onPostExecute(Object[] newApiKey) {
                super.onPostExecute(newApiKey);
                // If no key was saved, the failure goes to onError with code -101. If a key was
                // saved, the lookup runs again and this time finds a non-empty key.
                if (!(boolean) newApiKey[0]) {
                    if (requestCallback != null) {
                        requestCallback.onError(taskType, -101, "Detect current location failed.");
                    }
                } else {
                    getAddressFromNetwork(context);
                }
            }
        });
    }
}
