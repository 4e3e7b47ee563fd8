/*
 * Static helpers for a weather app that map forecast icon keywords and summaries to drawables and
 * localized strings, format epoch timestamps in a given time zone, convert imperial units to
 * metric, and place native-ad markers into list data. They also cover sharing, overlay permission,
 * services, the keyboard and geocoding. The only shared mutable state is the static progress
 * dialog, which showProgress replaces and dismissCurrentDialog clears. encodeBase64 and
 * decodeBase64 are a matched pair built on compress, extract and randomString, so changing the
 * padding layout in one requires the same change in the other.
 */
package com.ralretra.weatherwidget.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.ralretra.weatherwidget.R;
import com.ralretra.weatherwidget.models.CurrentLocation.CurrentLocation;
import com.ralretra.weatherwidget.models.Weather.WeatherEntity;
import com.ralretra.weatherwidget.service.LockScreen;
import com.ralretra.weatherwidget.weather.Const;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Utils {
    /**
     * Request code passed to startActivityForResult by requestOverlayPermission; the calling
     * Activity's onActivityResult must check this same value to recognise the overlay-settings
     * result.
     */
    public static final int REQUEST_CODE_GRANT_OVERLAY_PERMISSIONS = 1102;
    /**
     * Holds at most one dialog at a time: showProgress dismisses any existing one before assigning
     * a new one, and dismissCurrentDialog sets this back to null.
     */
    private static ProgressDialog progressDialog;


    /**
     * A null ad hides the container. A non-null ad is always detached from its current parent,
     * because a view can belong to only one parent and addView would otherwise throw. It is shown
     * only when enabled; a disabled ad leaves the container unchanged.
     */
    public static void addNativeAdsToExitDialog(ViewGroup container, NativeExpressAdView nativeAds) {
        if (nativeAds != null) {
            if (nativeAds.getParent() != null) {
                ((ViewGroup) nativeAds.getParent()).removeView(nativeAds);
            }
            if (nativeAds.isEnabled()) {
                container.setVisibility(View.VISIBLE);
                container.removeAllViews();
                container.addView(nativeAds);
            }
        } else {
            container.setVisibility(View.GONE);
        }
    }


    /**
     * Returns false when the context is null, when there is no active network, or when any lookup
     * throws. So false means "not known to be connected" rather than a confirmed offline state.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            if (context != null) {
                ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connMgr.getActiveNetworkInfo() != null) {
                    return connMgr.getActiveNetworkInfo().isConnected();
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sizes the view as a percentage of the full display in pixels; passing -1 leaves that
     * dimension untouched. Example: a 1080-pixel-wide screen with withPercent 80 gives 1080 * 80 /
     * 100 = 864. The view must already have layout params. The change takes effect on the next
     * layout pass, because requestLayout is not called here.
     */
    public static void setAutoWidthHeight(Context context, View view, int withPercent, int heightPercent) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        if (heightPercent != -1) {
            view.getLayoutParams().height = height * heightPercent / 100;
        }
        if (withPercent != -1) {
            view.getLayoutParams().width = width * withPercent / 100;
        }
    }

    /**
     * The milestone string is parsed as dd/MM/yyyy at midnight in the device's default time zone,
     * so "01/06/2020" means the start of that day locally. An unparseable date logs the stack
     * trace and returns false, so ads stay hidden.
     */
    public static boolean willDisplayAds(String milestoneDate) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date date = sdf.parse(milestoneDate);
            long milestone = date.getTime();
            if (System.currentTimeMillis() >= milestone) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Maps an icon keyword to a details-screen background; any unmatched keyword keeps the
     * search-location default. Switching on a String throws NullPointerException for null, so
     * callers must pass a non-null keyword.
     */
    public static int getBackGroundItemDetailsWeather(String weatherIcon){
        int backgroundItem = R.drawable.bg_search_location;
        switch (weatherIcon){
            case "cloudy":
                backgroundItem = R.drawable.bg_cloudy_min;
                break;
            case "rain":
                backgroundItem = R.drawable.bg_rain_min;
                break;
            case "partly-cloudy-day":
                backgroundItem = R.drawable.bg_partly_cloudy_night_min;
                break;
            case "partly-cloudy-night":
                backgroundItem = R.drawable.bg_partly_cloudy_night2_min;
                break;
            case "clear-day":
                backgroundItem = R.drawable.bg_clear_day_min;
                break;
            case "clear-night":
                backgroundItem = R.drawable.bg_clear_night_min;
                break;
            case "fog":
                backgroundItem = R.drawable.bg_fog_min;
                break;
            case "wind":
                backgroundItem = R.drawable.bg_wind_min;
                break;
            case "snow":
                backgroundItem = R.drawable.bg_snow_min;
                break;
            case "sleet":
                backgroundItem = R.drawable.bg_sleet_min;
                break;
            case "night":
                backgroundItem = R.drawable.bg_night_min;
                break;
        }
        return backgroundItem;
    }

    /**
     * Same keyword set as getBackGroundItemDetailsWeather but selects widget backgrounds. Unknown
     * keywords fall back to the default widget background, and a null keyword throws.
     */
    public static int getBackGroundWidgetsWeather(String weatherIcon){
        int backgroundItem = R.drawable.default_bg_widget;
        switch (weatherIcon){
            case "cloudy":
                backgroundItem = R.drawable.cloudy_widget_bg;
                break;
            case "rain":
                backgroundItem = R.drawable.rain_widget_bg;
                break;
            case "partly-cloudy-day":
                backgroundItem = R.drawable.partly_cloudy_day_widget_bg;
                break;
            case "partly-cloudy-night":
                backgroundItem = R.drawable.partly_cloudy_night_widget_bg;
                break;
            case "clear-day":
                backgroundItem = R.drawable.clear_day_widget_bg;
                break;
            case "clear-night":
                backgroundItem = R.drawable.clear_night_widget_bg;
                break;
            case "fog":
                backgroundItem = R.drawable.fog_widget_bg;
                break;
            case "wind":
                backgroundItem = R.drawable.wind_widget_bg;
                break;
            case "snow":
                backgroundItem = R.drawable.snow_widget_bg;
                break;
            case "sleet":
                backgroundItem = R.drawable.sleet_widget_bg;
                break;
            case "night":
                backgroundItem = R.drawable.night_widget_bg;
                break;
        }
        return backgroundItem;
    }

    /**
     * Small icon lookup. There are no cases for "sleet" or "night", so those keywords, like any
     * unknown one, get the cloudy icon that is also the default.
     */
    public static int getIconWeatherMin(String weatherIcon){
        int icon = R.drawable.ic_cloudy_min;
        switch (weatherIcon){
            case "cloudy":
                icon = R.drawable.ic_cloudy_min;
                break;
            case "rain":
                icon = R.drawable.rain_min;
                break;
            case "partly-cloudy-day":
                icon = R.drawable.partly_day_min;
                break;
            case "partly-cloudy-night":
                icon = R.drawable.partly_night_min;
                break;
            case "clear-day":
                icon = R.drawable.ic_sun_min;
                break;
            case "clear-night":
                icon = R.drawable.sleep_min;
                break;
            case "fog":
                icon = R.drawable.ic_fog_min;
                break;
            case "wind":
                icon = R.drawable.wind_min;
                break;
            case "snow":
                icon = R.drawable.snow_min;
                break;
        }
        return icon;
    }

    /**
     * Full-screen background lookup, defaulting to the generic background for unknown keywords; a
     * null keyword throws.
     */
    public static int getBackground(String weatherIcon){
        int background = R.drawable.bg1;
            switch (weatherIcon) {
                case "cloudy":
                    background = R.drawable.cloudy_bg;
                    break;
                case "rain":
                    background = R.drawable.rain_bg;
                    break;
                case "partly-cloudy-day":
                    background = R.drawable.partly_cloudy_day_bg;
                    break;
                case "partly-cloudy-night":
                    background = R.drawable.partly_cloudy_night_bg;
                    break;
                case "clear-day":
                    background = R.drawable.clear_day_bg;
                    break;
                case "clear-night":
                    background = R.drawable.clear_night_bg;
                    break;
                case "fog":
                    background = R.drawable.fog_bg;
                    break;
                case "wind":
                    background = R.drawable.wind_bg;
                    break;
                case "snow":
                    background = R.drawable.snow_bg;
                    break;
                case "sleet":
                    background = R.drawable.sleet_bg;
                    break;
                case "night":
                    background = R.drawable.night_bg;
                    break;
            }
        return background;
    }

    /**
     * Only the listed English summaries are replaced by localized strings. Any other summary is
     * returned exactly as given, so new summaries show untranslated until a case is added here.
     */
    public static String getTextWeather(String summary, Context context){
        String textWeather = summary;
        switch (summary){
            case "Partly Cloudy": textWeather = context.getString(R.string.txt_partly_cloudy);
                break;
            case "Overcast": textWeather = context.getString(R.string.txt_overcast);
                break;
            case "Clear": textWeather = context.getString(R.string.txt_clear);
                break;
            case "Mostly Cloudy": textWeather = context.getString(R.string.txt_mostly_cloudy);
                break;
            case "Drizzle": textWeather = context.getString(R.string.txt_dizzle);
                break;
            case "Light Rain": textWeather = context.getString(R.string.txt_light_rain);
                break;
            case "Heavy Rain": textWeather = context.getString(R.string.heavy_rain);
                break;
            case "Rain and Breezy": textWeather = context.getString(R.string.txt_rain_breezy);
                break;
            case "Rain": textWeather = context.getString(R.string.txt_rain);
                break;
        }
        return textWeather;
    }

    /**
     * Parses in two steps, first to a generic JsonObject and then into the entity. Malformed JSON,
     * or a top-level value that is not an object, is caught and logged, and null is returned;
     * callers must handle null.
     */
    public static WeatherEntity parseJsonData(String reponse) {
        try {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(reponse, JsonObject.class);
            Type listData = new TypeToken<WeatherEntity>() {
            }.getType();
            return gson.fromJson(jsonObject, listData);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Matches by fully qualified class name against every running service the ActivityManager
     * reports (the limit is set to Integer.MAX_VALUE). It logs and returns on the first match.
     */
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                DebugLog.loge(service.service.getClassName() + " is running");
                return true;
            }
        }
        return false;
    }
    /**
     * Stops the lock screen service only if it is running. Any exception, for example from the
     * service lookup, is swallowed, so this never throws.
     */
    public static void stopLockScreenService(Context context){
        try {
            if (isMyServiceRunning(context, LockScreen.class)) {
                context.stopService(new Intent(context, LockScreen.class));
            }
        }catch (Exception e){
            
        }

    }
    /**
     * Large icon lookup with the same keyword coverage as getIconWeatherMin. "sleet", "night" and
     * unknown keywords fall back to the cloudy icon.
     */
    public static int getIconWeatherDay(String weatherIcon){
        int icon = R.drawable.ic_cloudy_max;
        switch (weatherIcon){
            case "cloudy":
                icon = R.drawable.ic_cloudy_max;
                break;
            case "rain":
                icon = R.drawable.ic_rain_max;
                break;
            case "partly-cloudy-day":
                icon = R.drawable.ic_partly_cloudy_day_max;
                break;
            case "partly-cloudy-night":
                icon = R.drawable.ic_partly_cloudy_night_max;
                break;
            case "clear-day":
                icon = R.drawable.ic_sun_max;
                break;
            case "clear-night":
                icon = R.drawable.ic_sleep_max;
                break;
            case "fog":
                icon = R.drawable.ic_fog_max;
                break;
            case "wind":
                icon = R.drawable.ic_wind_max;
                break;
            case "snow":
                icon = R.drawable.ic_snow_max;
                break;

        }
        return icon;
    }
    /**
     * Does nothing when no view has focus, since hiding needs that view's window token. Showing
     * uses toggleSoftInput, which toggles, so calling it while the keyboard is already up can hide
     * it.
     */
    public static void showOrHideKeyboard(Activity context, boolean willShow){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if(context.getCurrentFocus() == null) {
        } else if(willShow) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }else {
            imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
        }
    }
    /**
     * Divides by the number of miles in one kilometre; for example, 10 miles / 0.62137 ≈ 16.09 km.
     */
    public static double convertMitoKm(double value){
        return value / 0.62137;
    }
    /**
     * Divides by the number of inches in one millimetre; for example, 1 inch / 0.03937 ≈ 25.4 mm.
     */
    public static double convertInToMillimet(double value){
        return value / 0.03937;
    }

    /**
     * Example: 212 °F gives (212 - 32) / 1.8 = 100 °C.
     */
    public static double convertFtoC(double value){
        return (value-32)/1.8 ;
    }
    /**
     * The date is in seconds since the epoch and is multiplied by 1000 for the formatter. Output
     * is 24-hour "HH:mm" in the given zone; an unrecognised zone ID makes TimeZone fall back to
     * GMT.
     */
    public static String getHourAndMutine(long date, String timezone){
        SimpleDateFormat formater = new SimpleDateFormat("HH:mm");
        formater.setTimeZone(TimeZone.getTimeZone(timezone));
        return  formater.format(date*1000);
    }
    /**
     * 12-hour variant taking epoch seconds. The pattern has no AM/PM marker, so callers pair it
     * with formatTimeHour to get the suffix.
     */
    public static String getHourAndMutineFormat(long date, String timezone){
        SimpleDateFormat formater = new SimpleDateFormat("hh:mm");
        formater.setTimeZone(TimeZone.getTimeZone(timezone));
        return  formater.format(date*1000);
    }
    /**
     * Formats the 0–23 hour in the given zone and turns it into a marker: for example, hour 0
     * gives "AM" and hour 12 or later gives "PM". Input is epoch seconds.
     */
    public static String formatTimeHour(long date, String timezone){
        SimpleDateFormat formater = new SimpleDateFormat("H");
        formater.setTimeZone(TimeZone.getTimeZone(timezone));
        int h = Integer.parseInt(formater.format(date*1000));
        return  h >= 12 ? "PM" : "AM";
    }

    /**
     * Unlike formatTimeHour, this takes milliseconds and uses the device's default time zone.
     */
    public static String formatTimeHourDevice(long date){
        SimpleDateFormat formater = new SimpleDateFormat("H");
        int h = Integer.parseInt(formater.format(date));
        return  h >= 12 ? "PM" : "AM";
    }

    /**
     * Takes epoch seconds and returns month/day in the given zone, for example "06/15".
     */
    public static String getDayAndMonth(long date, String timezone){
        SimpleDateFormat formater = new SimpleDateFormat("MM/dd");
        formater.setTimeZone(TimeZone.getTimeZone(timezone));
        return  formater.format(date*1000);
    }


    /**
     * Unlike its neighbours, this takes milliseconds, not seconds, and does no multiplication. The
     * abbreviated weekday follows the default locale.
     */
    public static String getDayOfWeekStringForDetailWeather(long time, String timezone) {
        SimpleDateFormat formater = new SimpleDateFormat("EEE.MM/dd/yyyy");
        formater.setTimeZone(TimeZone.getTimeZone(timezone));
        return formater.format(time);
    }
    /**
     * Takes epoch seconds. Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, which
     * these cases map onto localized day names.
     */
    public static String getDayOfWeekString(long time, String timezone, Context mContext) {
        String weekDay = "";
        Calendar cal_current = new GregorianCalendar(TimeZone.getTimeZone(timezone));
        cal_current.setTimeInMillis(time*1000);
        int dayOfWeek = cal_current.get(Calendar.DAY_OF_WEEK);
        switch (dayOfWeek){
            case 1:
                weekDay = mContext.getString(R.string.day_sunday);
                break;
            case 2:
                weekDay = mContext.getString(R.string.day_monday);
                break;
            case 3:
                weekDay = mContext.getString(R.string.day_tuesday);
                break;
            case 4:
                weekDay = mContext.getString(R.string.day_wednesday);
                break;
            case 5:
                weekDay = mContext.getString(R.string.day_thursday);
                break;
            case 6:
                weekDay = mContext.getString(R.string.day_friday);
                break;
            case 7:
                weekDay = mContext.getString(R.string.day_saturday);
                break;
        }
        return weekDay;
    }

    /**
     * The sixteen compass points are ordered clockwise from north, 22.5 degrees apart.
     */
    public static String windDirectionFromDegress(double windBearing, Context context) {
        String arr[] = {
                context.getString(R.string.direction_north),
                context.getString(R.string.direction_north_north_east),
                context.getString(R.string.direction_north_east),
                context.getString(R.string.direction_east_north_east),
                context.getString(R.string.direction_east),
                context.getString(R.string.direction_east_south_east),
                context.getString(R.string.direction_south_east),
                context.getString(R.string.direction_south_south_east),
                context.getString(R.string.direction_south),
                context.getString(R.string.direction_south_south_west),
                context.getString(R.string.direction_south_west),
                context.getString(R.string.direction_west_south_west),
                context.getString(R.string.direction_west),
                context.getString(R.string.direction_west_north_west),
                context.getString(R.string.direction_north_west),
                context.getString(R.string.direction_north_norh_west)
        };
        // Adding half a sector (11.25) centres each sector on its point before the truncating
        // division. For example, 350° gives 361.25 / 22.5 = 16, and 16 % 16 = 0, which is north;
        // 100° gives 4, which is east. The bearing is expected to be non-negative, because a
        // negative index would fail the array lookup.
        int i = (int)((windBearing + 11.25)/22.5);
        return arr[i%16];
    }

    /**
     * Applies the platform sans-serif typeface; no asset file is read.
     */
    public static void setFontsFromAsset(TextView textView){
        Typeface typeface = Typeface.SANS_SERIF;
        textView.setTypeface(typeface);
    }

    /**
     * Same two-step Gson parse as parseJsonData, but into CurrentLocation; any parse failure is
     * logged and returns null.
     */
    public static CurrentLocation parseJson(String response) {
        try {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
            Type listData = new TypeToken<CurrentLocation>() {
            }.getType();
            return gson.fromJson(jsonObject, listData);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    /**
     * Asks the Geocoder for at most one result and joins all of its address lines, each followed
     * by a newline. It returns null if the lookup throws, including when the list is empty and
     * get(0) fails, because those exceptions are swallowed.
     */
    public static String getAddressString(double LAT, double LONG,Context activity) {
        String address = null;
        Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(LAT, LONG, 1);
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");
                // getMaxAddressLineIndex() is the index of the last line, so it is included
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                address = strReturnedAddress.toString();

            }
        } catch (Exception e) {

        }
        return address;
    }

    /**
     * Modifies the list in place. Lists of more than two items get a marker every third slot,
     * alternating between the two list-ad constants. Trace for [a,b,c,d]: i=2 inserts the first
     * marker at 2, giving [a,b,A1,c,d]; i=4 inserts at 4+1=5, giving [a,b,A1,c,d,A2]; i=6 then
     * stops because the size is 6. Lists of zero to two items get one marker appended at the end.
     */
    public static void addNativeAds(List<Object> mListItems) {
        if (mListItems.size() > 2) {
            int curAdsObj = 1;
            int addedAdsItem = 0;
            // The bound reads the current size each pass, so inserted markers extend the loop, and
            // addedAdsItem shifts each insertion past the markers already added.
            for (int i = 2; i < mListItems.size(); i += 2) {
                if (i + addedAdsItem <= mListItems.size()) {
                    if (curAdsObj == 1) {
                        mListItems.add(i + addedAdsItem, Const.NATIVE_ADS_LIST_1);
                        addedAdsItem++;
                        curAdsObj = 2;
                    } else if (curAdsObj == 2) {
                        mListItems.add(i + addedAdsItem, Const.NATIVE_ADS_LIST_2);
                        addedAdsItem++;
                        curAdsObj = 1;
                    }
                }
            }
        } else {
            mListItems.add(Const.NATIVE_ADS_LIST_1);
        }
    }

    /**
     * Predicts marker positions with the same spacing addNativeAds produces: for more than two
     * items, tempCount marks indexes 2, 5, 8 and so on. For example, with 7 items, positions 2 and
     * 5 return true. For two or fewer, only the last index is an ad, matching the appended marker.
     */
    public static boolean isNativeAds(int position, int noOfItems) {
        if (noOfItems > 2) {
            int tempCount = 0;
            List<Integer> ads = new ArrayList<>();
            for (int i = 0; i < noOfItems; i++) {
                if (tempCount > 0 && tempCount % 2 == 0) {
                    ads.add(i);
                    tempCount = 0;
                } else {
                    tempCount++;
                }
            }
            for (int a : ads) {
                if (position == a) {
                    return true;
                }
            }
            return false;
        }
        return position == noOfItems - 1;
    }

    /**
     * Builds one targeted share intent per keyword and skips apps that are not installed. The
     * first intent found becomes the chooser's main target and the rest go in
     * EXTRA_INITIAL_INTENTS. If none match, nothing is launched.
     */
    public static void shareApps(Context mContext) {
        final List<Intent> targetedShareIntents = new ArrayList<>();
        String[] appsToShare = {"facebook", "twitter", "plus", "line", "zalo", "gmail"};
        for (String anAppsToShare : appsToShare) {
            Intent intent = getShareIntent(mContext, anAppsToShare);
            if (intent != null) targetedShareIntents.add(intent);
        }
        if (!targetedShareIntents.isEmpty()) {
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share app");
            // NEW_TASK lets the chooser start from a non-Activity context such as a service or
            // widget.
            chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
            mContext.startActivity(chooserIntent);
        }
    }

    /**
     * Compares process names with the package name; this matches an app's default process, which
     * is named after its package.
     */
    public static boolean isAppRunning(Context context, final String packageName) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
            if (processInfo.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Below Marshmallow, overlay permission is granted at install time, so only newer versions ask
     * Settings.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean checkOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //If the version of android is less than marshmallow, the function will always return true
            return true;
        }
        return Settings.canDrawOverlays(context);
    }

    /**
     * Only an Activity can receive the result, so any other context type is silently ignored. The
     * settings screen opens for this app's own package.
     */
    public static void requestOverlayPermission(Context context) {
        if (context instanceof Activity) {
            Intent intent = new Intent(
                    android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE_GRANT_OVERLAY_PERMISSIONS);
        }
    }
    /**
     * Null is passed through unchanged, and an encoding failure also returns the input as it was.
     */
    public static String urlEncodeString(String strText) {
        if (strText != null) {
            try {
                strText = URLEncoder.encode(strText, "utf-8");
            } catch (Exception e) {
            }
        }
        return strText;
    }

    /**
     * Mirror of urlEncodeString. Null and undecodable input, such as a malformed percent sequence,
     * come back unchanged.
     */
    public static String urlDecodeString(String strText) {
        if (strText != null) {
            try {
                strText = URLDecoder.decode(strText, "utf-8");
            } catch (Exception e) {
            }
        }
        return strText;
    }

    /**
     * Gzips the string, base64-encodes it, inserts 5 random characters after the first 10, and
     * adds 5 random characters at each end. Newlines from the base64 line wrapping are removed and
     * the result is URL-encoded. The base64 text must be at least 10 characters long for the first
     * substring.
     */
    public static String encodeBase64(String orgStr) {
        orgStr = Base64.encodeToString(compress(orgStr), android.util.Base64.DEFAULT);
        orgStr = orgStr.substring(0, 10) +
                randomString(5) + orgStr.substring(10);
        orgStr = randomString(5) + orgStr + randomString(5);
        return Utils.urlEncodeString(orgStr.replace("\n", ""));
    }

    /**
     * Reverses the layout produced by encodeBase64: it drops 5 characters from each end, then the
     * 5 characters after index 10, then base64-decodes and un-gzips. Any exception, such as input
     * that is too short or invalid base64, returns null.
     */
    public static String decodeBase64(String orgStr) {
        try {
            String tmpStr = orgStr.substring(0, orgStr.length() - 5).substring(5);
            tmpStr = tmpStr.substring(0, 10) + tmpStr.substring(15);
            orgStr = Utils.extract(Base64.decode(tmpStr, android.util.Base64.DEFAULT));
            return Utils.urlDecodeString(orgStr);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Null input gives null. Closing the gzip stream before toByteArray is required, because close
     * writes the remaining deflate data and the gzip trailer; reading earlier would return a
     * truncated archive.
     */
    private static byte[] compress(String str) {
        if (str == null) return null;
        ByteArrayOutputStream obj;
        try {
            obj = new ByteArrayOutputStream(str.length());
            GZIPOutputStream gzip = new GZIPOutputStream(obj);
            gzip.write(str.getBytes("UTF-8"));
            gzip.close();

            obj.close();

            return obj.toByteArray();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Null or empty input returns an empty string. Data without the gzip header is decoded
     * directly with the platform charset instead of being inflated. Any failure, including input
     * shorter than two bytes, falls through and returns the empty string.
     */
    private static String extract(byte[] compressed) {
        String outStr = "";
        if (compressed == null || compressed.length == 0) return outStr;

        try {
            if (isCompressed(compressed)) {
                GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(compressed));
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(gis, "UTF-8"));

                StringBuffer sb = new StringBuffer();
                String res = null;
                // readLine strips line terminators and the lines are appended directly, so the
                // returned text holds no newline characters.
                while ((res = bufferedReader.readLine()) != null) {
                    sb.append(res);
                }
                bufferedReader.close();
                outStr = sb.toString();
                return outStr;
            } else {
                outStr = new String(compressed);
                return outStr;
            }
        } catch (Exception e) {
        }
        return outStr;
    }

    /**
     * Checks the two-byte gzip header, low byte first as GZIP_MAGIC stores it. It assumes at least
     * two bytes are present.
     */
    private static boolean isCompressed(byte[] compressed) {
        return (compressed[0] == (byte) (GZIPInputStream.GZIP_MAGIC)) && (compressed[1] == (byte) (GZIPInputStream.GZIP_MAGIC >> 8));
    }

    /**
     * Each character is drawn independently from the 62 digits and ASCII letters, so the result
     * never contains characters that need URL encoding or base64 escaping.
     */
    private static String randomString(int len) {
        String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        SecureRandom rnd = new SecureRandom();

        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++)
            sb.append(AB.charAt(rnd.nextInt(AB.length())));

        return sb.toString();
    }
    /**
     * Takes milliseconds and formats in the device's default time zone and locale. An invalid
     * pattern throws IllegalArgumentException.
     */
    public static String getDateTime(long currentTIme, String dataFormat) {

        SimpleDateFormat sdf = new SimpleDateFormat(dataFormat);
        return sdf.format(currentTIme);
    }

    /**
     * Always dismisses the current dialog first, so only one progress dialog is tracked. If
     * showing fails, for example because the context is not an active Activity, the exception is
     * swallowed and the new dialog is still stored in the field.
     */
    public static void showProgress(Context context, String message) {
        dismissCurrentDialog();
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(message);
            progressDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Safe to call repeatedly: the field is cleared after dismissal, and a later call finds null
     * and does nothing.
     */
    public static void dismissCurrentDialog() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * "gmail" uses the wildcard MIME type, and every other keyword uses text/plain. The first
     * activity whose lowercased package or activity name contains the keyword wins. Its package is
     * pinned on the intent, and null is returned when nothing matches.
     */
    public static Intent getShareIntent(Context context, String type) {
        boolean found = false;
        Intent share = new Intent(Intent.ACTION_SEND);
        if (type.equals("gmail")) {
            share.setType("*/*");
        } else {
            share.setType("text/plain");
        }

        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(share, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                if (info.activityInfo.packageName.toLowerCase().contains(type) ||
                        info.activityInfo.name.toLowerCase().contains(type)) {
                    share.putExtra(Intent.EXTRA_SUBJECT, Const.SHARE_SUBJECT);
                    share.putExtra(Intent.EXTRA_TEXT, Const.SHARE_CONTENT);
                    share.setPackage(info.activityInfo.packageName);
                    found = true;
                    break;
                }
            }
            if (!found)
                return null;
            return share;
        }
        return null;
    }
    /**
     * Reports only the GPS provider; network-based location being on does not make this true.
     */
    public static boolean isLocationEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
    /**
     * Formats the current instant in the named zone with a Joda pattern. Joda's DateTimeZone.forID
     * throws IllegalArgumentException for an unrecognised zone ID, unlike the TimeZone-based
     * helpers above, which fall back to GMT.
     */
    public static String getDateTime(String time_zone, String format){
        DateTime dateTime = new DateTime();
        // Specify that output should be in time zone time_zone
        DateTime dateTimeZone = dateTime.withZone(DateTimeZone.forID(time_zone));
        DateTimeFormatter dateTimeFormat = DateTimeFormat.forPattern(format);
        return dateTimeZone.toString(dateTimeFormat);
    }

}
