/*
 * Builds the request URLs. The IP lookup URL is just IP_FIND followed by the key. Each other
 * method joins the version, a numeric type, the app id and a target request URL into one query
 * string, Base64-encodes it with Utils.encodeBase64, and appends the result to ENDPOINT.
 */
package com.ralretra.weatherwidget.network;

import com.ralretra.weatherwidget.utils.Utils;

public class NetworkServices {
    /**
     * The trailing '&' lets the next parameter be appended directly.
     */
    private static final String API_VERSION = "version=1&";

    // Root Api Access; the system properties point the app at another server, such as a test one.
    private static final String ENDPOINT = System.getProperty("weather.endpoint", "https://weatherapi.example/public/api.php?param=");
    private static final String IP_FIND = System.getProperty("weather.ipfind", "https://ipfind.co/me?auth=");

    public static String getAddressFromNetwork(String apiKey) {
        return IP_FIND + apiKey;
    }

    public static String getApiKey() {
        StringBuilder param = new StringBuilder();
        param.append(API_VERSION);
        param.append("type=").append(1);
        param.append("&app_id=").append("com.example.weather");
        // The target is the IP lookup URL with the key token in place of a real key, so the
        // endpoint is asked for a key rather than a location.
        param.append("&request=").append(IP_FIND + "TOH_KEY");
        // trim removes any whitespace at the ends of the joined URL.
        return (ENDPOINT + Utils.encodeBase64(param.toString())).trim();
    }

    public static String getAddressFromLocation(double lat, double lng) {
        StringBuilder param = new StringBuilder();
        param.append(API_VERSION);
        param.append("type=").append(4);
        param.append("&app_id=").append("com.example.weather");
        param.append("&request=").append("https://maps.googleapis.com/maps/api/geocode/json?");
        // The coordinates go through StringBuilder.append(double), which uses Double.toString:
        // 10.5 becomes "10.5", but 0.0001 becomes "1.0E-4".
        param.append("latlng=").append(lat).append(",").append(lng);
        param.append("&key=").append("TOH_KEY");
        return (ENDPOINT + Utils.encodeBase64(param.toString())).trim();
    }


    public static String searchAddress(String address) {
        StringBuilder param = new StringBuilder();
        param.append(API_VERSION);
        param.append("type=").append(4);
        param.append("&app_id=").append("com.example.weather");
        param.append("&request=").append("https://maps.googleapis.com/maps/api/geocode/json?");
        // The address is URL-encoded before it is joined, so characters such as '&' or spaces in
        // the text cannot break the inner query; the whole string is then Base64-encoded like the
        // others.
        param.append("address=").append(Utils.urlEncodeString(address));
        param.append("&key=").append("TOH_KEY");
        return (ENDPOINT + Utils.encodeBase64(param.toString())).trim();
    }

    public static String getWeatherData(double lat, double lng) {
        StringBuilder param = new StringBuilder();
        param.append(API_VERSION);
        param.append("type=").append(2);
        param.append("&app_id=").append("com.example.weather");
        param.append("&request=").append("https://api.forecast.io/forecast/TOH_KEY/");
        param.append(lat).append(",").append(lng);
        return (ENDPOINT + Utils.encodeBase64(param.toString())).trim();
    }

}
