/*
 * Shows the weather for one saved address, or an advertisement page in its place. onCreateView
 * inflates the layout, binds every view through init, takes the address from the arguments and
 * registers a clock receiver that fires once a minute. reLoadData chooses between the ad layout
 * and the weather layout. For weather, it either draws a cached WeatherUpdate from DataCache or
 * calls request. request hands the coordinates to GetWeatherDataHelper, whose result comes back
 * through onSuccess, onFailure, onError or onErrorResponse; onSuccess parses the JSON, stores it
 * in DataCache under the formatted address and calls updateUI. updateTemperature, updateDistance
 * and updateTimeFormat redraw from the fields that updateUI last filled, so they show real data
 * only after at least one updateUI call.
 */
package com.ralretra.weatherwidget.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.utility.DebugLog;
import com.ralretra.weatherwidget.R;
import com.ralretra.weatherwidget.adapters.AdapterWeatherDay;
import com.ralretra.weatherwidget.adapters.AdapterWeatherHour;
import com.ralretra.weatherwidget.database.DataCache;
import com.ralretra.weatherwidget.database.Preference;
import com.ralretra.weatherwidget.database.PreferenceHelper;
import com.ralretra.weatherwidget.models.Location.Address;
import com.ralretra.weatherwidget.models.Weather.Currently;
import com.ralretra.weatherwidget.models.Weather.DataDay;
import com.ralretra.weatherwidget.models.Weather.DataHour;
import com.ralretra.weatherwidget.models.Weather.WeatherEntity;
import com.ralretra.weatherwidget.models.WeatherUpdate;
import com.ralretra.weatherwidget.network.GetWeatherDataHelper;
import com.ralretra.weatherwidget.network.TaskType;
import com.ralretra.weatherwidget.utils.Advertisements;
import com.ralretra.weatherwidget.utils.Utils;
import com.ralretra.weatherwidget.weather.Const;
import com.ralretra.weatherwidget.weather.OnMenuClickListener;
import com.ralretra.weatherwidget.weather.OnMenuTouchListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Receives its own view clicks and pull-to-refresh events, plus item clicks and touches from the
 * hour and day adapters, which are given this fragment as both listeners.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
        OnMenuClickListener, OnMenuTouchListener {
    /**
     * Static, so every HomeFragment instance shares it. setRemoveLocation fills it with formatted
     * addresses, and reLoadData takes an address out when it shows that location from the cache.
     */
    private static List<String> locationToRefresh = new ArrayList<>();
    private RecyclerView recyclerViewDay;
    private RecyclerView recyclerViewHour;
    /**
     * Root of the inflated layout. init looks up every other view from it, so it must be set
     * before init runs.
     */
    private View view;
    private TextView tvHour;
    private TextView tvDate;
    private TextView tvMaxTemperature;
    private TextView tvMinTemperature;
    private TextView tvTemperature;
    private TextView tvWindSpeed;
    private TextView tvSummary;
    private TextView tvSpeed;
    private TextView tvWind;
    private ImageView ivRateHome;
    private ImageView ivShareHome;
    private TextView tvWindchillHome;
    private TextView tvPrecipitationHome;
    private TextView tvHumidityHome;
    private TextView tvSunriseHome;
    private TextView tvSunsetHome;
    private TextView tvDewPointHome;
    private ImageView ivWeatherHome;
    private ImageView ivPrecipType;
    private TextView tvCloudCoverHome;
    private TextView tvPressureHome;
    private TextView tvTypeTemperature;
    private LinearLayout llNativeAdTwo;
    private LinearLayout llNativeAdView;
    private LinearLayout llNativeHome;
    private LinearLayout llAdBannerBottom;
    private RelativeLayout llAdview;
    private LinearLayout llNativeBottom;
    private ScrollView scrollWeather;
    private ScrollView scrollPageAds;
    private LinearLayout llAddToLocation;
    private LinearLayout llHomeWeather;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressDialog progressDialog;
    /**
     * Created in onCreateView with this fragment as the callback target, so request must not run
     * before onCreateView has.
     */
    private GetWeatherDataHelper getWeatherDataHelper;
    /**
     * Set by updateUI from the response and null until then, which updateTimeFormat checks before
     * formatting sunrise and sunset.
     */
    private String mTimezone;
    private TextView tvTypeTime;
    /**
     * Replaced by the "Address" argument in onCreateView and again by each reLoadData call. Its
     * formatted address is the key for DataCache lookups and stores.
     */
    private Address mAddress = new Address();
    /**
     * Captures the instant the fragment is constructed and is never advanced here, so tvDate shows
     * that instant's weekday in the location's time zone.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * mCurrently, dataDay and the two lists start as empty objects until updateUI replaces them;
     * the unit-change methods redraw from these fields.
     */
    private Currently mCurrently = new Currently();
    private DataDay dataDay = new DataDay();
    private ArrayList<DataHour> arrDataHour = new ArrayList<>();
    private ArrayList<DataDay> arrDataDay = new ArrayList<>();
    /**
     * The adapters are rebuilt rather than updated when a unit flag changes, because the flags are
     * passed to their constructors.
     */
    private AdapterWeatherHour hourAdapter;
    private AdapterWeatherDay dayAdapter;
    /**
     * Wall-clock time taken on each weather-path reLoadData and compared with the cached entry's
     * time to judge its age.
     */
    private long longInMillis = 0;
    /**
     * When true, updateUI also saves each WeatherEntity it draws to shared preferences under
     * KEY_ADD_DATABASE_WEATHER.
     */
    private boolean isPageFirst;

    /**
     * Puts the address and load flag into the arguments, which the platform keeps across fragment
     * re-creation. onCreateView reads back only the "Address" entry.
     */
    public static HomeFragment newIntances(Address address, boolean isLoadData) {
        HomeFragment fragment = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("Load", isLoadData);
        bundle.putSerializable("Address", address);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Dismisses the dialog only if it is showing, then drops the reference so that a second call
     * does nothing.
     */
    private void closeLoadingView() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_home, container, false);
        init();
        // The lock label is hidden once more than three addresses are saved, so four hides it and
        // three or fewer show it. getAndress is read twice, once for the null test and once for
        // the size.
        if (Preference.getAndress(getContext()) != null && Preference.getAndress(getContext()).size() > 3) {
            mainActivity.getTvLockHome().setVisibility(View.GONE);
        } else {
            mainActivity.getTvLockHome().setVisibility(View.VISIBLE);
        }
        // getArguments is dereferenced directly, so a fragment built without arguments, rather
        // than through newIntances, throws here.
        mAddress = (Address) getArguments().getSerializable("Address");
        getWeatherDataHelper = new GetWeatherDataHelper(this);
        try {
            // ACTION_TIME_TICK arrives once a minute and can only be registered from code. A
            // registration failure is logged and the fragment still shows, with a clock that no
            // longer ticks.
            mainActivity.registerReceiver(receiverClock, new IntentFilter(Intent.ACTION_TIME_TICK));
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        try {
            // Wrapped in try because unregisterReceiver throws IllegalArgumentException for a
            // receiver that is not registered, as happens when registration in onCreateView
            // failed.
            mainActivity.unregisterReceiver(receiverClock);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Adds locations to the list of locations whose weather should be refreshed.
     *
     * @param location
     */
    public static void setRemoveLocation(String... location) {
        // Duplicates are kept. reLoadData removes one occurrence per cache-path load, so an
        // address added twice stays listed until it has been shown from the cache twice.
        Collections.addAll(locationToRefresh, location);
    }

    /**
     * Stores the page flag and address first, so they are kept even when mainActivity is null and
     * nothing is drawn.
     */
    public void reLoadData(Address address, boolean isPageFirst) {
        this.isPageFirst = isPageFirst;
        mAddress = address;
        // An address flagged isAdView gets the ad layout and never touches weather data or the
        // cache.
        boolean isAddView = mAddress.isAdView();
        ArrayList<Address> arrAddress = new ArrayList<>();
        // Copied into a local list so the size test below sees 0, and shows the lock label, when
        // no addresses are saved.
        if (Preference.getAndress(getContext()) != null) {
            arrAddress.addAll(Preference.getAndress(getContext()));
        }

        if (mainActivity != null) {
            if (arrAddress.size() > 3) {
                mainActivity.getTvLockHome().setVisibility(View.GONE);
            } else {
                mainActivity.getTvLockHome().setVisibility(View.VISIBLE);
            }
            mainActivity.setTitleToolbar(mAddress.getFormatted_address());
            if (isAddView) {
                llHomeWeather.setVisibility(View.GONE);
                llAdview.setVisibility(View.VISIBLE);
                Advertisements.addBannerAdsToContainer(llNativeAdTwo, Const.BANNER_ADS);
                Advertisements.addNativeAdsToContainer(llNativeHome, Const.NATIVE_INFO_HOME);
                // The scroll views return to the top each time the page is shown, so it never
                // opens where it was left.
                scrollPageAds.fullScroll(ScrollView.FOCUS_UP);
            } else {
                llHomeWeather.setVisibility(View.VISIBLE);
                llAdview.setVisibility(View.GONE);
                scrollWeather.fullScroll(ScrollView.FOCUS_UP);
                WeatherUpdate weatherInDb = null;
                try {
                    // Any exception here, such as a cached object of another type, is swallowed
                    // and leaves weatherInDb null, which leads to a fresh request below.
                    weatherInDb = (WeatherUpdate) DataCache.getInstance().get(mAddress.getFormatted_address());
                } catch (Exception e) {
                }
                longInMillis = System.currentTimeMillis();
                // Cached data older than 30 minutes is requested again
                if (weatherInDb != null) {
                    long timeMillisDatabase = weatherInDb.getTime();
                    // An entry exactly 30 minutes old is still shown from the cache. One minute
                    // older triggers a request.
                    if (longInMillis - timeMillisDatabase > Const.TIME_RELOAD_DATA_WEATHER) {
                        request();
                    } else {
                        // The background is set from the cached current icon, and updateUI sets it
                        // again from the same icon.
                        mainActivity.setBackGroundHomeWeather(Utils
                                .getBackground(weatherInDb.getWeatherData().getCurrently().getIcon()));
                        updateUI(weatherInDb.getWeatherData());
                        // Only this cache path clears the pending entry; a load that goes through
                        // request leaves the address in the list.
                        if (locationToRefresh.contains(mAddress.getFormatted_address())) {
                            locationToRefresh.remove(mAddress.getFormatted_address());
                        }
                    }
                } else {
                    request();
                }
            }
        }
    }

    /**
     * Fills the ad containers for the current address. On an ad page these are the page's native
     * and banner slots; on a weather page they are the top native, bottom native and bottom banner
     * slots inside the weather layout. init must have run first, because every container is a
     * field bound there.
     */
    public void loadAdvertisements() {
        boolean isAddView = mAddress.isAdView();
        if (isAddView) {
            llHomeWeather.setVisibility(View.GONE);
            llAdview.setVisibility(View.VISIBLE);
            Advertisements.addNativeAdsToContainer(llNativeHome, Const.NATIVE_INFO_HOME);
            Advertisements.addBannerAdsToContainer(llNativeAdTwo, Const.BANNER_ADS);
            scrollPageAds.fullScroll(ScrollView.FOCUS_UP);
        } else {
            Advertisements.addNativeAdsToContainer(llNativeAdView, Const.NATIVE_ADS_HOME_SCREEN);
            Advertisements.addNativeAdsToContainer(llNativeBottom, Const.NATIVE_ADS_HOME_SCREEN_BOTTOM);
            Advertisements.addBannerAdsToContainer(llAdBannerBottom, Const.BANNER_ADS);
        }
    }

    /**
     * re load
     */
    private void request() {
        // Without geometry coordinates the method returns with no request and no callback.
        if (mAddress != null && mAddress.getGeometry() != null && mAddress.getGeometry().getLocation() != null) {
            double sLongitude = mAddress.getGeometry().getLocation().getLng();
            double sLatitude = mAddress.getGeometry().getLocation().getLat();
            try {
                if (Utils.isNetworkConnected(getContext())) {
                    // Stays 0 when there is no cache entry, because the null dereference below
                    // throws and the exception is swallowed.
                    long lastUpdated = 0;
                    try {
                        WeatherUpdate weatherInDb = (WeatherUpdate) DataCache.getInstance().get(mAddress.getFormatted_address());
                        // The updated time that onSuccess wrote, passed to the helper together
                        // with the coordinates.
                        lastUpdated = weatherInDb.getWeatherData().getUpdatedTime();
                    } catch (Exception e) {
                    }
                    // Opened here and closed by Utils.dismissCurrentDialog in onSuccess, onFailure
                    // and onError.
                    Utils.showProgress(getContext(), getContext().getString(R.string.alert_loading_data));
                    // The result arrives through this fragment's callback methods, which the
                    // helper was given in onCreateView, not as a return value.
                    getWeatherDataHelper.getWeatherData(sLatitude, sLongitude, lastUpdated);
                } else {
                    // Offline path: toast, default background, and the pull-to-refresh spinner is
                    // stopped and the location opened again because no callback will come.
                    closeLoadingView();
                    Toast.makeText(mainActivity, mainActivity.getString(R.string.network), Toast.LENGTH_LONG).show();
                    mainActivity.setBackGroundHomeWeather(R.drawable.bg1);
                    swipeRefreshLayout.setRefreshing(false);
                    mainActivity.clickLocation(true);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onRefresh() {
        // The spinner stays on until a callback or the offline branch of request turns it off.
        swipeRefreshLayout.setRefreshing(true);
        // clickLocation(false) is sent when a refresh starts. onSuccess, onFailure, onError and
        // the offline path send clickLocation(true) when it ends.
        mainActivity.clickLocation(false);
        request();
    }

    /**
     * Binds every view field from view and wires the listeners. It is called from onCreateView
     * right after inflation, so view must already be set. reLoadData, loadAdvertisements and
     * updateUI use the fields bound here without null checks.
     */
    public void init() {
        llAddToLocation = (LinearLayout) view.findViewById(R.id.ll_click_location);
        llAddToLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the add-location block opens the location screen through the activity.
                mainActivity.startMyLocationActivity();
            }
        });
        llNativeHome = (LinearLayout) view.findViewById(R.id.ll_native_home_page);
        llNativeAdTwo = (LinearLayout) view.findViewById(R.id.ll_ads_two);
        llNativeAdView = (LinearLayout) view.findViewById(R.id.ll_native_adview);
        llAdBannerBottom = (LinearLayout) view.findViewById(R.id.ll_AdView_Botton);
        llNativeBottom = (LinearLayout) view.findViewById(R.id.ll_native_adview_bottom);
        llHomeWeather = (LinearLayout) view.findViewById(R.id.ll_home_weather);
        llAdview = (RelativeLayout) view.findViewById(R.id.ll_adsview);
        llHomeWeather.setVisibility(View.VISIBLE);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.red_strip);
        scrollWeather = (ScrollView) view.findViewById(R.id.scrollWeather);
        scrollPageAds = (ScrollView) view.findViewById(R.id.scroll_page_ads);
        assert mainActivity != null;
        tvDate = (TextView) view.findViewById(R.id.tvDate);
        tvHour = (TextView) view.findViewById(R.id.tvHour);
        tvTypeTime = (TextView) view.findViewById(R.id.tv_type_time);

        tvTemperature = (TextView) view.findViewById(R.id.tvTemperature);
        tvTypeTemperature = (TextView) view.findViewById(R.id.tvTypeTemperature);
        tvMaxTemperature = (TextView) view.findViewById(R.id.tvMaxTemperature);
        tvMinTemperature = (TextView) view.findViewById(R.id.tvMinTemperature);
        tvWindSpeed = (TextView) view.findViewById(R.id.tvWindSpeed);
        tvWind = (TextView) view.findViewById(R.id.tvWind);
        tvSpeed = (TextView) view.findViewById(R.id.tvSpeed);
        tvSummary = (TextView) view.findViewById(R.id.tvSummary);
        ivPrecipType = (ImageView) view.findViewById(R.id.ivPrecipType);
        ivRateHome = (ImageView) view.findViewById(R.id.iv_rate_home);
        ivShareHome = (ImageView) view.findViewById(R.id.iv_share_home);
        //TỔNG QUAN

        tvHumidityHome = (TextView) view.findViewById(R.id.tvHumidity);
        tvPrecipitationHome = (TextView) view.findViewById(R.id.tvPrecipitation);
        tvWindchillHome = (TextView) view.findViewById(R.id.tvWillHome);
        tvSunriseHome = (TextView) view.findViewById(R.id.tvSunrise);
        tvDewPointHome = (TextView) view.findViewById(R.id.tvDewPoint);
        tvCloudCoverHome = (TextView) view.findViewById(R.id.tvCloudCover);
        tvPressureHome = (TextView) view.findViewById(R.id.tvPressure);
        tvSunsetHome = (TextView) view.findViewById(R.id.tvSunset);
        ivWeatherHome = (ImageView) view.findViewById(R.id.ivWeatherHome);

        recyclerViewDay = (RecyclerView) view.findViewById(R.id.rvDay);
        recyclerViewHour = (RecyclerView) view.findViewById(R.id.rvHour);

        TextView tvMoreHour = (TextView) view.findViewById(R.id.llMoreHour);
        TextView tvMoreDay = (TextView) view.findViewById(R.id.llMoreDay);
        tvMoreHour.setOnClickListener(this);
        tvMoreDay.setOnClickListener(this);
        recyclerViewHour.setOnClickListener(this);
        recyclerViewDay.setOnClickListener(this);
        scrollWeather.fullScroll(ScrollView.FOCUS_UP);
        scrollPageAds.fullScroll(ScrollView.FOCUS_UP);
        // Returning false lets the ScrollView still handle the touch. The listener only clears the
        // disallow-intercept request, so the refresh layout can take a pull gesture again.
        scrollWeather.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                swipeRefreshLayout.requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        // Pull-to-refresh is only enabled while the weather view is scrolled to the top
        scrollWeather.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                int y = scrollWeather.getScrollY();
                if (y == 0) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });
        ivShareHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.shareApps(getActivity());
            }
        });
        ivRateHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateApps();
            }
        });
    }

    /**
     * Tries the store app's market link first. When no app can handle it,
     * ActivityNotFoundException switches to the store's web page.
     */
    private void rateApps() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ralretra.weatherwidget")));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ralretra.weatherwidget")));
        }
    }

    /**
     * Gets the raw response text. Only WEATHER_REQUEST results are parsed; other task types only
     * close the dialogs and the spinner before reaching super.
     */
    @Override
    public void onSuccess(TaskType TAG, String respones) {
        Log.e(getClass().getSimpleName(), "onSuccess: " + mAddress.getFormatted_address());
        // Dialogs and the spinner are closed first, so the screen is released even when parsing
        // fails below.
        closeLoadingView();
        Utils.dismissCurrentDialog();
        swipeRefreshLayout.setRefreshing(false);
        if (TAG.equals(TaskType.WEATHER_REQUEST)) {
            // The helper's requesting flag is cleared before parsing, so a failed parse still
            // permits the next request.
            getWeatherDataHelper.setRequesting(false);
            WeatherEntity weatherEntity = Utils.parseJsonData(respones);
            // A null parse skips caching and drawing, but the end of the refresh is still reported
            // through clickLocation(true) below.
            if (weatherEntity != null) {
                weatherEntity.setAddressFormatted(mAddress.getFormatted_address());
                // Both times are set to now. getTime drives the age check in reLoadData, and
                // getUpdatedTime is read back in request as lastUpdated.
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                WeatherUpdate weatherUpdate = new WeatherUpdate();
                weatherUpdate.setWeatherData(weatherEntity);
                weatherUpdate.setTime(System.currentTimeMillis());
                weatherUpdate.setLocation_name(mAddress.getFormatted_address());
                // Stored under the formatted address, the same key that reLoadData and request
                // look up.
                DataCache.getInstance().push(mAddress.getFormatted_address(), weatherUpdate);
                updateUI(weatherEntity);
                swipeRefreshLayout.setRefreshing(false);
            }
            mainActivity.clickLocation(true);
        }
        super.onSuccess(TAG, respones);
    }

    /**
     * Draws a whole WeatherEntity: current conditions plus day 0 of the daily list in the chosen
     * units, both adapters and the activity background. It expects a non-empty daily list, because
     * get(0) on an empty list throws IndexOutOfBoundsException.
     */
    @SuppressLint("SetTextI18n")
    private void updateUI(WeatherEntity weatherEntity) {
        if (isPageFirst) {
            PreferenceHelper.saveObjectSPR(weatherEntity, Const.Spr.KEY_ADD_DATABASE_WEATHER, getContext());
        }
        // Both scroll views return to the top, so a newly drawn location never opens mid-page.
        scrollWeather.fullScroll(ScrollView.FOCUS_UP);
        scrollPageAds.fullScroll(ScrollView.FOCUS_UP);
        mCurrently = weatherEntity.getCurrently();
        mTimezone = weatherEntity.getTimezone();
        String mDate = Utils.getDayOfWeekStringForDetailWeather(calendar.getTimeInMillis(), mTimezone);
        tvDate.setText(mDate);
        tvSummary.setText(Utils.getTextWeather(mCurrently.getSummary(), getContext()));
        arrDataHour = weatherEntity.getHourly().getData();
        arrDataDay = weatherEntity.getDaily().getData();
        // Day 0 supplies today's minimum, maximum, sunrise and sunset, both here and in the unit
        // methods.
        dataDay = arrDataDay.get(0);

        // When isStatusTimeFormat is false, sunrise and sunset show the plain hour and minute.
        // When it is true, formatTimeHour's text is added after a space.
        if (!isStatusTimeFormat()) {
            tvSunriseHome.setText("" + Utils.getHourAndMutine(weatherEntity.getDaily().getData().get(0).getSunriseTime(), mTimezone));
            tvSunsetHome.setText("" + Utils.getHourAndMutine(weatherEntity.getDaily().getData().get(0).getSunsetTime(), mTimezone));
        } else {
            String typeFormatSunrise = Utils.formatTimeHour(arrDataDay.get(0).getSunriseTime(), mTimezone);
            String typeFormatSunset = Utils.formatTimeHour(arrDataDay.get(0).getSunsetTime(), mTimezone);
            tvSunriseHome.setText(Utils.getHourAndMutineFormat(weatherEntity.getDaily().getData().get(0).getSunriseTime(), mTimezone)
                    + " " + typeFormatSunrise);
            tvSunsetHome.setText(Utils.getHourAndMutineFormat(weatherEntity.getDaily().getData().get(0).getSunsetTime(), mTimezone)
                    + " " + typeFormatSunset);
        }
        // Redraws the clock now so that it follows the new time zone without waiting for the next
        // minute tick.
        setTimeClock();
        // Source temperatures are in Fahrenheit. The true branch shows them rounded with "F"; the
        // false branch passes each one through convertFtoC before rounding.
        if (isStatusTemperature()) {
            tvWindchillHome.setText(String.valueOf(Math.round(mCurrently.getApparentTemperature())));
            tvDewPointHome.setText(String.valueOf(Math.round(mCurrently.getDewPoint())));
            tvTemperature.setText(String.valueOf(Math.round(mCurrently.getTemperature())));
            tvMinTemperature.setText(String.valueOf(Math.round(dataDay.getTemperatureMin())));

            tvMaxTemperature.setText(String.valueOf(Math.round(dataDay.getTemperatureMax())));
            tvTypeTemperature.setText("F");
        } else {
            // Celsius only: a rounded value from 1 to 9 gets a leading zero, so 5 shows as "05",
            // while 0, 10 and -3 show as "0", "10" and "-3".
            if ((Math.round(Utils.convertFtoC(mCurrently.getTemperature())) < 10)
                    & (Math.round(Utils.convertFtoC(mCurrently.getTemperature())) > 0)) {
                tvTemperature.setText("0" + Math.round(Utils.convertFtoC(mCurrently.getTemperature())));
            } else {
                tvTemperature.setText(String.valueOf(Math.round(Utils.convertFtoC(mCurrently.getTemperature()))));
            }
            tvMinTemperature.setText(String.valueOf(Math.round(Utils.convertFtoC(dataDay.getTemperatureMin()))));
            tvMaxTemperature.setText(String.valueOf(Math.round(Utils.convertFtoC(dataDay.getTemperatureMax()))));
            tvTypeTemperature.setText("C");
            tvWindchillHome.setText(String.valueOf(Math.round(Utils.convertFtoC(mCurrently
                    .getApparentTemperature()))));
            tvDewPointHome.setText(String.valueOf(Math.round(Utils.convertFtoC(mCurrently.getDewPoint()))));
        }
        // Source values are in inches and miles. The true branch converts precipitation to
        // millimetres and wind speed to km; the false branch shows them as they are.
        if (isStatusDistance()) {
            // Shows up to six decimals with no trailing zeros, so 2.5 gives "2.5 mm" and 0 gives
            // "0 mm".
            DecimalFormat format = new DecimalFormat("#.######");
            tvPrecipitationHome.setText(
                    String.valueOf(format.format(Utils.convertInToMillimet(mCurrently.getPrecipIntensity())) + " mm"));

            tvWindSpeed.setText(String.valueOf(Math.round(Utils.convertMitoKm(mCurrently.getWindSpeed()))));
            tvSpeed.setText(R.string.distance_km);
        } else {
            // Uses Java's text form of a double, so a value of 0 shows as "0.0 in".
            tvPrecipitationHome.setText((mCurrently.getPrecipIntensity()) + " in");
            tvWindSpeed.setText(String.valueOf(Math.round((mCurrently.getWindSpeed()))));
            tvSpeed.setText(R.string.distance_mi);
        }
        // Cloud cover and humidity arrive as fractions, so 0.63 becomes "63 %".
        tvCloudCoverHome.setText(String.valueOf(Math.round(mCurrently.getCloudCover() * 100) + " %"));
        ivWeatherHome.setImageResource(Utils.getIconWeatherDay(mCurrently.getIcon()));
        tvHumidityHome.setText(String.valueOf(Math.round(mCurrently.getHumidity() * 100) + " %"));
        tvPressureHome.setText(String.valueOf(Math.round(mCurrently.getPressure()) + " mbar"));
        // New adapters on every draw carry the current temperature and time-format flags, with
        // this fragment as their click and touch listener.
        hourAdapter = new AdapterWeatherHour(getContext(), arrDataHour, mTimezone,
                isStatusTemperature(), isStatusTimeFormat(), this, this);
        // Both lists scroll horizontally, and their layout managers are replaced on every draw as
        // well.
        RecyclerView.LayoutManager layoutManagerHour = new LinearLayoutManager(getContext(), LinearLayoutManager
                .HORIZONTAL, false);
        recyclerViewHour.setLayoutManager(layoutManagerHour);
        recyclerViewHour.setItemAnimator(new DefaultItemAnimator());
        recyclerViewHour.setAdapter(hourAdapter);
        hourAdapter.notifyDataSetChanged();

        dayAdapter = new AdapterWeatherDay(getContext(), arrDataDay, mTimezone, isStatusTemperature(), this, this);
        RecyclerView.LayoutManager layoutManagerDay = new LinearLayoutManager(getContext(), LinearLayoutManager
                .HORIZONTAL, false);
        recyclerViewDay.setLayoutManager(layoutManagerDay);
        recyclerViewDay.setItemAnimator(new DefaultItemAnimator());
        recyclerViewDay.setAdapter(dayAdapter);
        dayAdapter.notifyDataSetChanged();
        tvWind.setText(Utils.windDirectionFromDegress(mCurrently.getWindBearing(), getContext()));
        ivPrecipType.setImageResource(Utils.getIconWeatherDay(mCurrently.getIcon()));
        // change background
        mainActivity.setBackGroundHomeWeather(Utils.getBackground(mCurrently.getIcon()));

        scrollWeather.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                swipeRefreshLayout.requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        // setOnTouchListener keeps only the last listener set, so this one, which passes true,
        // replaces both the one just above and the one from init.
        scrollWeather.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                swipeRefreshLayout.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // addOnScrollChangedListener adds rather than replaces, so each updateUI call registers
        // one more listener. All of them compute the same enabled state from getScrollY.
        scrollWeather.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                int y = scrollWeather.getScrollY();
                if (y == 0) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });
    }

    /*
     * Updates the temperatures shown for the selected unit
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void updateTemperature() {
        // Redraws only the temperature fields from the data kept by the last updateUI, with the
        // same Fahrenheit and leading-zero rules. Before any updateUI it draws from the default
        // Currently and DataDay objects.
        super.updateTemperature();
        if (isStatusTemperature()) {
            tvWindchillHome.setText(String.valueOf(Math.round(mCurrently.getApparentTemperature())));
            tvDewPointHome.setText(String.valueOf(Math.round(mCurrently.getDewPoint())));
            tvTemperature.setText(String.valueOf(Math.round(mCurrently.getTemperature())));
            tvMinTemperature.setText(String.valueOf(Math.round(dataDay.getTemperatureMin())));
            tvMaxTemperature.setText(String.valueOf(Math.round(dataDay.getTemperatureMax())));
            tvTypeTemperature.setText("F");
        } else {
            tvWindchillHome.setText(String.valueOf(Math.round(Utils.convertFtoC(mCurrently
                    .getApparentTemperature()))));
            tvDewPointHome.setText(String.valueOf(Math.round(Utils.convertFtoC(mCurrently.getDewPoint()))));
            tvMinTemperature.setText(String.valueOf(Math.round(Utils.convertFtoC(dataDay
                    .getTemperatureMin()))));
            tvMaxTemperature.setText(String.valueOf(Math.round(Utils.convertFtoC(dataDay
                    .getTemperatureMax()))));
            tvTypeTemperature.setText("C");
            if ((Math.round(Utils.convertFtoC(mCurrently.getTemperature())) < 10)
                    & (Math.round(Utils.convertFtoC(mCurrently.getTemperature())) > 0)) {
                tvTemperature.setText("0" + Math.round(Utils.convertFtoC(mCurrently.getTemperature())));
            } else {
                tvTemperature.setText(String.valueOf(Math.round(Utils.convertFtoC(mCurrently.getTemperature()))));
            }
        }
        // Both adapters are rebuilt because each takes the temperature flag at construction. The
        // layout managers set by updateUI are kept.
        hourAdapter = new AdapterWeatherHour(getContext(), arrDataHour, mTimezone,
                isStatusTemperature(), isStatusTimeFormat(), this, this);
        dayAdapter = new AdapterWeatherDay(getContext(), arrDataDay, mTimezone, isStatusTemperature(), this, this);
        recyclerViewHour.setAdapter(hourAdapter);
        recyclerViewDay.setAdapter(dayAdapter);
        hourAdapter.notifyDataSetChanged();
        dayAdapter.notifyDataSetChanged();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void updateDistance() {
        // Redraws precipitation and wind in the current distance unit. The adapters are left alone
        // because neither receives a distance flag.
        super.updateDistance();
        if (isStatusDistance()) {
            DecimalFormat format = new DecimalFormat("#.######");
            tvPrecipitationHome.setText(
                    String.valueOf(format.format(Utils.convertInToMillimet(mCurrently.getPrecipIntensity())) + " mm"));

            tvWindSpeed.setText(String.valueOf(Math.round(Utils.convertMitoKm(mCurrently.getWindSpeed()))));
            tvSpeed.setText(R.string.distance_km);
        } else {
            tvPrecipitationHome.setText(String.valueOf(mCurrently.getPrecipIntensity()) + " in");
            tvWindSpeed.setText(String.valueOf(Math.round((mCurrently.getWindSpeed()))));
            tvSpeed.setText(R.string.distance_mi);
        }
    }

    @Override
    public void updateTimeFormat() {
        // Does nothing beyond logging until updateUI has set mTimezone. After that it redraws
        // sunrise, sunset and the clock, and rebuilds only the hour adapter, the one that takes
        // the time-format flag.
        super.updateTimeFormat();
        Log.d("HomeDebug", "update :: " + isStatusTimeFormat());
        if (mTimezone != null) {
            if (!isStatusTimeFormat()) {
                tvSunriseHome.setText("" + Utils.getHourAndMutine(arrDataDay.get(0).getSunriseTime(), mTimezone));
                tvSunsetHome.setText("" + Utils.getHourAndMutine(arrDataDay.get(0).getSunsetTime(), mTimezone));
            } else {
                String typeFormatSunrise = Utils.formatTimeHour(arrDataDay.get(0).getSunriseTime(), mTimezone);
                String typeFormatSunset = Utils.formatTimeHour(arrDataDay.get(0).getSunsetTime(), mTimezone);
                tvSunriseHome.setText(Utils.getHourAndMutineFormat(arrDataDay.get(0).getSunriseTime(),
                        mTimezone) + " " + typeFormatSunrise);
                tvSunsetHome.setText(Utils.getHourAndMutineFormat(arrDataDay.get(0).getSunsetTime(),
                        mTimezone) + " " + typeFormatSunset);
            }
            setTimeClock();
            hourAdapter = new AdapterWeatherHour(getContext(), arrDataHour, mTimezone,
                    isStatusTemperature(), isStatusTimeFormat(), this, this);
            recyclerViewHour.setAdapter(hourAdapter);
            hourAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailure(TaskType TAG, int code, String msg) {
        // Runs for any task tag: it closes the dialogs and the spinner, ends the refresh with
        // clickLocation(true), falls back to the bg1 background and toasts msg.
        super.onFailure(TAG, code, msg);
        closeLoadingView();
        Utils.dismissCurrentDialog();
        mainActivity.clickLocation(true);
        mainActivity.setBackGroundHomeWeather(R.drawable.bg1);
        swipeRefreshLayout.setRefreshing(false);
        showToast(msg);
    }

    @Override
    public void onError(TaskType TAG, int code, String msg) {
        closeLoadingView();
        swipeRefreshLayout.setRefreshing(false);
        Utils.dismissCurrentDialog();
        Log.e(getClass().getSimpleName(), "onError: " + mAddress.getFormatted_address());
        // Only WEATHER_REQUEST errors clear the helper flag, end the refresh and may toast; other
        // tags only close the dialogs and the spinner.
        if (TAG.equals(TaskType.WEATHER_REQUEST)) {
            getWeatherDataHelper.setRequesting(false);
            mainActivity.clickLocation(true);
            // Code -101 keeps whatever background is showing; any other code resets it to bg1.
            if (code != -101) {
                mainActivity.setBackGroundHomeWeather(R.drawable.bg1);
            }
            swipeRefreshLayout.setRefreshing(false);
            // An empty message produces no toast.
            if (!msg.isEmpty()) {
                showToast(msg);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A Volley network error turns the spinner off and sets the default background. This
        // method shows no toast and does not call clickLocation(true).
        super.onErrorResponse(error);
        closeLoadingView();
        mainActivity.setBackGroundHomeWeather(R.drawable.bg1);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        // Opens the full hourly or daily list screen, passing the whole list and the time zone in
        // a Bundle and locking the drawer closed before pushing the fragment.
        switch (v.getId()) {
            case R.id.llMoreHour:
                // Nothing happens while no hourly data has been loaded yet, that is, while the
                // list size is 0.
                if (arrDataHour.size() != 0) {
                    mainActivity.weatherListHourFragment = new WeatherListHourFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(Const.Spr.KEY_HOURLY, arrDataHour);
                    bundle.putString(Const.Spr.KEY_TIMEZONE, mTimezone);
                    mainActivity.weatherListHourFragment.setArguments(bundle);
                    mainActivity.enableTextTitle(true);
                    NavigationDrawerFragment.mDrawerLayout
                            .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.pushFragment(mainActivity.weatherListHourFragment, true);
                }
                break;
            case R.id.llMoreDay:
                if (arrDataHour.size() != 0) {
                    mainActivity.weatherListDayFragment = new WeatherListDayFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(Const.Spr.KEY_DAY, arrDataDay);
                    bundle.putString(Const.Spr.KEY_TIMEZONE, mTimezone);
                    mainActivity.weatherListDayFragment.setArguments(bundle);
                    mainActivity.enableTextTitle(true);
                    NavigationDrawerFragment.mDrawerLayout
                            .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.pushFragment(mainActivity.weatherListDayFragment, true);
                }
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View view, boolean isLongClick) {
        // Item click from the hour or day adapter. The item's view id chooses which list screen
        // opens, with the same arguments and drawer lock as the buttons above.
        switch (view.getId()) {
            case R.id.ll_day:
                mainActivity.weatherListDayFragment = new WeatherListDayFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable(Const.Spr.KEY_DAY, arrDataDay);
                bundle.putString(Const.Spr.KEY_TIMEZONE, mTimezone);
                mainActivity.weatherListDayFragment.setArguments(bundle);
                mainActivity.enableTextTitle(true);
                NavigationDrawerFragment.mDrawerLayout
                        .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.pushFragment(mainActivity.weatherListDayFragment, true);
                break;
            case R.id.ll_hour:
                mainActivity.weatherListHourFragment = new WeatherListHourFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable(Const.Spr.KEY_HOURLY, arrDataHour);
                bundle1.putString(Const.Spr.KEY_TIMEZONE, mTimezone);
                mainActivity.weatherListHourFragment.setArguments(bundle1);
                mainActivity.enableTextTitle(true);
                NavigationDrawerFragment.mDrawerLayout
                        .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.pushFragment(mainActivity.weatherListHourFragment, true);
                break;
        }
    }

    @Override
    public void onTouch(View view, int position) {
        // A touch on an hour or day item asks the view pager not to intercept the gesture, so a
        // horizontal drag scrolls the list instead of changing the page.
        switch (view.getId()) {
            case R.id.ll_day:
                mainActivity.getViewpager().requestDisallowInterceptTouchEvent(true);
                break;
            case R.id.ll_hour:
                mainActivity.getViewpager().requestDisallowInterceptTouchEvent(true);
                break;
        }
    }

    /**
     * Created by a field initializer when the fragment is constructed, so the receiver already
     * exists when onCreateView registers it.
     */
    private BroadcastReceiver receiverClock = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setTimeClock();
        }
    };

    private void setTimeClock() {
        // When isStatusTimeFormat is false, the clock uses "HH:mm", a 24-hour time such as 14:05,
        // and the period view is hidden. When it is true, it uses "hh:mm", such as 02:05, and
        // shows the "a" AM/PM marker in tvTypeTime. Any exception is logged.
        try {
            if (!isStatusTimeFormat()) {
                tvHour.setText(Utils.getDateTime(mTimezone, "HH:mm"));
                tvTypeTime.setVisibility(View.GONE);
            } else {
                tvHour.setText(Utils.getDateTime(mTimezone, "hh:mm"));
                tvTypeTime.setText(Utils.getDateTime(mTimezone, "a"));
                tvTypeTime.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
