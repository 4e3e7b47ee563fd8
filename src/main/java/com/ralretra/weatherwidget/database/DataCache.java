package com.ralretra.weatherwidget.database;

import java.util.HashMap;
import java.util.Map;

/**
 * The process-wide cache of fetched forecasts, by place name. It lives as long as the process.
 */
public class DataCache {
    private static final DataCache instance = new DataCache();

    private final Map<String, Object> values = new HashMap<>();

    public static DataCache getInstance() {
        return instance;
    }

    public synchronized void push(String key, Object value) {
        values.put(key, value);
    }

    public synchronized Object get(String key) {
        return values.get(key);
    }
}
