/*
 * Caches GeoPlace objects in shared preferences as one JSON object keyed by "latitude,longitude".
 * savePlace serializes a place with Gson and adds it under its key on a background thread.
 * getPlace rebuilds the same key from the given strings and reads the stored entry synchronously.
 * Both load the whole map from the GEO_PLACES preference and fall back to an empty object when
 * none is stored.
 */
package com.ralretra.weatherwidget.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.ralretra.weatherwidget.models.GeoPlace;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class PlaceUtils {

    public static final String GEO_PLACES = "GEO_PLACES";

    /**
     * Runs on the serial executor and returns at once, so a getPlace call made right after may not
     * see the new entry yet. Saves run one at a time, so none reads the map before another's write.
     */
    public static void savePlace(@NonNull final Context context, @NonNull final GeoPlace geoPlace) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                String geoPlacesStr = SharedPreference.getString(context, GEO_PLACES, "{}");
                try {
                    JSONObject places = new JSONObject(geoPlacesStr);
                    StringBuilder sb = new StringBuilder();
                    sb.append(geoPlace.latitude).append(",").append(geoPlace.longitude);
                    // An existing key is left untouched, so saving a place at the same coordinates
                    // again keeps the first entry and does not refresh it.
                    if (!places.has(sb.toString().trim())) {
                        //save new item.
                        Gson gson = new Gson();
                        // Passing the place through Gson yields a JSONObject that can be nested in
                        // the map, instead of a quoted string.
                        JSONObject place = new JSONObject(gson.toJson(geoPlace));
                        DebugLog.loge("Save Place:\n" + place.toString());
                        places.put(sb.toString().trim(), place);
                        SharedPreference.setString(context, GEO_PLACES, places.toString());
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Returns null when the key is absent or the stored JSON cannot be parsed. The strings must
     * match the key text savePlace wrote exactly: latitude "21.03" and longitude "105.85" look up
     * "21.03,105.85", which "21.030" would miss.
     */
    public static GeoPlace getPlace(@NonNull final Context context, String latitude, String longitude) {
        StringBuilder sb = new StringBuilder();
        String geoPlacesStr = SharedPreference.getString(context, GEO_PLACES, "{}");
        sb.append(latitude).append(",").append(longitude);
        try {
            JSONObject places = new JSONObject(geoPlacesStr);
            if (places.has(sb.toString().trim())) {
                JSONObject place = places.getJSONObject(sb.toString().trim());
                Type listType = new TypeToken<GeoPlace>() {
                }.getType();
                Gson gson = new Gson();
                GeoPlace result = gson.fromJson(String.valueOf(place), listType);
                DebugLog.loge("Get Place:\n" + place);
                return result;
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return null;
    }
}
