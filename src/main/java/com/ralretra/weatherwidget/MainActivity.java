/*
 * Runs the app's home screen: a pager of weather pages built from the saved address list, with an
 * optional current-location entry at the front and an advertisement entry kept at the end.
 * Location arrives two ways: LocationService, whose broadcast triggers a rebuild from the stored
 * address preference, and a network lookup through LocationHelper, whose onSuccess, onFailure and
 * onError callbacks rebuild the list. Receivers registered in onCreate and removed in onDestroy
 * react to connectivity, locale, unlock and phone-state changes, while results from settings
 * screens, the location list and the overlay permission return through onActivityResult. It also
 * loads chained banner, native and interstitial ads into static Const fields, drives the
 * lock-screen toggle and its service, and routes back and toolbar presses through the fragment
 * back stack, the drawer and an exit dialog.
 */
package com.ralretra.weatherwidget;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tohsoft.lib.AppSelfLib;
import com.tohsoft.lib.CoreService;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.ralretra.weatherwidget.activities.BaseActivity;
import com.ralretra.weatherwidget.activities.MyLocationActivity;
import com.ralretra.weatherwidget.adapters.AdapterPagerWeather;
import com.ralretra.weatherwidget.custom.CustomViewPager;
import com.ralretra.weatherwidget.database.Preference;
import com.ralretra.weatherwidget.database.PreferenceHelper;
import com.ralretra.weatherwidget.fragments.HomeFragment;
import com.ralretra.weatherwidget.fragments.NavigationDrawerFragment;
import com.ralretra.weatherwidget.fragments.WeatherListDayFragment;
import com.ralretra.weatherwidget.fragments.WeatherListHourFragment;
import com.ralretra.weatherwidget.models.Location.Address;
import com.ralretra.weatherwidget.models.Location.Geometry;
import com.ralretra.weatherwidget.models.Location.Location;
import com.ralretra.weatherwidget.models.LocationNetwork;
import com.ralretra.weatherwidget.network.BaseApplication;
import com.ralretra.weatherwidget.network.LocationHelper;
import com.ralretra.weatherwidget.network.TaskType;
import com.ralretra.weatherwidget.service.LocationService;
import com.ralretra.weatherwidget.service.PhoneStateReceiver;
import com.ralretra.weatherwidget.service.ServiceLockScreen;
import com.ralretra.weatherwidget.utils.Advertisements;
import com.ralretra.weatherwidget.utils.CheckPermissions;
import com.ralretra.weatherwidget.utils.Utils;
import com.viewpagerindicator.CirclePageIndicator;
import com.ralretra.weatherwidget.weather.Const;
import com.ralretra.weatherwidget.weather.OnSingleClickListener;
import com.ralretra.weatherwidget.weather.OnStateLockScreenListener;
import com.ralretra.weatherwidget.weather.customview.CircularViewPagerHandler;
import com.ralretra.weatherwidget.widgets.WidgetsProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;

import sdk.jx.org.jxsdkandroid.JXSDKManager;

/**
 * The home activity, serving as drawer callback, permission-result callback and lock-state
 * listener all at once.
 */
public class MainActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, ActivityCompat.OnRequestPermissionsResultCallback, OnStateLockScreenListener {
    /**
     * Assigned in init from the layout's drawer fragment; being static, it always points to the
     * fragment of the most recently initialised activity, and other classes reach the drawer
     * through it.
     */
    public static NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * Pages in pager order: current location first when enabled, then saved addresses, then the ad
     * entry. initViewPager hands this list to a new adapter and CircularViewPagerHandler, so after
     * a rebuild initViewPager must run again for the pager to show it.
     */
    private ArrayList<Address> arrAddress = new ArrayList<>();
    private boolean isClickIconLock = false;
    private static final int REQUEST_MY_LOCATION = 110;
    /**
     * Used both as the request code for the Wi-Fi settings screen and as the fine-location
     * permission request code in setPermissions; onActivityResult and onRequestPermissionsResult
     * tell the two apart by which callback fires.
     */
    private static final int REQUEST_WIFI_SETTINGS = 115;
    /**
     * Request code for the system location settings opened from the GPS prompt; its result starts
     * LocationService if GPS is now on.
     */
    private static final int REQUEST_CURRENT_LOCATION_SERVICE = 116;
    private ConnectivityManager mConnectivityManager;
    /**
     * Copy of the KEY_FIRT_SETTINGS preference; while true, the GPS prompt may be shown, and each
     * place that shows it clears both.
     */
    private boolean isFirtSettingsGPS = false;
    /**
     * Latest network dialog from showSettingsNetwork, kept so the connectivity receiver can
     * dismiss it when the connection returns.
     */
    private AlertDialog alertDialogNetwork;
    private LinearLayout llLocation, llTitleToolbar;
    /**
     * Single loading dialog; non-null only while shown, since closeLoadingView resets it to null.
     */
    private ProgressDialog progressDialog;
    /**
     * Interstitial for showAds; created in onCreate but first loaded only when showAds finds it
     * not yet loaded.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Interstitial behind the gift icon; replaced by a fresh instance on every close and on each
     * retry after a failed load.
     */
    private InterstitialAd mInterstitialAdGift;
    private CircularViewPagerHandler viewPagerHandler;
    private TextView tvTitle, tvLockHome;
    private String mTitle, addressWidgets;
    private Address address = new Address();
    private RelativeLayout rlOptionHome;
    private AdapterPagerWeather adapterPagerWeather;
    private CustomViewPager viewPager;
    private ImageView ivBackGroundHome, ivLocation, ivLockHome, ivGiftHome;
    private Toolbar mToolbar;
    private LinearLayout llLockHome;
    /**
     * Background chosen by setBackGroundHomeWeather; 0 until then, which chageUIToolbar treats as
     * "use bg1".
     */
    private int backGroundHome;
    public WeatherListHourFragment weatherListHourFragment;
    public WeatherListDayFragment weatherListDayFragment;
    private Dialog dialogExitApp;
    /**
     * Set to the running activity in onCreate and read through getIntances.
     */
    public static MainActivity instances;
    private CirclePageIndicator indicatorHome;
    private PhoneStateReceiver phoneStateReceiver = new PhoneStateReceiver();
    /**
     * Number of consecutive failed gift-ad loads already retried; reset on close or after giving
     * up.
     */
    private int tryToReloadAds = 0;
    /**
     * True when launched with KEY_HAS_WIDGET; while set, each list rebuild jumps to the page of
     * addressWidgets. Tapping the location icon clears it.
     */
    private boolean isHasWidget;
    /**
     * Set by the locale receiver and read in onRestoreInstanceState, which relaunches the activity
     * when it is true.
     */
    public volatile boolean locateChanged = false;
    /**
     * Cleared in onDestroy; the network callbacks check it so late lookup results do not touch a
     * destroyed screen.
     */
    public volatile boolean activityRunning = true;
    /**
     * Registered through addLockHomeListener; the lock icon, the turn-off dialog and the overlay
     * result call it without a null check, so it must be set before any of them runs.
     */
    private OnStateLockScreenListener onStateLockScreenListener;

    public void addLockHomeListener(OnStateLockScreenListener onStateLockScreenListener) {
        this.onStateLockScreenListener = onStateLockScreenListener;
    }

    /**
     * Returns the activity stored by onCreate; if no onCreate has run yet, it constructs one with
     * new.
     */
    public static MainActivity getIntances() {
        if (instances == null) {
            instances = new MainActivity();
        }
        return instances;
    }

    @Override
    protected void onResume() {
        BaseApplication.activityResumed();
        stateIconLockHome();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseApplication.activityPaused();
    }

    @Override
    protected void onStop() {
        Utils.showOrHideKeyboard(this, false);
        super.onStop();
        BaseApplication.activityPaused();
    }

    @Override
    protected void onDestroy() {
        // Cleared first, so network callbacks that arrive during teardown already see the activity
        // as gone.
        activityRunning = false;
        try {
            // The five calls share one try, so they stop at the first one that throws; the
            // exception is only printed.
            unregisterReceiver(broadcastReceiver);
            unregisterReceiver(broadcastReceiverLocateChanged);
            unregisterReceiver(broadcastReceiverConnection);
            unregisterReceiver(broadcastReceiverUnLock);
            unregisterReceiver(phoneStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which Android enforces, so this
        // order is fixed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_home);
        JXSDKManager.init(this, "5101");
        // The field and the preference are cleared together wherever the prompt is shown.
        isFirtSettingsGPS = PreferenceHelper.getBooleanSPR(Const.Spr.KEY_FIRT_SETTINGS, this);
        // CONNECTIVITY_ACTION is a sticky broadcast, so this receiver can fire soon after
        // registration with the current state, not only on later changes.
        registerReceiver(broadcastReceiverConnection, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(broadcastReceiverLocateChanged, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        registerReceiver(broadcastReceiver, new IntentFilter(LocationService.BROADCAST_ACTION));
        registerReceiver(broadcastReceiverUnLock, new IntentFilter(Const.BROADCAST_ACTION_UNLOCK));
        registerPhoneStateReceiver();
        // With a network: if fine location is granted, start LocationService and show the GPS
        // prompt once if GPS is off; otherwise ask for the permission, whose answer lands in
        // onRequestPermissionsResult. Offline, nothing starts here.
        if (Utils.isNetworkConnected(this)) {
            if (checkPermisstion()) {
                startService(new Intent(this, LocationService.class));
                if (!isLocationEnable() && isFirtSettingsGPS) {
                    PreferenceHelper.saveBooleanSPR(Const.Spr.KEY_FIRT_SETTINGS, false, getContext());
                    isFirtSettingsGPS = false;
                    showSettingsAlertGPS();
                }
            } else {
                setPermissions();
            }
        }


        // Starts or stops the lock-screen service to match the saved preference.
        lockScreen();
        instances = this;
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(Const.ADMOB_FULLSCREEN_ID);
        // goToWifiSettingsIfDisconnected reads this manager, so it must be set before any dialog
        // button can reach it.
        mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // init builds the list and pager and wires every view; the lock-icon and GPS checks above
        // do not depend on it.
        init();

        // Ads and the rate library start only when online; otherwise the connectivity receiver
        // calls initNativeAds once a connection appears.
        if (Utils.isNetworkConnected(this)) {
            initRateLib();
            initNativeAds();
        }


    }

    private void registerPhoneStateReceiver() {
        try {
            // Unregistering first keeps a second call from registering the same receiver twice;
            // when it was not registered, the platform throws and the error is only logged.
            unregisterReceiver(phoneStateReceiver);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        // Registers this activity's PhoneStateReceiver for phone-state changes; failures in either
        // step are only logged.
        try {
            registerReceiver(phoneStateReceiver,
                    new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restart Activity when locate changed
        if (locateChanged) {
            // The flags clear the whole task so the new instance starts alone with the new
            // locale's resources, and finish ends this one.
            Intent newInstant = new Intent(this, MainActivity.class);
            newInstant.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(newInstant);
            finish();
        }
    }

    private void initNativeAds() {
        // Starts two ad chains, banner and native home, in which each second ad loads only after
        // the first succeeds, then fills the info and exit-dialog native views, the list ads and
        // the gift interstitial.
        initBannerHomeScreen();
        initNativeHomeScreen();
        Const.NATIVE_INFO_HOME = Advertisements.getInstancesNativeAdViewHome(this);
        Const.NATIVE_ADS_DIALOG_EXITS = Advertisements.getInstanceNativeAdViewDialogExit(this);
        initNativeAdInList(getContext());
        addFullScreenAdsGift();
    }

    private void initBannerHomeScreen() {
        // The listener reads Const.BANNER_ADS, which is assigned from this call's return value
        // before any load callback can fire. On load, the current page is reloaded so it picks up
        // the banner, and the banner for other screens is started.
        Const.BANNER_ADS = Advertisements.initBannerAd(getContext(), new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Const.BANNER_ADS.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Const.BANNER_ADS.setVisibility(View.VISIBLE);
                refreshAds();
                initBannerOtherScreen();
            }
        });
    }

    private void initBannerOtherScreen() {
        // Second banner, loaded only after the home banner; on load, any open day or hour list
        // attaches it. Those fragments are null until opened, hence the checks.
        Const.BANNER_ADS_OTHERS = Advertisements.initBannerAd(getContext(), new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Const.BANNER_ADS_OTHERS.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Const.BANNER_ADS_OTHERS.setVisibility(View.VISIBLE);
                if (weatherListDayFragment != null) {
                    weatherListDayFragment.loadBannerAds();
                }
                if (weatherListHourFragment != null) {
                    weatherListHourFragment.loadBannerAds();
                }

            }
        });
    }

    private void initNativeHomeScreen() {
        // Top native ad of the home page; on load, the current page reloads to show it and the
        // bottom native ad starts loading.
        Const.NATIVE_ADS_HOME_SCREEN = Advertisements.initNativeAdsHomeScreen(getContext(), new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.i("devlog", "onAdFailedToLoad");
                Const.NATIVE_ADS_HOME_SCREEN.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.i("devlog", "onAdLoaded");
                Const.NATIVE_ADS_HOME_SCREEN.setVisibility(View.VISIBLE);
                refreshAds();
                initNativeHomeScreenBottom();
            }
        });
    }

    private void initNativeHomeScreenBottom() {
        // Bottom native ad, requested only after the top one loaded; it too reloads the current
        // page on success.
        Const.NATIVE_ADS_HOME_SCREEN_BOTTOM = Advertisements.initNativeAdsHomeScreen(getContext(), new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Const.NATIVE_ADS_HOME_SCREEN_BOTTOM.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Const.NATIVE_ADS_HOME_SCREEN_BOTTOM.setVisibility(View.VISIBLE);
                refreshAds();
            }
        });
    }

    private void initNativeAdInList(final Context context) {
        if (context != null) {
            // First in-list native ad; both list fragments refresh on load, then the second list
            // ad is requested with the same context.
            Const.NATIVE_ADS_LIST_1 = Advertisements.initNativeAdInListView(context, new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    Const.NATIVE_ADS_LIST_1.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Const.NATIVE_ADS_LIST_1.setVisibility(View.VISIBLE);
                    if (weatherListHourFragment != null) {
                        weatherListHourFragment.refreshAdvertisements();
                    }
                    if (weatherListDayFragment != null) {
                        weatherListDayFragment.refreshAdvertisements();
                    }
                    initNativeAdInList2(context);
                }
            });
            // Hidden straight after creation so nothing shows until onAdLoaded makes it visible.
            Const.NATIVE_ADS_LIST_1.setVisibility(View.GONE);
        }
    }

    private void initNativeAdInList2(final Context context) {
        if (context != null) {
            // Second in-list native ad, requested only from the first one's onAdLoaded; it
            // refreshes both lists but starts nothing further.
            Const.NATIVE_ADS_LIST_2 = Advertisements.initNativeAdInListView(context, new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    Const.NATIVE_ADS_LIST_2.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Const.NATIVE_ADS_LIST_2.setVisibility(View.VISIBLE);
                    if (weatherListHourFragment != null) {
                        weatherListHourFragment.refreshAdvertisements();
                    }
                    if (weatherListDayFragment != null) {
                        weatherListDayFragment.refreshAdvertisements();
                    }
                }
            });
            // Hidden until its own onAdLoaded runs.
            Const.NATIVE_ADS_LIST_2.setVisibility(View.GONE);
        }
    }

    private void addFullScreenAdsGift() {
        // A new interstitial is built on every call, so each close and each retry loads a fresh ad
        // object with the same listener logic.
        mInterstitialAdGift = new InterstitialAd(this);
        mInterstitialAdGift.setAdUnitId(Const.ADMOB_FULLSCREEN_ID_GIFT);
        mInterstitialAdGift.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                ivGiftHome.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() {
                // After the user closes the gift ad, the counter resets, the icon hides, and the
                // next gift ad preloads at once.
                tryToReloadAds = 0;
                ivGiftHome.setVisibility(View.GONE);
                addFullScreenAdsGift();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                DebugLog.loge("ADS GIFT onAdFailedToLoad: " + mInterstitialAdGift.getAdUnitId());
                ivGiftHome.setVisibility(View.GONE);
                // Starting from 0, failures at counts 0, 1 and 2 each retry and raise the count to
                // 1, 2 and 3; the fourth failure sees 3, resets to 0 and stops, so one round makes
                // at most four load attempts.
                if (tryToReloadAds < 3) {
                    addFullScreenAdsGift();
                    tryToReloadAds = tryToReloadAds + 1;
                } else {
                    tryToReloadAds = 0;
                }
            }
        });

        mInterstitialAdGift.loadAd(Const.AD_REQUEST);
    }

    private void refreshAds() {
        // The adapter is null until initViewPager has run; this reloads the page currently shown
        // so newly loaded ads appear on it.
        if (adapterPagerWeather != null) {
            adapterPagerWeather.loadData(viewPager.getCurrentItem());
        }
    }

    public boolean isLocationEnable() {
        // Checks only the GPS provider, so a device with network location alone counts as
        // disabled.
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void showSettingsAlertGPS() {
        // Cannot be dismissed without a choice; Settings opens the location settings with
        // REQUEST_CURRENT_LOCATION_SERVICE, and onActivityResult starts LocationService if GPS was
        // turned on there.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.title_gps_settings);
        alertDialog.setMessage(R.string.msg_gps_settings);
        alertDialog.setPositiveButton(R.string.button_settings,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, REQUEST_CURRENT_LOCATION_SERVICE);
                    }
                });
        alertDialog.setNegativeButton(R.string.button_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private boolean checkPermisstion() {
        // Only fine location is checked; a coarse-only grant returns false.
        int permissionCheckFINE = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionCheckFINE == PackageManager.PERMISSION_GRANTED;
    }

    private void setPermissions() {
        // The answer arrives in onRequestPermissionsResult under REQUEST_WIFI_SETTINGS.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_WIFI_SETTINGS);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WIFI_SETTINGS: {
                // An empty grantResults array, which Android returns when the request is
                // interrupted, counts as a denial.
                boolean isGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (isGranted) {
                    // On a grant, the GPS prompt is shown at most once, per the flag; if GPS is
                    // on, the loading view shows and LocationService starts, and its broadcast
                    // closes the loading view. A denial does nothing here.
                    if (!isLocationEnable() && isFirtSettingsGPS) {
                        PreferenceHelper.saveBooleanSPR(Const.Spr.KEY_FIRT_SETTINGS, false, getContext());
                        isFirtSettingsGPS = false;
                        showSettingsAlertGPS();
                    }
                    if (isLocationEnable()) {
                        showLoadingView(getString(R.string.alert_detecting_data));
                        startService(new Intent(this, LocationService.class));
                    }
                }
                break;
            }

            // A grant of the phone-state permission needs no action; a denial shows a toast.
            case CheckPermissions.REQUEST_PHONE_STATE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    UtilsLib.showToast(this, getString(R.string.lbl_alert_phone_state_permission_denied));
                }
                return;
            }
        }
    }

    public boolean goToWifiSettingsIfDisconnected() {
        boolean shouldStartSettings = false;
        // No active network or a disconnected one opens the Wi-Fi settings; the return value tells
        // whether settings were opened, and the result comes back under REQUEST_WIFI_SETTINGS.
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        if (info == null || (!info.isConnected())) {
            shouldStartSettings = true;
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivityForResult(intent, REQUEST_WIFI_SETTINGS);
        }
        return shouldStartSettings;
    }

    private void lockScreen() {
        // The KEY_LOCK_SCREEN preference decides whether the lock service should run.
        boolean isLockScreen = PreferenceHelper.getBooleanSPR(Const.Spr.KEY_LOCK_SCREEN, this);
        if (isLockScreen) {
            startLockScreenOn();
        } else {
            stopLockScreenOff();
        }
    }

    private void startLockScreenOn() {
        // Stopping first makes the start restart the service; the phone-state permission is
        // requested only when missing, and onRequestPermissionsResult handles its
        // REQUEST_PHONE_STATE answer.
        stopLockScreenOff();
        startService(new Intent(this, ServiceLockScreen.class));
        if (!CheckPermissions.getInstant().checkAccessPhoneStatePermission(getContext())) {
            CheckPermissions.getInstant().requestPhoneStatePermission(getContext());
        }
    }

    private void stopLockScreenOff() {
        try {
            // Any exception from stopping the service is ignored.
            stopService(new Intent(this, ServiceLockScreen.class));
        } catch (Exception e) {

        }

    }

    private void initRateLib() {
        try {
            // Failures while setting up the rate library are ignored.
            CoreService.initPackageName(MainActivity.this);
        } catch (Exception e) {

        }
    }

    public ViewPager getViewpager() {
        return viewPager;
    }

    private void showLoadingView(String textToShow) {
        // Only one loading dialog exists at a time; while one is showing, later calls keep its
        // first text. Its content is swapped for a custom layout whose TextView gets the text, and
        // since it cannot be cancelled, only closeLoadingView removes it.
        if (progressDialog == null) {
            try {
                progressDialog = ProgressDialog.show(this, "", textToShow);
                progressDialog.setContentView(R.layout.dialog_location);
                TextView tvShowloading = (TextView) progressDialog
                        .findViewById(R.id.tv_Loadding_Location);
                tvShowloading.setText(textToShow);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    /**
     * Last value read from KEY_CURRENT_LOCATION by setListAddressLocation or
     * updateUILocationService.
     */
    private boolean isStateCurrentLocation;

    /**
     * Set list address location
     */
    private void setListAddressLocation() {
        // Fills arrAddress with saved addresses plus the ad entry, without the current location;
        // when that preference is on and the device is online, the network lookup later rebuilds
        // the list with the location at the front.
        arrAddress.clear();
        isStateCurrentLocation = PreferenceHelper.getBooleanSPR(Const.Spr.KEY_CURRENT_LOCATION, this);
        if (Preference.getAndress(this) == null || Preference.getAndress(this).size() == 0) {
            addAdsToListAddress(arrAddress);
        } else {
            arrAddress.addAll(Preference.getAndress(this));
            addAdsToListAddress(arrAddress);
        }
        if (Utils.isNetworkConnected(this)) {
            if (isStateCurrentLocation) {
                requestLocationIP(true);
            }
        } else {
            // Offline, the network dialog is shown instead of any lookup.
            showSettingsNetwork();
        }
    }

    private void requestLocationIP(boolean isLoading) {
        // The loading view opened here is closed by the lookup callbacks below, or right away when
        // offline.
        if (isLoading) {
            showLoadingView(getString(R.string.alert_detecting_data));
        }
        if (Utils.isNetworkConnected(this)) {
            // Results come back through onSuccess, onFailure and onError, which act only on
            // TaskType.CURRENT_LOCATION_IP.
            new LocationHelper(MainActivity.this).getAddressFromNetwork(getContext());
        } else {
            closeLoadingView();
        }
    }

    private void showSettingsNetwork() {
        // Each call builds a new dialog and overwrites alertDialogNetwork, which the connectivity
        // receiver dismisses when a connection appears.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.network);
        builder.setMessage(R.string.msg_network_setttings);
        builder.setPositiveButton(R.string.button_settings,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        goToWifiSettingsIfDisconnected();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        alertDialogNetwork = builder.create();
        alertDialogNetwork.show();
    }

    private void initViewPager() {
        try {
            // A new adapter and page handler are created over the current arrAddress on every
            // call, and any exception during setup is swallowed.
            adapterPagerWeather = new AdapterPagerWeather(getSupportFragmentManager(), arrAddress);
            viewPager.setAdapter(adapterPagerWeather);
            indicatorHome.setViewPager(viewPager);
            // A 5 dp radius turned into pixels, for example 5 × 2.0 density = 10 px.
            indicatorHome.setRadius(5 * getResources().getDisplayMetrics().density);
            viewPagerHandler = new CircularViewPagerHandler(viewPager, adapterPagerWeather, arrAddress);
            indicatorHome.setOnPageChangeListener(viewPagerHandler);
            // With two or more entries, the pager starts on index 1 instead of 0.
            if (arrAddress.size() >= 2) {
                setCurrentItem(1, false);
            }
        } catch (Exception e) {
        }
    }

    private void setCurrentPage(String address) {
        // Matches formatted addresses without regard to case and jumps to the index plus one: a
        // match at index 0 opens page 1. A null argument matches nothing, so the page stays put.
        for (int i = 0; i < arrAddress.size(); i++) {
            if (arrAddress.get(i).getFormatted_address().equalsIgnoreCase(address)) {
                setCurrentItem(i + 1, false);
                break;
            }
        }
    }

    public void setCurrentItem(int position, boolean smoothScroll) {
        // Positions beyond the last adapter page are ignored; with a count of 3, only positions up
        // to 2 are applied.
        if (position <= adapterPagerWeather.getCount() - 1) {
            try {
                viewPager.setCurrentItem(position, smoothScroll);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    public void updateUILocationService() {
        // Builds a new list and swaps it in, instead of clearing arrAddress: the stored address
        // goes first when the current-location preference is on, then saved addresses, then the ad
        // entry.
        ArrayList<Address> addresses = new ArrayList<Address>();
        Type type = new TypeToken<Address>() {
        }.getType();
        Address address = (Address) PreferenceHelper.getObjectSPR(Const.Spr.KEY_OBJECT_ADDRESS, type, getContext());
        isStateCurrentLocation = PreferenceHelper.getBooleanSPR(Const.Spr.KEY_CURRENT_LOCATION, this);
        if (isStateCurrentLocation) {
            addresses.add(address);
        }
        if (Preference.getAndress(this) == null || Preference.getAndress(this).size() == 0) {
            addAdsToListAddress(addresses);
        } else {
            addresses.addAll(Preference.getAndress(this));
            addAdsToListAddress(addresses);
        }
        // Every list rebuild in this class passes each entry's formatted address to
        // HomeFragment.setRemoveLocation, including the ad entry.
        for (int i = 0; i < addresses.size(); i++) {
            HomeFragment.setRemoveLocation(addresses.get(i).getFormatted_address());
        }
        if (addresses != null) {
            arrAddress = addresses;
            // The swapped list needs a new adapter, so the pager is rebuilt, and a widget launch
            // then jumps to its address.
            initViewPager();
            if (isHasWidget) {
                setCurrentPage(addressWidgets);
            }

        }
    }


    private void init() {
        // Widget extras are read first, because setListAddressLocation and the page jump below
        // depend on them.
        addressWidgets = getIntent().getStringExtra(Const.Spr.KEY_POSITION_WIDGET);
        isHasWidget = getIntent().getBooleanExtra(Const.Spr.KEY_HAS_WIDGET, false);
        // The list is filled before the pager is found and built, so initViewPager starts with the
        // saved addresses and the ad entry.
        setListAddressLocation();
        boolean isCurrentLocation = PreferenceHelper.getBooleanSPR(Const.Spr.KEY_CURRENT_LOCATION, this);
        viewPager = (CustomViewPager) findViewById(R.id.pager);
        indicatorHome = (CirclePageIndicator) findViewById(R.id.indicatorHome);
        initViewPager();
        if (isHasWidget) {
            setCurrentPage(addressWidgets);
        }

        llLocation = (LinearLayout) findViewById(R.id.ll_location_menu);
        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        View navigationDrawerFragment = findViewById(R.id.navigation_drawer);
        rlOptionHome = (RelativeLayout) findViewById(R.id.rl_option_home);
        llTitleToolbar = (LinearLayout) findViewById(R.id.llTitleToolbar);
        ivBackGroundHome = (ImageView) findViewById(R.id.ivHome);
        ivLocation = (ImageView) findViewById(R.id.ivLocation);
        ivGiftHome = (ImageView) findViewById(R.id.iv_gift_home);
        ivLockHome = (ImageView) findViewById(R.id.iv_lock_home);
        llLockHome = (LinearLayout) findViewById(R.id.ll_lock_home);
        tvLockHome = (TextView) findViewById(R.id.tv_lock_home);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        assert mToolbar != null;
        mToolbar.setNavigationIcon(R.drawable.ic_menu);
        tvTitle = (TextView) mToolbar.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.txt_advertisement));
        tvTitle.setSelected(true);
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mNavigationDrawerFragment.addListenerSateLockScreen(this);
        // Lấy kích thước chiều rộng màn hình và gắn cho DrawerMenu
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        assert navigationDrawerFragment != null;
        // The drawer takes 80% of the screen width: 1080 px wide gives 864 px.
        navigationDrawerFragment.getLayoutParams().width = (width * 8) / 10;
        // The location icon is shown only when the current-location preference is on.
        if (isCurrentLocation) {
            ivLocation.setVisibility(View.VISIBLE);
        } else {
            ivLocation.setVisibility(View.GONE);
        }
        ivGiftHome.setVisibility(View.GONE);
        // Setup drawer view
        mNavigationDrawerFragment.setUpNavigationDrawer(R.id.navigation_drawer, mDrawerLayout, mToolbar);
        setSupportActionBar(mToolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // The pager stops taking clicks while the drawer is open and takes them again once
                // it closes.
                viewPager.setClickable(false);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                viewPager.setClickable(true);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationDrawClick();
            }
        });

        // Online, opens the location list and locks the drawer closed until onActivityResult
        // unlocks it for REQUEST_MY_LOCATION; offline, shows the network dialog.
        llTitleToolbar.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (Utils.isNetworkConnected(MainActivity.this)) {
                    Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
                    startActivityForResult(intent, REQUEST_MY_LOCATION);
                    NavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    showSettingsNetwork();
                }
            }
        });
        assert llLocation != null;

        ivLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual location request ends the widget mode, so later rebuilds stop jumping
                // back to the widget's address.
                isHasWidget = false;
                if (Utils.isNetworkConnected(MainActivity.this)) {
                    // Runs the checks in order (network, then permission, then GPS) and starts
                    // LocationService only when all three pass.
                    if (checkPermisstion()) {
                        if (isLocationEnable()) {
                            showLoadingView(getString(R.string.alert_detecting_data));
                            startService(new Intent(MainActivity.this, LocationService.class));
                        } else {
                            showSettingsAlertGPS();
                        }
                    } else {
                        setPermissions();
                    }
                } else {
                    showSettingsNetwork();
                }
            }
        });
        ivGiftHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Online, shows the gift ad or loads it; offline, opens the Wi-Fi settings.
                if (Utils.isNetworkConnected(getContext())) {
                    showAdsGift();
                } else {
                    goToWifiSettingsIfDisconnected();
                }
            }
        });
        llLockHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current lock state: when off and the overlay permission is granted, it
                // turns locking on at once; without the permission it asks for it, and
                // onActivityResult finishes the switch. When on, it asks for confirmation before
                // turning off.
                isClickIconLock = PreferenceHelper.getBooleanSPR(Const.Spr.KEY_LOCK_SCREEN, getContext());
                Const.isCheckTgLockScreen = false;
                if (!isClickIconLock) {
                    if (Utils.checkOverlayPermission(MainActivity.this)) {
                        PreferenceHelper.saveBooleanSPR(Const.Spr.KEY_LOCK_SCREEN, true, getContext());
                        ivLockHome.setImageResource(R.drawable.ic_lock_home);
                        onStateLockScreenListener.onStateLock(true, Const.LOCK_HOME);
                        startLockScreenOn();
                        Toast.makeText(getContext(), R.string.msg_lock_screen_on,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Utils.requestOverlayPermission(MainActivity.this);
                    }
                } else {
                    showMenuKeepLock();
                }
            }
        });
        // Draws the lock icon from the preference once all views are bound.
        stateIconLockHome();
    }

    private void checkEnableButtonLocation() {
        // Re-enables the title and shows the location icon only when the current-location
        // preference is on.
        llTitleToolbar.setEnabled(true);
        boolean isCurrentLocation = PreferenceHelper.getBooleanSPR(Const.Spr.KEY_CURRENT_LOCATION, this);
        if (isCurrentLocation) {
            ivLocation.setEnabled(true);
            ivLocation.setVisibility(View.VISIBLE);
        } else {
            ivLocation.setVisibility(View.GONE);
        }
    }

    public TextView getTvLockHome() {
        return tvLockHome;
    }

    private void showMenuKeepLock() {
        // Turn off clears the preference, swaps the icon, tells the listener and stops the
        // service; Keep leaves everything unchanged.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(R.string.txt_off_lock_screen);
        alertDialog.setPositiveButton(getString(R.string.txt_turn_off),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        PreferenceHelper.saveBooleanSPR(Const.Spr.KEY_LOCK_SCREEN, false, getContext());
                        ivLockHome.setImageResource(R.drawable.ic_unlock_home);
                        onStateLockScreenListener.onStateLock(false, Const.LOCK_HOME);
                        stopLockScreenOff();
                    }
                });

        alertDialog.setNegativeButton(getString(R.string.txt_keep),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void stateIconLockHome() {
        // Redraws the lock icon from the KEY_LOCK_SCREEN preference alone.
        isClickIconLock = PreferenceHelper.getBooleanSPR(Const.Spr.KEY_LOCK_SCREEN, getContext());
        if (isClickIconLock) {
            ivLockHome.setImageResource(R.drawable.ic_lock_home);
        } else {
            ivLockHome.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    public void clickLocation(boolean isClick) {
        llLocation.setClickable(isClick);
        llTitleToolbar.setClickable(isClick);
    }

    public void changeToobarIcon(Drawable icon) {
        mToolbar.setNavigationIcon(icon);
    }

    public void setTitleToolbar(String title) {
        // Unlike changeTitleToolbar, this also stores the title in mTitle, which onBack and
        // onNavigationDrawClick restore when returning home.
        tvTitle.setText(title);
        mTitle = title;
    }

    public void changeTitleToolbar(String title) {
        tvTitle.setText(title);
        ivLocation.setVisibility(View.GONE);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setBackground(int background) {
        ivBackGroundHome.setBackgroundResource(background);
        ivLocation.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        rlOptionHome.setVisibility(View.GONE);
    }

    public void chageUIToolbar(boolean isSearch) {
        // Outside search, it restores the stored home background, or bg1 while none has been set
        // (0).
        if (!isSearch) {
            if (backGroundHome != 0) {
                ivBackGroundHome.setBackgroundResource(backGroundHome);
            } else {
                ivBackGroundHome.setBackgroundResource(R.drawable.bg1);
            }
        } else {
            ivBackGroundHome.setBackgroundResource(R.drawable.bg_search_location);
        }
    }

    public void setBackGroundHomeWeather(int background) {
        // Stored so chageUIToolbar and onNavigationDrawClick can restore it later.
        backGroundHome = background;
        ivBackGroundHome.setBackgroundResource(background);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Read once here and used by the Wi-Fi and location-list branches below.
        boolean isCurrentLocation = PreferenceHelper.getBooleanSPR(Const.Spr.KEY_CURRENT_LOCATION, this);
        // Back from Wi-Fi settings: when online, it repeats the startup permission and GPS checks,
        // then either looks up the current location or rebuilds from stored data; otherwise the
        // network dialog returns.
        if (requestCode == REQUEST_WIFI_SETTINGS) {
            if (Utils.isNetworkConnected(this)) {
                if (checkPermisstion()) {
                    if (!isLocationEnable() && isFirtSettingsGPS) {
                        PreferenceHelper.saveBooleanSPR(Const.Spr.KEY_FIRT_SETTINGS, false, getContext());
                        isFirtSettingsGPS = false;
                        showSettingsAlertGPS();
                    }
                } else {
                    setPermissions();
                }
                if (isCurrentLocation) {
                    requestLocationIP(true);
                } else {
                    updateUILocationService();
                }
            } else {
                showSettingsNetwork();
            }


        }
        // The location list has closed, whatever its result: the drawer opens by swipe again.
        if (requestCode == REQUEST_MY_LOCATION) {
            NavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        if (resultCode == RESULT_OK && requestCode == REQUEST_MY_LOCATION) {
            // The saved list changed: with current location on and online, a stored address goes
            // first and the saved ones follow; with no stored address, a network lookup runs.
            // Otherwise only saved addresses and the ad entry remain. The widgets are then told to
            // update and the pager is rebuilt.
            if (data.hasExtra(Const.Spr.KEY_ADDRESS_LIST_BE_CHANGED)) {
                if (isCurrentLocation && Utils.isNetworkConnected(this)) {
                    ivLocation.setVisibility(View.VISIBLE);
                    Type type = new TypeToken<Address>() {
                    }.getType();
                    address = (Address) PreferenceHelper.getObjectSPR(Const.Spr.KEY_OBJECT_ADDRESS, type, this);
                    if (address == null) {
                        requestLocationIP(true);
                    } else {
                        arrAddress.clear();
                        arrAddress.add(address);
                        setListAddressResult();
                    }
                } else {
                    ivLocation.setVisibility(View.GONE);
                    arrAddress.clear();
                    setListAddressResult();
                }
                updateWidget();
                // In the lookup path, arrAddress was not cleared, so this shows the old list until
                // onSuccess or the failure fallback rebuilds it.
                initViewPager();

            }
            // When the list screen names a chosen address, the pager jumps to its page.
            if (data.hasExtra(Const.Spr.KEY_FORMATTED_ADDRESS)) {
                String address = data.getStringExtra(Const.Spr.KEY_FORMATTED_ADDRESS);
                setCurrentPage(address);
            }

        }
        // Back from the location settings opened by the GPS prompt; nothing starts unless GPS is
        // now on.
        if (requestCode == REQUEST_CURRENT_LOCATION_SERVICE) {
            if (isLocationEnable()) {
                showLoadingView(getString(R.string.alert_detecting_data));
                startService(new Intent(this, LocationService.class));
            }
        }

        // Result of the overlay permission request
        if (requestCode == Utils.REQUEST_CODE_GRANT_OVERLAY_PERMISSIONS) {
            // Denied: the listener is told locking stays off. Granted: the same steps run as for a
            // direct lock-icon tap. Either way, the icon is then redrawn from the preference.
            if (!Utils.checkOverlayPermission(this)) {
                onStateLockScreenListener.onStateLock(false, Const.LOCK_HOME);
            } else {
                PreferenceHelper.saveBooleanSPR(Const.Spr.KEY_LOCK_SCREEN, true, getContext());
                ivLockHome.setImageResource(R.drawable.ic_lock_home);
                onStateLockScreenListener.onStateLock(true, Const.LOCK_HOME);
                Toast.makeText(getContext(), R.string.msg_lock_screen_on,
                        Toast.LENGTH_LONG).show();
                startLockScreenOn();
            }
            stateIconLockHome();
        }
        // Every result, including those handled above, is passed on to each non-null fragment of
        // the support manager.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void setListAddressResult() {
        // Appends without clearing: callers clear arrAddress first and may already have put the
        // current location at index 0.
        if (Preference.getAndress(this) != null)
            arrAddress.addAll(Preference.getAndress(this));
        for (int i = 0; i < arrAddress.size(); i++) {
            HomeFragment.setRemoveLocation(arrAddress.get(i).getFormatted_address());
        }
        addAdsToListAddress(arrAddress);
    }

    private void updateWidget() {
        // An explicit broadcast to WidgetsProvider carrying a custom update action, so home-screen
        // widgets redraw with the new address data.
        Intent intent = new Intent(this, WidgetsProvider.class);
        intent.setAction("tohsoft.com.widgetsexample.intent.action.ACTION_UPDATE");
        sendBroadcast(intent);
    }

    private void closeLoadingView() {
        // The null check makes repeated calls harmless, and resetting to null lets showLoadingView
        // create a new dialog next time.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Fallback used when the location lookup fails: the list becomes saved addresses plus the ad
     * entry, without a current location, and the pager is rebuilt. Any exception is swallowed.
     */
    private void showSreenHomeCurrentLocationIPOff() {
        try {
            closeLoadingView();
            arrAddress.clear();
            if (Preference.getAndress(this) != null)
                arrAddress.addAll(Preference.getAndress(this));
            for (int i = 0; i < arrAddress.size(); i++) {
                HomeFragment.setRemoveLocation(arrAddress.get(i).getFormatted_address());
            }
            addAdsToListAddress(arrAddress);
            initViewPager();
        } catch (Exception e) {
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        closeLoadingView();
    }

    @Override
    public void onFailure(TaskType TAG, int code, String msg) {
        super.onFailure(TAG, code, msg);
        // Only location lookups are handled, and only while the activity is alive.
        if (TAG.equals(TaskType.CURRENT_LOCATION_IP) && activityRunning) {
            showSreenHomeCurrentLocationIPOff();
        }
    }

    @Override
    public void onError(TaskType TAG, int code, String msg) {
        super.onError(TAG, code, msg);
        // Closes the loading view, then falls back to the list without a current location, which
        // closes it again without harm.
        if (TAG.equals(TaskType.CURRENT_LOCATION_IP) && activityRunning) {
            closeLoadingView();
            showSreenHomeCurrentLocationIPOff();
        }
    }

    @Override
    public void onSuccess(TaskType TAG, String response) {
        super.onSuccess(TAG, response);
        DebugLog.loge("response: " + response);
        // The location icon is shown first, since a successful lookup means current location is in
        // use.
        if (TAG.equals(TaskType.CURRENT_LOCATION_IP) && activityRunning) {
            ivLocation.setVisibility(View.VISIBLE);
            LocationNetwork locationNetwork = parseJsonLocationNetwork(response);
            Type type = new TypeToken<Address>() {
            }.getType();
            // An address already stored wins: the parsed response is used only when nothing is
            // saved, in which case it becomes the stored address and the preference is set to
            // true.
            Address addressResults = (Address) PreferenceHelper.getObjectSPR(Const.Spr.KEY_OBJECT_ADDRESS, type, getContext());
            if (addressResults == null) {
                // An answer that is not the lookup's JSON counts as a failed lookup.
                if (locationNetwork == null) {
                    showSreenHomeCurrentLocationIPOff();
                    return;
                }
                addressResults = new Address();
                // Builds the label as city, comma, country with no space: "Paris" and "France"
                // give "Paris,France".
                addressResults.setFormatted_address(locationNetwork.getCity() + "," + locationNetwork.getCountry());
                addressResults.setGeometry(new Geometry(new Location(locationNetwork.getLatitude(), locationNetwork.getLongitude())));
                PreferenceHelper.saveObjectSPR(addressResults, Const.Spr.KEY_OBJECT_ADDRESS, getContext());
                PreferenceHelper.saveBooleanSPR(Const.Spr.KEY_CURRENT_LOCATION, true, this);
                updateWidget();
            }

            // Final order: current location at index 0, then saved addresses, then the ad entry.
            arrAddress.clear();
            arrAddress.add(0, addressResults);
            if (Preference.getAndress(this) != null) {
                arrAddress.addAll(Preference.getAndress(this));
            }

            for (int i = 0; i < arrAddress.size(); i++) {
                HomeFragment.setRemoveLocation(arrAddress.get(i).getFormatted_address());
            }
            addAdsToListAddress(arrAddress);
            closeLoadingView();
            initViewPager();
            if (isHasWidget) {
                setCurrentPage(addressWidgets);
            }
        }
    }

    /**
     * Parses the response to a JsonObject first and then maps it onto LocationNetwork; malformed
     * JSON is printed and gives null, which onSuccess treats as a failed lookup.
     */
    private LocationNetwork parseJsonLocationNetwork(String response) {
        LocationNetwork network = null;
        try {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
            Type listData = new TypeToken<LocationNetwork>() {
            }.getType();
            network = gson.fromJson(jsonObject, listData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return network;
    }

    /**
     * add fragment on top
     */
    public void addFragment(Fragment newFragment, Boolean callBack) {
        // Adds the fragment over the container; with callBack it gets a back-stack entry that back
        // can pop, otherwise the existing back stack is cleared first.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.container, newFragment);
        if (callBack) {
            ft.addToBackStack(null);
        } else {
            clearBackStack();
        }
        ft.commit();
    }

    /**
     * replace the fragment in the container
     */
    public void pushFragment(Fragment newFragment, Boolean callBack) {
        // Same as addFragment, except it replaces what the container holds instead of stacking on
        // top.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.container, newFragment);
        if (callBack) {
            ft.addToBackStack(null);
        } else {
            clearBackStack();
        }
        ft.commit();
    }

    /**
     * Pops up to and including the first entry, which empties the whole back stack; nothing
     * happens when it is already empty.
     */
    private void clearBackStack() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = manager.getBackStackEntryAt(0);
            manager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public synchronized void back() {
        onBack();
    }

    public void onBack() {
        try {
            // Offline with an empty saved list, back only shows a toast. A null list does not take
            // this path.
            if (!Utils.isNetworkConnected(this) && Preference.getAndress(getContext()) != null && Preference.getAndress(getContext()).size() == 0) {
                Toast.makeText(getContext(), R.string.txt_detele_back, Toast.LENGTH_LONG).show();
            } else {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    // True for countAds 1, 5, 9, 13 and so on; for example 5 clears the flag, 6
                    // keeps it. The same test follows for isHour.
                    if (Const.isDay && ((Const.countAds > 4 && (Const.countAds % 4 == 1)) || Const.countAds == 1 || Const.countAds == 5)) {
                        Const.isDay = false;
                    }
                    if (Const.isHour && ((Const.countAds > 4 && (Const.countAds % 4 == 1)) || Const.countAds == 1 || Const.countAds == 5)) {
                        Const.isHour = false;
                    }

                    // popBackStack is asynchronous, so the count read below is still the count
                    // before this pop.
                    getSupportFragmentManager().popBackStack();
                    viewPager.setVisibility(View.VISIBLE);
                    rlOptionHome.setVisibility(View.VISIBLE);
                    Utils.showOrHideKeyboard(this, false);
                    // More than one entry before the pop means at least one remains, so the back
                    // icon stays; with exactly one, the pop returns home, so the drawer unlocks,
                    // the home title and menu icon return, and the location button is re-enabled.
                    if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                        changeToobarIcon(getResources().getDrawable(R.drawable.ic_back));
                    } else {
                        NavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                        chageUIToolbar(false);
                        setTitleToolbar(mTitle);
                        changeToobarIcon(getResources().getDrawable(R.drawable.ic_menu));
                        checkEnableButtonLocation();
                        rlOptionHome.setVisibility(View.VISIBLE);
                        enableTextTitle(false);

                    }

                } else if (NavigationDrawerFragment.mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    NavigationDrawerFragment.mDrawerLayout.closeDrawer(NavigationDrawerFragment.mFragmentContainerView);
                } else {
                    // At the home level with the drawer closed, the rate screen is tried; only if
                    // it does not open does the exit dialog show, or the activity finishes at once
                    // when "never show again" is stored.
                    boolean isOpened = AppSelfLib.showRateActivityNewStyleHighScore(this, 1, Const.FEEDBACK_MAIL, getString(R.string.app_name));
                    if (!isOpened) {
                        boolean neverShowAgain = getSharedPreferences(Const.EXIT_APP_PREF, MODE_PRIVATE).getBoolean(Const.EXIT_APP_SEL, false);
                        if (!neverShowAgain) {
                            showExitDialog();
                        } else {
                           finish(); 
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The exit dialog shows the native ad stored in Const and a "never show again" box.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_exit_app);
        View exitDialogView = getLayoutInflater().inflate(R.layout.dialog_exit_app, null);
        LinearLayout llAdsContainer = (LinearLayout) exitDialogView.findViewById(R.id.ll_ads_container_exit);
        Utils.addNativeAdsToExitDialog(llAdsContainer, Const.NATIVE_ADS_DIALOG_EXITS);
        CheckBox cbNeverShowAgain = (CheckBox) exitDialogView.findViewById(R.id.cb_never_show_again);
        cbNeverShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // The choice is saved on every toggle, not only on Yes, so ticking the box and
            // pressing No still skips the dialog next time.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences sharedPref = getSharedPreferences(Const.EXIT_APP_PREF, MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean(Const.EXIT_APP_SEL, isChecked);
                editor.apply();
            }
        });
        builder.setView(exitDialogView);
        builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Yes dismisses the dialog and finishes after a short delay.
                dialogExitApp.dismiss();
                finishApplication();
            }
        });
        builder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        dialogExitApp = builder.create();
        dialogExitApp.show();
    }

    public void showAds() {
        // When nothing is loaded, this call only starts a load and shows nothing, so the ad
        // appears on a later call.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            mInterstitialAd.loadAd(Const.AD_REQUEST);
        }
    }

    public void showAdsGift() {
        // Same pattern for the gift ad; its listener shows the gift icon once loading ends.
        if (mInterstitialAdGift.isLoaded()) {
            mInterstitialAdGift.show();
        } else {
            mInterstitialAdGift.loadAd(Const.AD_REQUEST);
        }
    }

    private void finishApplication() {
        // The Handler is created on the calling thread, which is the UI thread here, and finishes
        // the activity 150 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.finish();
            }
        }, 150);
    }

    /**
     * Toolbar navigation press: it pops the back stack like onBack, closes the drawer if open, and
     * otherwise opens it instead of showing the exit flow.
     */
    public void onNavigationDrawClick() {
        try {
            if (!Utils.isNetworkConnected(this) && Preference.getAndress(getContext()) != null && Preference.getAndress(getContext()).size() == 0) {
                Toast.makeText(getContext(), R.string.txt_detele_back, Toast.LENGTH_LONG).show();
            } else {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    if (Const.isDay && ((Const.countAds > 4 && (Const.countAds % 4 == 1)) || Const.countAds == 1 || Const.countAds == 5)) {
                        Const.isDay = false;
                    }
                    if (Const.isHour && ((Const.countAds > 4 && (Const.countAds % 4 == 1)) || Const.countAds == 1 || Const.countAds == 5)) {
                        Const.isHour = false;
                    }

                    getSupportFragmentManager().popBackStack();
                    viewPager.setVisibility(View.VISIBLE);
                    rlOptionHome.setVisibility(View.VISIBLE);
                    // backGroundHome is 0 until set, and a resource id of 0 removes the
                    // background; when the stack empties, chageUIToolbar below then puts bg1 in
                    // place.
                    ivBackGroundHome.setBackgroundResource(backGroundHome);
                    Utils.showOrHideKeyboard(this, false);
                    if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                        changeToobarIcon(getResources().getDrawable(R.drawable.ic_back));
                    } else {
                        NavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                        chageUIToolbar(false);
                        changeToobarIcon(getResources().getDrawable(R.drawable.ic_menu));
                        setTitleToolbar(mTitle);
                        checkEnableButtonLocation();
                        // Shown here whatever checkEnableButtonLocation decided just before.
                        ivLocation.setVisibility(View.VISIBLE);
                        enableTextTitle(false);
                        rlOptionHome.setVisibility(View.VISIBLE);
                    }

                } else if (NavigationDrawerFragment.mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    NavigationDrawerFragment.mDrawerLayout.closeDrawer(NavigationDrawerFragment.mFragmentContainerView);
                } else {
                    NavigationDrawerFragment.mDrawerLayout.openDrawer(NavigationDrawerFragment.mFragmentContainerView);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        switch (position) {
            case 0:
                if (Utils.isNetworkConnected(this)) {
                    Intent intent = new Intent(this, MyLocationActivity.class);
                    startActivityForResult(intent, REQUEST_MY_LOCATION);
                    NavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    showSettingsNetwork();
                }
                break;
            case 1:
                setCurrentItem(1, false);
                break;
        }
    }

    public void startMyLocationActivity() {
        // Unlike the drawer and title paths, it opens the location list without checking the
        // network first.
        Intent intent = new Intent(this, MyLocationActivity.class);
        startActivityForResult(intent, REQUEST_MY_LOCATION);
        NavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void enableTextTitle(boolean isClick) {
        // The flag works inversely: true makes the location row and title unclickable, false makes
        // them clickable.
        if (isClick) {
            llLocation.setClickable(false);
            llTitleToolbar.setClickable(false);
        } else {
            llLocation.setClickable(true);
            llTitleToolbar.setClickable(true);
        }
    }

    // Moves the advertisement entry to the end of the list, adding one if missing
    private void addAdsToListAddress(ArrayList<Address> arrAddress) {
        Address nativeAds = null;
        // A null argument is replaced by a new local list, so the caller's reference gains
        // nothing.
        if (arrAddress == null) {
            arrAddress = new ArrayList<>();
        }
        // Only the first ad entry is moved: [A, Ad, B] becomes [A, B, Ad], and [A, B] becomes [A,
        // B, Ad]. Breaking right after the removal keeps the loop index valid.
        for (int i = 0; i < arrAddress.size(); i++) {
            Address address = arrAddress.get(i);
            if (address.isAdView()) {
                nativeAds = address;
                arrAddress.remove(i);
                break;
            }
        }
        if (nativeAds != null) {
            arrAddress.add(nativeAds);
        } else {
            arrAddress.add(new Address(getString(R.string.txt_advertisement), true));
        }
    }


    /**
     * On LocationService's broadcast, it closes the loading view, jumps to page 1 on the current
     * pager, and then rebuilds the list and pager from the stored address.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            closeLoadingView();
            if (viewPager != null && arrAddress.size() >= 2) {
                setCurrentItem(1, false);
            }
            updateUILocationService();
        }
    };

    private BroadcastReceiver broadcastReceiverLocateChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only records the change; the restart itself happens in onRestoreInstanceState.
            locateChanged = true;
        }
    };

    //    Receiver is called when user turn on/off network connection
    private BroadcastReceiver broadcastReceiverConnection = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On connect, it dismisses any network dialog and restarts the ad chains on each such
            // broadcast, then runs a lookup if current location is wanted but none is stored, or
            // else rebuilds from stored data.
            boolean isConnect = Utils.isNetworkConnected(MainActivity.this);
            if (isConnect) {
                if (alertDialogNetwork != null && alertDialogNetwork.isShowing()) {
                    alertDialogNetwork.dismiss();
                }
                Type type = new TypeToken<Address>() {
                }.getType();
                initNativeAds();
                boolean isCurrentLocation = PreferenceHelper.getBooleanSPR(Const.Spr.KEY_CURRENT_LOCATION, MainActivity.this);
                Address address = (Address) PreferenceHelper.getObjectSPR(Const.Spr.KEY_OBJECT_ADDRESS, type, MainActivity.this);
                if (address == null && isCurrentLocation) {
                    requestLocationIP(true);
                } else {
                    updateUILocationService();
                }
            } else {
                // On disconnect, it closes any loading view and shows a toast with the network
                // label.
                closeLoadingView();
                Toast.makeText(getContext(), getString(R.string.network), Toast.LENGTH_LONG).show();
            }
        }
    };

    private BroadcastReceiver broadcastReceiverUnLock = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Syncs the icon with the preference after the lock service reports an unlock, and has
            // the drawer fragment refresh its own state through onResume.
            boolean isOpenLock = PreferenceHelper.getBooleanSPR(Const.Spr.KEY_LOCK_SCREEN, context);
            if (isOpenLock) {
                ivLockHome.setImageResource(R.drawable.ic_lock_home);
            } else {
                ivLockHome.setImageResource(R.drawable.ic_unlock_home);
            }
            if (mNavigationDrawerFragment != null)
                mNavigationDrawerFragment.onResume();
        }
    };


    @Override
    public void onStateLock(boolean isState, String TAG) {
        if (isState) {
            ivLockHome.setImageResource(R.drawable.ic_lock_home);
        } else {
            ivLockHome.setImageResource(R.drawable.ic_unlock_home);
        }
    }
}
