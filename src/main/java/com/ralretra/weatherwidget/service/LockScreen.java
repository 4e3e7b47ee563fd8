/*
 * Runs a weather lock screen as a service that draws its own full-screen window over other apps.
 * onCreate inflates the layout, adds the windows once overlay drawing is allowed, binds the views,
 * shows the weather cached in preferences and then asks for fresh data; onStart repeats that
 * request on each later start. Network results come back through the RequestCallback methods,
 * which save the new WeatherEntity, rebuild the pager adapter and stop the refresh spinner. Taps
 * from the adapter reach onClick, onUnLock, clickAds and onTouch, and most of them close the lock
 * screen by calling onDestroy, which removes both windows.
 */
package com.ralretra.weatherwidget.service;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ralretra.weatherwidget.MainActivity;
import com.ralretra.weatherwidget.R;
import com.ralretra.weatherwidget.adapters.AdapterLockScreen;
import com.ralretra.weatherwidget.database.Preference;
import com.ralretra.weatherwidget.database.PreferenceHelper;
import com.ralretra.weatherwidget.models.Location.Address;
import com.ralretra.weatherwidget.models.Weather.WeatherEntity;
import com.ralretra.weatherwidget.network.BaseApplication;
import com.ralretra.weatherwidget.network.GetWeatherDataHelper;
import com.ralretra.weatherwidget.network.RequestCallback;
import com.ralretra.weatherwidget.network.TaskType;
import com.ralretra.weatherwidget.utils.NotificationUtils;
import com.ralretra.weatherwidget.utils.Utils;
import com.viewpagerindicator.CirclePageIndicator;
import com.ralretra.weatherwidget.weather.Const;
import com.ralretra.weatherwidget.weather.OnMenuClickListener;
import com.ralretra.weatherwidget.weather.OnTouchEventLockScreen;
import com.flaviofaria.kenburnsview.KenBurnsView;

import java.lang.reflect.Type;

public class LockScreen extends Service implements Response.ErrorListener, RequestCallback, OnMenuClickListener, AdapterLockScreen.OpenListener, OnTouchEventLockScreen {
    /**
     * lockScreenView is the inflated full-screen layout; overlayView is an empty View that is
     * added as a zero-size overlay window. onDestroy removes both.
     */
    private View lockScreenView, overlayView;
    private WindowManager windowManager;
    private ViewPager viewPager;
    private Context context;
    private SwipeRefreshLayout swipeRefreshLayout;
    private KenBurnsView ivBackgroundLock;
    private CirclePageIndicator circleIndicatorLockScreen;
    private AdapterLockScreen adapterLockScreen;
    /**
     * The weather on screen: loaded from preferences in onCreate and replaced by each successful
     * fetch. Its updated time is sent with the next request.
     */
    private WeatherEntity weatherEntity;
    /**
     * The address used by the last request; onSuccess copies its formatted text into the parsed
     * entity.
     */
    private Address mAddress = new Address();
    private NotificationUtils notificationsUtils;

    public LockScreen() {
    }

    /**
     * Each start request refreshes the weather. On the first start, onCreate has already sent one
     * request as well.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        request();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * On API 23 and later the windows are added only if overlay drawing is already granted.
     * Otherwise the system settings page for this package opens and the lock view stays
     * unattached, and nothing in this class checks the permission again later.
     */
    public void checkdrawPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(LockScreen.this)) {
                Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                // NEW_TASK is needed because the activity is started from a service context rather
                // than from an activity.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
            } else {
                displayOverdraw();
            }
        } else {
            displayOverdraw();
        }
    }

    public void displayOverdraw() {
        // The first window is a 0 by 0 system overlay that holds the empty overlayView. It is not
        // focusable and not touch-modal, so it takes no input.
        int size = 0;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                size,
                size,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.addView(overlayView, params);

        // The lock view fills the screen as a system alert window. FLAG_NOT_TOUCH_MODAL passes
        // outside touches to the windows behind it, and FLAG_WATCH_OUTSIDE_TOUCH still reports
        // them to this window as outside events.
        final WindowManager.LayoutParams params2 = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(lockScreenView, params2);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        notificationsUtils = new NotificationUtils(context);
        overlayView = new View(this);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The layout is inflated with a null root, so its window layout comes from params2 when it
        // is added.
        lockScreenView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_lock_screen, null);
        // init must run before upDateUI and request, which use the views it looks up. Those views
        // exist once lockScreenView is inflated, whether or not the window was added.
        checkdrawPermission();
        init();
        Type type = new TypeToken<WeatherEntity>() {
        }.getType();
        // Shows the last saved forecast at once, before the network answers. A null here gives an
        // empty pager.
        weatherEntity = (WeatherEntity) PreferenceHelper.getObjectSPR(Const.Spr.KEY_ADD_DATABASE_WEATHER, type, context);
        upDateUI(weatherEntity);
        request();
        // From Honeycomb up to ICS the system bars are only dimmed. On ICS and later the view is
        // laid out behind hidden navigation with the sticky immersive flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            lockScreenView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            lockScreenView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

    }

    private void init() {
        swipeRefreshLayout = (SwipeRefreshLayout) lockScreenView.findViewById(R.id.swipe_refresh_lock_screen);
        viewPager = (ViewPager) lockScreenView.findViewById(R.id.viewpager_lock_screen);
        ivBackgroundLock = (KenBurnsView) lockScreenView.findViewById(R.id.iv_bg_lock_screen);
        circleIndicatorLockScreen = (CirclePageIndicator) lockScreenView.findViewById(R.id.indicator_lock);
        // The indicator radius is 5 dp converted to pixels; at density 2.0 that is 10 px.
        final float density = getResources().getDisplayMetrics().density;
        circleIndicatorLockScreen.setRadius(5 * density);
        // Pull-to-refresh is disabled, so swiping does not trigger onRefresh. The layout is still
        // used to show the spinner while request runs.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                request();
            }
        });
        // Returning true consumes every touch on the dots, so tapping them does not change the
        // page.
        circleIndicatorLockScreen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private void request() {
        Type typeAddress = new TypeToken<Address>() {
        }.getType();
        // If the current-location flag is set, the saved current address is used; otherwise the
        // first address in the saved list is used.
        boolean isCurrentLocation = PreferenceHelper.getBooleanSPR(Const.Spr.KEY_CURRENT_LOCATION, context);
        if (isCurrentLocation) {
            mAddress = (Address) PreferenceHelper.getObjectSPR(Const.Spr.KEY_OBJECT_ADDRESS, typeAddress, this);
        } else {
            // With no saved list an empty Address is used, and a request is then sent only if that
            // object carries geometry and a location.
            if (Preference.getAndress(context) == null || Preference.getAndress(context).size() == 0) {
                mAddress = new Address();
            } else {
                mAddress = Preference.getAndress(context).get(0);
            }
        }
        if (mAddress != null
                && mAddress.getGeometry() != null
                && mAddress.getGeometry().getLocation() != null) {
            double sLongitude = mAddress.getGeometry().getLocation().getLng();
            double sLatitude = mAddress.getGeometry().getLocation().getLat();
            // When offline, a toast is shown and the spinner is left as it was.
            if (!Utils.isNetworkConnected(LockScreen.this)) {
                Toast.makeText(LockScreen.this, getString(R.string.network), Toast.LENGTH_LONG).show();
                return;
            }
            // 0 is sent when nothing is cached yet; otherwise the cached entity's updated time is
            // sent.
            long lastUpdated = 0;
            if(weatherEntity != null){
                lastUpdated = weatherEntity.getUpdatedTime();
            }
            // The spinner turns on only when a request is sent; only the result callbacks turn it
            // off.
            swipeRefreshLayout.setRefreshing(true);
            new GetWeatherDataHelper(TaskType.LOCK_WEATHER, this).getWeatherDataOutsideApplication(sLatitude, sLongitude, lastUpdated);

        }
    }

    @Override
    public void onClick(View view, boolean isLongClick) {
        switch (view.getId()) {
            case R.id.tvDoneLock:
                // Done closes the lock only when the KEY_LOCK_SCREEN preference is false, and then
                // also broadcasts BROADCAST_ACTION_UNLOCK. When the preference is true, the tap
                // does nothing.
                boolean isOpenLock = PreferenceHelper.getBooleanSPR(Const.Spr.KEY_LOCK_SCREEN, context);
                if (!isOpenLock) {
                    stopSelf();
                    onDestroy();
                    Intent intentUnLock = new Intent(Const.BROADCAST_ACTION_UNLOCK);
                    sendBroadcast(intentUnLock);
                }

                break;
            case R.id.nav_ads_lock:
                stopSelf();
                onDestroy();
                break;
            case R.id.iv_camera_lock:
                // If the app's package is not running, its launch intent is started. If it is
                // running but no activity is visible, the existing MainActivity instance is
                // finished and started again. In both cases the lock screen closes afterwards.
                if (!Utils.isAppRunning(context, Const.PACKAGE_NAME)) {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(Const.PACKAGE_NAME);
                    if (launchIntent != null) {
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(launchIntent);
                    }
                } else {
                    if (!BaseApplication.isActivityVisible()) {
                        MainActivity.getIntances().finish();
                        Intent i = new Intent(this, MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                }

                stopSelf();
                onDestroy();
                break;
            case R.id.iv_unlock:
                stopSelf();
                onDestroy();
                break;
            case R.id.iv_share_details_lock:
                // The windows are removed before the share or rate screen opens, so that screen is
                // not covered by the lock view.
                stopSelf();
                onDestroy();
                Utils.shareApps(context);
                break;
            case R.id.iv_rate_details_lock:
                stopSelf();
                onDestroy();
                rateApps();
                break;
        }
    }

    private void rateApps() {
        // Opens this package's page in the store app. When no activity handles that scheme, the
        // same page is opened through a web address instead.
        try {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ralretra.weatherwidget"));
            rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ralretra.weatherwidget"));
            rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(rateIntent);
        }
    }

    /**
     * The click handlers also call this directly, so it can run more than once. Removing a view
     * that is no longer attached throws, and the catch absorbs that. Both windows go: the lock view,
     * then the overlay.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (lockScreenView != null && windowManager != null) {
                windowManager.removeView(lockScreenView);
                windowManager.removeView(overlayView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSuccess(TaskType TAG, String response) {
        // Only LOCK_WEATHER results are applied here.
        if (TAG.equals(TaskType.LOCK_WEATHER)) {
            weatherEntity = Utils.parseJsonData(response);
            if (weatherEntity != null) {
                // The request's formatted address and the current time are stamped onto the
                // result. That time becomes lastUpdated for the next request.
                weatherEntity.setAddressFormatted(mAddress.getFormatted_address());
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
            }
            // The result is saved even when parsing returned null, and upDateUI then shows an
            // empty pager.
            PreferenceHelper.saveObjectSPR(weatherEntity, Const.Spr.KEY_ADD_DATABASE_WEATHER, context);
            upDateUI(weatherEntity);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * A new adapter is built on every call and the indicator is rebound to it. With a null entity
     * the adapter gets null weather and location, and the background keeps its previous image.
     */
    private void upDateUI(WeatherEntity weatherEntity) {
        if (weatherEntity != null) {

            ivBackgroundLock.setImageResource(Utils.getBackground(weatherEntity.getCurrently().getIcon()));
            String location = weatherEntity.getAddressFormatted();
            adapterLockScreen = new AdapterLockScreen(this, weatherEntity, location, this, this, this, notificationsUtils, viewPager);
            viewPager.setAdapter(adapterLockScreen);
            circleIndicatorLockScreen.setViewPager(viewPager);
        } else {
            adapterLockScreen = new AdapterLockScreen(this, null, null, this, this, this, notificationsUtils, viewPager);
            viewPager.setAdapter(adapterLockScreen);
            circleIndicatorLockScreen.setViewPager(viewPager);
        }
    }

    /**
     * Every failure callback, and also onProgress, ends the spinner. None of them touches the
     * cached weather.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        swipeRefreshLayout.setRefreshing(false);

    }

    @Override
    public void onProgress(TaskType TAG, long transfered, int progress) {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onFailure(TaskType taskType, int errorCode, String message) {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onError(TaskType TAG, int code, String msg) {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void clickAds() {
        // Uses the same launch logic as the camera tap, but only onDestroy is called: the windows
        // are removed and stopSelf is not called, so the service stays started.
        if (!Utils.isAppRunning(context, Const.PACKAGE_NAME)) {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(Const.PACKAGE_NAME);
            if (launchIntent != null) {
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(launchIntent);
            }
        } else {
            if (!BaseApplication.isActivityVisible()) {
                MainActivity.getIntances().finish();
                Intent i = new Intent(this, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        }
        onDestroy();
    }

    @Override
    public void onTouch() {
        // Stops the pager's parent views from intercepting the current gesture, so a swipe inside
        // a page reaches the pager.
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onUnLock() {
        // Stops the service and removes both windows at once.
        stopSelf();
        onDestroy();
    }
}
