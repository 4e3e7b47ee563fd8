/*
 * Runs the two-page weather lock screen shown from a Service, as a ViewPager adapter. One page has
 * the clock, current conditions, an hourly strip and the slide-to-unlock bar. The other has
 * detailed conditions, hourly and daily strips, and banner and native ads. The constructor must
 * run first: it registers with the unit publishers and the minute clock broadcast, and it creates
 * both native ad views in static Const fields that the pages later place into their containers.
 * Each page reads the temperature, distance and time-format preferences when it is built, and a
 * settings dialog toggles the lock-screen service and three daily notification alarms.
 */
package com.ralretra.weatherwidget.adapters;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.ralretra.weatherwidget.R;
import com.ralretra.weatherwidget.database.PreferenceHelper;
import com.ralretra.weatherwidget.models.Weather.Currently;
import com.ralretra.weatherwidget.models.Weather.DataDay;
import com.ralretra.weatherwidget.models.Weather.DataHour;
import com.ralretra.weatherwidget.models.Weather.WeatherEntity;
import com.ralretra.weatherwidget.service.AlarmService;
import com.ralretra.weatherwidget.service.ServiceLockScreen;
import com.ralretra.weatherwidget.utils.Advertisements;
import com.ralretra.weatherwidget.utils.NotificationUtils;
import com.ralretra.weatherwidget.utils.Utils;
import com.ralretra.weatherwidget.weather.Const;
import com.ralretra.weatherwidget.weather.OnMenuClickListener;
import com.ralretra.weatherwidget.weather.OnMenuTouchListener;
import com.ralretra.weatherwidget.weather.OnTouchEventLockScreen;
import com.ralretra.weatherwidget.weather.UnlockBar;
import com.ralretra.weatherwidget.weather.observer.distance.UpdateDistance;
import com.ralretra.weatherwidget.weather.observer.formattime.UpdateTime;
import com.ralretra.weatherwidget.weather.observer.teamp.UpdateTemperature;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The context is the Service passed to the constructor, so dialogs, receivers, services and
 * inflation all go through a context that has no Activity window behind it.
 */
public class AdapterLockScreen extends PagerAdapter implements
        UpdateTemperature, UpdateDistance,
        UpdateTime, OnMenuTouchListener {

    private Context context;
    /**
     * Location label shown on both pages exactly as given; it is assigned only in the constructor.
     */
    private String textLocation;
    /**
     * Forecast snapshot fixed at construction. Both pages skip their weather binding when it is
     * null, and they read the first daily entry as today.
     */
    private WeatherEntity weatherEntity;

    private OnMenuClickListener onMenuClickListener;
    private OnTouchEventLockScreen onTouchEventLockScreen;
    /**
     * Receives onAdOpened from the native ad views and the clock-page ad, meaning the user opened
     * an ad.
     */
    private OpenListener onOpenListener;

    /**
     * Consulted before the notification toggle may schedule or cancel alarms.
     */
    private NotificationUtils notificationUtils;

    /**
     * These clock views live on the adapter, not in a Viewholder, so the minute receiver can reach
     * them. They stay null until the clock page is built, which setTimeClock checks.
     */
    private TextView tvTimeHourLock;
    private TextView tvTypeTimeLock;
    /**
     * Kept so onTouch can ask the pager's ancestors to stop intercepting a gesture.
     */
    private ViewPager viewPager;

    /**
     * Implemented by the owner of the lock screen to hear when any lock-screen ad was opened.
     */
    public interface OpenListener {
        void clickAds();
    }

    /**
     * ACTION_TIME_TICK arrives once per minute, so the clock text is refreshed in place without
     * rebuilding the page.
     */
    private BroadcastReceiver receiverClock = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context1, Intent intent) {
            setTimeClock();
        }
    };

    /**
     * Everything a page needs is set up here, before the pager asks for pages; the ad views
     * created at the end are the ones the details page inserts later.
     */
    public AdapterLockScreen(Service context, WeatherEntity weatherEntity, String location, OnMenuClickListener onMenuClickListener,
                             OpenListener mOpenListener, OnTouchEventLockScreen onTouchEventLockScreen,
                             NotificationUtils notificationUtils, ViewPager viewPager) {
        this.context = context;
        this.weatherEntity = weatherEntity;
        this.onMenuClickListener = onMenuClickListener;
        this.onOpenListener = mOpenListener;
        this.onTouchEventLockScreen = onTouchEventLockScreen;
        this.textLocation = location;
        // Registers with three shared publishers; destroyItem removes all three again.
        Const.publisherTemPerature.registerObserver(this);
        Const.publisherDistance.registerObserver(this);
        Const.publisherTimeFormat.registerObserver(this);
        this.notificationUtils = notificationUtils;
        this.viewPager = viewPager;
        // ACTION_TIME_TICK is only delivered to receivers registered in code, which is why this is
        // done here and undone in unregisterReceiverClock.
        this.context.registerReceiver(receiverClock, new IntentFilter(
                Intent.ACTION_TIME_TICK));
        // Both ad views are requested now, so they may already be loaded when the details page
        // adds them to its containers.
        initNativeLockScreen();
        initNativeLockScreenBottom();
    }

    /**
     * Can be called more than once. Unregistering a receiver that is no longer registered throws
     * IllegalArgumentException, which is caught and printed; this happens when destroyItem runs
     * for both pages.
     */
    public void unregisterReceiverClock() {
        try {
            context.unregisterReceiver(receiverClock);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The returned view is stored in the static Const field. The listener reads that field only
     * when it fires, so it acts on whatever view the field holds at that moment.
     */
    private void initNativeLockScreen() {
        Const.NATIVE_ADS_LOCK_SCREEN = Advertisements.initNativeAdsHomeScreen(context, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A failed load collapses the view so that it takes no space in its container.
                Const.NATIVE_ADS_LOCK_SCREEN.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Const.NATIVE_ADS_LOCK_SCREEN.setVisibility(View.VISIBLE);
                // Once the top ad has loaded, the bottom ad is requested again, and
                // Const.NATIVE_ADS_LOCK_SCREEN_BOTTOM is overwritten with whatever that call
                // returns.
                initNativeLockScreenBottom();
            }
        });
    }

    /**
     * Same pattern as the top ad, for the bottom container of the details page.
     */
    private void initNativeLockScreenBottom() {
        Const.NATIVE_ADS_LOCK_SCREEN_BOTTOM = Advertisements.initNativeAdsHomeScreen(context, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Const.NATIVE_ADS_LOCK_SCREEN_BOTTOM.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Const.NATIVE_ADS_LOCK_SCREEN_BOTTOM.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public int getCount() {
        // Fixed at two pages, and instantiateItem handles exactly positions 0 and 1.
        return 2;
    }

    /**
     * These three callbacks are empty. The pages read the unit preferences only while being built,
     * so a unit change shows up the next time instantiateItem builds that page.
     */
    @Override
    public void updateDistance() {
    }

    @Override
    public void updateTemperature() {
    }

    @Override
    public void updateTimeFormat() {
    }


    /**
     * The hour and day strip adapters receive this adapter as a listener.
     * requestDisallowInterceptTouchEvent(true) stops the pager's ancestors from intercepting the
     * rest of the current gesture.
     */
    @Override
    public void onTouch(View view, int position) {
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    /**
     * Each call builds a fresh view and Viewholder, and nothing is recycled, so the preferences
     * and forecast are read again whenever the pager recreates a page. The returned view is also
     * the key that isViewFromObject compares by identity.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // This placeholder is returned only for a position other than 0 or 1, and it is never
        // added to the container.
        View convertview = new View(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        switch (position) {
            case 0:
                // Inflated without a parent because the view is added to the pager explicitly on
                // the next lines.
                convertview = inflater.inflate(R.layout.fragment_lock_screen_banner, null);
                assert convertview != null;
                ((ViewPager) container).addView(convertview, 0);
                Viewholder viewholder = new Viewholder();
                // Position 0 inflates the banner layout but binds it with updateUILockHome: clock,
                // current conditions, unlock bar and the settings and camera buttons.
                updateUILockHome(convertview, viewholder);
                break;
            case 1:
                convertview = inflater.inflate(R.layout.fragment_lock_screen_home, null);
                assert convertview != null;
                ((ViewPager) container).addView(convertview, 0);
                viewholder = new Viewholder();
                // Position 1 inflates the home layout and binds it with updateUILockDetails:
                // details, hourly and daily strips, and ads.
                updateUILockDetails(convertview, viewholder);
                break;

        }
        return convertview;
    }

    /**
     * Holds the view references for one page instance. Each binder fills only the fields its own
     * layout has, so most fields stay null on either page.
     */
    private class Viewholder {
        UnlockBar ivUnLock;
        ImageView ivSettingLock, ivCameraLock, ivWeatherLock, ivShareLock, ivRateLock;
        TextView tvTimeDayLock, tvNameLock, tvSumaryLock, tvTempratureLock, tvTypeTemperratureLock, tvTypeTemperrature;
        TextView tvTempratureMaxLock, tvTempratureMinLock, tvWinSpeedLock, tvAddressLock, tvSummary, tvTemperrature, tvHumidityLock;
        TextView tvPrecipitationLock, tvWindChillLock, tvSunriseLock, tvDewPointLock, tvCloudCoverLock, tvPressureLock, tvSunsetLock;

        NativeExpressAdView nativeAdViewLock;
        public ViewGroup llAdViewLockTop;
        public ViewGroup llAdViewLockBotton;

        RecyclerView recyclerViewDay;
        RecyclerView recyclerViewHour;
        RecyclerView rvHourWeatherLock;
        ImageView ivThumbnailLock;
        TextView tvDate, tvHour;
        ImageView ivPrecipType;
        TextView tvWind, tvSpeed, tvMaxTemperature, tvMinTemperature;
        TextView tvWindSpeed;

        /**
         * Created by showMenuSettings on the first settings tap and reused on later taps on the
         * same page.
         */
        private Dialog dialog;

    }

    /**
     * Binds the details page. When there is no forecast nothing is bound at all, not even the
     * click listeners or the ad containers.
     */
    @SuppressLint("SetTextI18n")
    private void updateUILockDetails(View view, final Viewholder viewholder) {
        if (weatherEntity != null) {

            // The preferences are stored as strings, and Boolean.parseBoolean is true only for
            // "true" in any case. A missing key therefore selects Celsius, inches and miles per
            // hour, and the non-12-hour branch.
            boolean isTemperature = Boolean.parseBoolean(PreferenceHelper.getStringKey(Const.Spr.KEY_TEMPERATURE, context));
            boolean isDistance = Boolean.parseBoolean(PreferenceHelper.getStringKey(Const.Spr.KEY_DISTANCE, context));
            boolean isFormatHour = Boolean.parseBoolean(PreferenceHelper.getStringKey(Const.Spr.KEY_TIME_FORMAT, context));

            // The banner is shown or hidden only after the delay below, so it starts in whatever
            // visibility the layout gives it.
            final AdView mAdView = (AdView) view.findViewById(R.id.adview_lock);
            // Bound to the thread that builds the page. The banner decision and load run a moment
            // later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // When willDisplayAds declines for Const.DATE_TO_DISPLAY_ADS, the banner is
                    // hidden and never loaded.
                    if (Utils.willDisplayAds(Const.DATE_TO_DISPLAY_ADS)) {
                        mAdView.setVisibility(View.VISIBLE);
                        mAdView.loadAd(Const.AD_REQUEST);
                    } else {
                        mAdView.setVisibility(View.GONE);
                    }
                }
            }, Const.DELAYED_BEFORE_LOAD_ADS);

            // Containers that receive the two shared native ad views further down.
            viewholder.llAdViewLockTop = (LinearLayout) view.findViewById(R.id.ll_native_adview_lock_top);
            viewholder.llAdViewLockBotton = (LinearLayout) view.findViewById(R.id.ll_native_adview_lock_botton);

            viewholder.tvDate = (TextView) view.findViewById(R.id.tv_date_lock_details);
            viewholder.tvHour = (TextView) view.findViewById(R.id.tv_hour_lock_details);
            viewholder.tvTemperrature = (TextView) view.findViewById(R.id.tv_temperature_lock_details);
            viewholder.tvTypeTemperrature = (TextView) view.findViewById(R.id.tv_type_temperature_details);
            viewholder.tvMaxTemperature = (TextView) view.findViewById(R.id.tv_temperature_max_lock_details);
            viewholder.tvMinTemperature = (TextView) view.findViewById(R.id.tv_temperature_min_lock_details);
            viewholder.tvWind = (TextView) view.findViewById(R.id.tv_wind_details);
            viewholder.tvSpeed = (TextView) view.findViewById(R.id.tv_wind_speed_details);
            viewholder.tvSummary = (TextView) view.findViewById(R.id.tv_summary_details);

            viewholder.ivPrecipType = (ImageView) view.findViewById(R.id.iv_precip_type_lock_details);

            viewholder.recyclerViewDay = (RecyclerView) view.findViewById(R.id.rv_day_lock_details);
            viewholder.recyclerViewHour = (RecyclerView) view.findViewById(R.id.rv_hour_lock_details);

            viewholder.tvNameLock = (TextView) view.findViewById(R.id.tv_name_lock);

            viewholder.tvHumidityLock = (TextView) view.findViewById(R.id.tvHumidityLock);
            viewholder.tvPrecipitationLock = (TextView) view.findViewById(R.id.tvPrecipitationLock);
            viewholder.tvWindChillLock = (TextView) view.findViewById(R.id.tvWindChillLock);
            viewholder.tvSunriseLock = (TextView) view.findViewById(R.id.tvSunriseLock);
            viewholder.tvDewPointLock = (TextView) view.findViewById(R.id.tvDewPointLock);
            viewholder.tvCloudCoverLock = (TextView) view.findViewById(R.id.tvCloudCoverLock);
            viewholder.tvPressureLock = (TextView) view.findViewById(R.id.tvPressureLock);
            viewholder.tvSunsetLock = (TextView) view.findViewById(R.id.tvSunsetLock);

            viewholder.ivWeatherLock = (ImageView) view.findViewById(R.id.iv_weather_details_lock);
            viewholder.ivShareLock = (ImageView) view.findViewById(R.id.iv_share_details_lock);
            viewholder.ivRateLock = (ImageView) view.findViewById(R.id.iv_rate_details_lock);

            // Only the device's current instant is used for the date; it is rendered in the
            // forecast's timezone.
            Calendar calendar = Calendar.getInstance();
            Currently mCurrently = weatherEntity.getCurrently();
            ArrayList<DataDay> arrDataDay = weatherEntity.getDaily().getData();
            ArrayList<DataHour> arrDataHour = weatherEntity.getHourly().getData();
            // Today is the first daily entry. An empty daily list throws here, before any text on
            // this page is set.
            DataDay dataDay = weatherEntity.getDaily().getData().get(0);
            String mTimezone = weatherEntity.getTimezone();

            String mDate = Utils.getDayOfWeekStringForDetailWeather(calendar.getTimeInMillis(), mTimezone);
            // The hour text comes from the forecast's observation time, not from the device clock,
            // so it does not advance while the page is shown.
            String mHour = Utils.getHourAndMutine(
                    mCurrently.getTime(), mTimezone);

            viewholder.tvNameLock.setText(textLocation);
            // setSelected is what starts scrolling on a TextView whose ellipsize is set to
            // marquee, so long names can scroll.
            viewholder.tvNameLock.setSelected(true);

            // The ad views created by the constructor are placed here, so they already exist
            // before any page is built.
            Advertisements.addNativeAdsToContainer(viewholder.llAdViewLockTop, Const.NATIVE_ADS_LOCK_SCREEN);
            Advertisements.addNativeAdsToContainer(viewholder.llAdViewLockBotton, Const.NATIVE_ADS_LOCK_SCREEN_BOTTOM);

            // Set on the shared static view, so the most recently built details page supplies the
            // listener that forwards ad opens.
            Const.NATIVE_ADS_LOCK_SCREEN.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    onOpenListener.clickAds();
                }
            });

            Const.NATIVE_ADS_LOCK_SCREEN_BOTTOM.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    onOpenListener.clickAds();
                }
            });

            // Banner, share and rate taps all reach the same menu listener with true; only the
            // view passed distinguishes them.
            mAdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuClickListener.onClick(v, true);
                }
            });
            viewholder.ivShareLock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuClickListener.onClick(v, true);
                }
            });

            viewholder.ivRateLock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuClickListener.onClick(v, true);
                }
            });

            viewholder.tvHour.setText(mHour);
            viewholder.tvDate.setText(mDate);
            // Both icons are resolved from the same current-conditions icon code.
            viewholder.ivPrecipType.setImageResource(Utils.getIconWeatherDay(mCurrently.getIcon()));
            viewholder.ivWeatherLock.setImageResource(Utils.getIconWeatherDay(mCurrently.getIcon()));

            // Cloud cover and humidity are fractions: 0.456 times 100 rounds to 46 and is shown as
            // "46%". Pressure is only rounded, so 1013.6 shows as "1014 mbar".
            viewholder.tvCloudCoverLock.setText(Math.round(mCurrently.getCloudCover() * 100.0) + "%");
            viewholder.tvHumidityLock.setText(Math.round(mCurrently.getHumidity() * 100.0) + "%");
            viewholder.tvPressureLock.setText(Math.round(mCurrently.getPressure()) + " mbar");

            viewholder.tvSummary.setText(Utils.getTextWeather(
                    mCurrently.getSummary(), context));
            viewholder.tvWind.setText(Utils.windDirectionFromDegress(mCurrently
                    .getWindBearing(), context));

            // The non-12-hour branch formats sunrise and sunset with getHourAndMutine. The 12-hour
            // branch appends a space and the suffix from formatTimeHour to getHourAndMutineFormat.
            if (!isFormatHour) {
                viewholder.tvSunriseLock.setText("" + Utils.getHourAndMutine(weatherEntity.getDaily().getData().get(0).getSunriseTime(), mTimezone));
                viewholder.tvSunsetLock.setText("" + Utils.getHourAndMutine(weatherEntity.getDaily().getData().get(0).getSunsetTime(), mTimezone));
            } else {
                String typeFormatSunrise = Utils.formatTimeHour(arrDataDay.get(0).getSunriseTime(), mTimezone);
                String typeFormatSunset = Utils.formatTimeHour(arrDataDay.get(0).getSunsetTime(), mTimezone);
                viewholder.tvSunriseLock.setText(Utils.getHourAndMutineFormat(weatherEntity.getDaily().getData().get(0).getSunriseTime(), mTimezone) + " " + typeFormatSunrise);
                viewholder.tvSunsetLock.setText(Utils.getHourAndMutineFormat(weatherEntity.getDaily().getData().get(0).getSunsetTime(), mTimezone) + " " + typeFormatSunset);
            }
            // The forecast values are imperial. The metric branch converts inches to millimetres
            // and miles to kilometres; the other branch shows the values raw.
            if (isDistance) {

                // Gives up to six decimals with trailing zeros dropped, so 2.54 shows as "2.54"
                // and 12.0 as "12".
                DecimalFormat format = new DecimalFormat("#.######");
                viewholder.tvPrecipitationLock.setText(format.format(Utils.convertInToMillimet(mCurrently.getPrecipIntensity())) + " mm");
                viewholder.tvSpeed.setText(Math.round(Utils.convertMitoKm(mCurrently.getWindSpeed())) + " km/h");
            } else {
                viewholder.tvPrecipitationLock.setText(mCurrently.getPrecipIntensity() + " in");
                viewholder.tvSpeed.setText(Math.round(mCurrently.getWindSpeed()) + " mi/h");
            }

            // true means Fahrenheit: values are shown as stored and labelled "f". Otherwise each
            // value goes through convertFtoC and is labelled "c".
            if (isTemperature) {
                viewholder.tvWindChillLock.setText(Math.round(mCurrently.getApparentTemperature()) + "");
                viewholder.tvDewPointLock.setText(Math.round(mCurrently.getDewPoint()) + "");
                viewholder.tvTypeTemperrature.setText("f");
                viewholder.tvTemperrature.setText(Math.round(mCurrently.getTemperature()) + "");
                viewholder.tvMinTemperature.setText(Math.round(dataDay.getTemperatureMin()) + "");
                viewholder.tvMaxTemperature.setText(Math.round(dataDay.getTemperatureMax()) + "");
            } else {
                viewholder.tvWindChillLock.setText(Math.round(Utils.convertFtoC(mCurrently.getApparentTemperature())) + "");
                viewholder.tvDewPointLock.setText(Math.round(Utils.convertFtoC(mCurrently.getDewPoint())) + "");
                viewholder.tvTypeTemperrature.setText("c");
                // A single-digit positive Celsius reading gets a leading zero: a rounded 7 shows
                // as "07", while 0, 10 and negatives such as -3 are shown exactly as they round.
                if (((Math.round(Utils.convertFtoC(mCurrently.getTemperature())))) < 10
                        & ((Math.round(Utils.convertFtoC(mCurrently.getTemperature())))) > 0) {
                    viewholder.tvTemperrature.setText(
                            "0" + Math.round(Utils.convertFtoC(mCurrently.getTemperature())));
                } else {
                    viewholder.tvTemperrature.setText(
                            "" + Math.round(Utils.convertFtoC(mCurrently.getTemperature())));
                }
                viewholder.tvMinTemperature.setText(Math.round(Utils.convertFtoC(dataDay.getTemperatureMin())) + "");
                viewholder.tvMaxTemperature.setText(Math.round(Utils.convertFtoC(dataDay.getTemperatureMax())) + "");
            }


            // Both strip adapters receive this adapter, which implements OnMenuTouchListener, as
            // their last argument.
            AdapterWeatherHour hourAdapter = new AdapterWeatherHour(
                    context, arrDataHour, mTimezone, isTemperature, isFormatHour, null,
                    this);

            // A horizontal, non-reversed layout, so the hours run left to right in list order.
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(
                    context, LinearLayoutManager.HORIZONTAL, false);
            viewholder.recyclerViewHour.setLayoutManager(mLayoutManager);
            viewholder.recyclerViewHour.setItemAnimator(new DefaultItemAnimator());
            viewholder.recyclerViewHour.setAdapter(hourAdapter);
            hourAdapter.notifyDataSetChanged();

            // The day strip gets only the temperature unit, not the time-format flag.
            AdapterWeatherDay dayAdapter = new AdapterWeatherDay(context, arrDataDay, mTimezone, isTemperature, null, this);
            RecyclerView.LayoutManager mLayoutManager2 = new LinearLayoutManager(
                    context, LinearLayoutManager.HORIZONTAL, false);
            viewholder.recyclerViewDay.setLayoutManager(mLayoutManager2);
            viewholder.recyclerViewDay.setItemAnimator(new DefaultItemAnimator());
            viewholder.recyclerViewDay.setAdapter(dayAdapter);
            dayAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Binds the clock page. The unlock, touch, settings and camera handlers are attached even
     * without a forecast; only the weather text, the hourly strip and the ad listener need
     * weatherEntity.
     */
    private void updateUILockHome(View view, final Viewholder viewholder) {

        boolean isTemperature = Boolean.parseBoolean(PreferenceHelper.getStringKey(Const.Spr.KEY_TEMPERATURE, context));
        boolean isDistance = Boolean.parseBoolean(PreferenceHelper.getStringKey(Const.Spr.KEY_DISTANCE, context));
        boolean isFormatHour = Boolean.parseBoolean(PreferenceHelper.getStringKey(Const.Spr.KEY_TIME_FORMAT, context));

        viewholder.nativeAdViewLock = (NativeExpressAdView) view.findViewById(R.id.nav_ads_lock);
        // Loaded at once, without the delay or the willDisplayAds check that the details-page
        // banner uses.
        viewholder.nativeAdViewLock.loadAd(Const.AD_REQUEST);

        viewholder.tvSumaryLock = (TextView) view.findViewById(R.id.tv_summary_lock);
        viewholder.tvTypeTemperratureLock = (TextView) view.findViewById(R.id.tv_type_temperate_lock);
        // Written to adapter fields, so the most recently built clock page is the one the minute
        // receiver updates.
        tvTimeHourLock = (TextView) view.findViewById(R.id.tv_time_hour_lock);
        tvTypeTimeLock = (TextView) view.findViewById(R.id.tv_type_time_lock);
        viewholder.tvTimeDayLock = (TextView) view.findViewById(R.id.tv_time_day_lock);
        viewholder.tvTempratureLock = (TextView) view.findViewById(R.id.tv_temperature_lock);
        viewholder.tvTempratureMaxLock = (TextView) view.findViewById(R.id.tv_temperature_max_lock);
        viewholder.tvTempratureMinLock = (TextView) view.findViewById(R.id.tv_temperature_min_lock);

        viewholder.tvWinSpeedLock = (TextView) view.findViewById(R.id.tv_wind_speed);
        viewholder.ivThumbnailLock = (ImageView) view.findViewById(R.id.iv_thumbnail_weather);
        viewholder.rvHourWeatherLock = (RecyclerView) view.findViewById(R.id.rv_hour_weather);

        viewholder.ivSettingLock = (ImageView) view.findViewById(R.id.iv_setting_lock);
        viewholder.ivCameraLock = (ImageView) view.findViewById(R.id.iv_camera_lock);
        viewholder.tvAddressLock = (TextView) view.findViewById(R.id.tv_address_lock);

        viewholder.ivUnLock = (UnlockBar) view.findViewById(R.id.iv_unlock);
        viewholder.ivUnLock.setAnimationImage();

        // Completing the unlock gesture is passed on through onUnLock of the lock-screen owner.
        viewholder.ivUnLock.setOnUnlockListener(new UnlockBar.OnUnlockListener() {
            @Override
            public void onUnlock() {
                onTouchEventLockScreen.onUnLock();
            }
        });

        // Returning false leaves the event unconsumed, so the UnlockBar still runs its own touch
        // handling; the owner is only told that a touch happened.
        viewholder.ivUnLock.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onTouchEventLockScreen.onTouch();
                return false;
            }
        });

        // The menu listener hears the tap before the settings dialog opens.
        viewholder.ivSettingLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuClickListener.onClick(v, true);
                showMenuSettings(viewholder, v);
            }
        });

        viewholder.ivCameraLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuClickListener.onClick(v, true);
            }
        });

        if (weatherEntity != null) {
            Calendar calendar = Calendar.getInstance();
            Currently mCurrently = weatherEntity.getCurrently();
            DataDay dataDay = weatherEntity.getDaily().getData().get(0);
            String mTimezone = weatherEntity.getTimezone();

            viewholder.tvSumaryLock.setText(Utils.getTextWeather(
                    mCurrently.getSummary(), context));
            viewholder.ivThumbnailLock.setImageResource(Utils
                    .getIconWeatherDay(mCurrently.getIcon()));
            viewholder.ivUnLock.setContentDescription("Gif");
            viewholder.tvAddressLock.setText(textLocation);

            // Uses the device date in the default timezone; the pattern gives the weekday
            // abbreviation, a dot, then month/day/four-digit year.
            viewholder.tvTimeDayLock.setText(new SimpleDateFormat("EEE.MM/dd/yyyy").format(Calendar.getInstance().getTime()));

            // 24-hour mode uses "H:mm" with no leading zero, so 9:05 shows as "9:05" and the
            // suffix view is hidden. 12-hour mode uses "hh:mm", so 14:05 shows as "02:05", with
            // formatTimeHourDevice supplying the suffix. setTimeClock repeats this every minute.
            if (!isFormatHour) {
                tvTimeHourLock.setText(new SimpleDateFormat("H:mm").format(Calendar.getInstance().getTime()));
                tvTypeTimeLock.setVisibility(View.GONE);
            } else {
                tvTypeTimeLock.setVisibility(View.VISIBLE);
                tvTimeHourLock.setText(new SimpleDateFormat("hh:mm").format(Calendar.getInstance().getTime()));
                tvTypeTimeLock.setText(Utils.formatTimeHourDevice(Calendar.getInstance().getTimeInMillis()));
            }

            if (isDistance) {
                viewholder.tvWinSpeedLock.setText(Math.round(Utils.convertMitoKm(mCurrently
                        .getWindSpeed())) + " km/h");
            } else {
                viewholder.tvWinSpeedLock.setText(Math.round(mCurrently
                        .getWindSpeed()) + " mi/h");
            }
            // Same unit rule and zero padding as the details page. Each min and max line is a
            // string resource with the rounded value appended directly.
            if (isTemperature) {
                viewholder.tvTempratureLock.setText(""
                        + Math.round(mCurrently.getTemperature()));
                viewholder.tvTempratureMinLock.setText(context
                        .getString(R.string.max_temperature)
                        + Math.round(dataDay.getTemperatureMax()));
                viewholder.tvTempratureMaxLock.setText(context
                        .getString(R.string.min_temperature)
                        + Math.round(dataDay.getTemperatureMin()));
                viewholder.tvTypeTemperratureLock.setText("f");
            } else {
                viewholder.tvTypeTemperratureLock.setText("c");
                if (((Math.round(Utils
                        .convertFtoC(mCurrently.getTemperature())))) < 10
                        & ((Math.round(Utils
                        .convertFtoC(mCurrently.getTemperature())))) > 0) {
                    viewholder.tvTempratureLock.setText("0"
                            + Math.round(Utils.convertFtoC(mCurrently
                            .getTemperature())));

                } else {
                    viewholder.tvTempratureLock.setText(""
                            + Math.round(Utils.convertFtoC(mCurrently
                            .getTemperature())));

                }
                viewholder.tvTempratureMinLock.setText(context
                        .getString(R.string.max_temperature)
                        + Math.round(Utils.convertFtoC(dataDay
                        .getTemperatureMax())));
                viewholder.tvTempratureMaxLock.setText(context
                        .getString(R.string.min_temperature)
                        + Math.round(Utils.convertFtoC(dataDay
                        .getTemperatureMin())));
            }

            // The hourly strip on this page is built with the same adapter and arguments as on the
            // details page.
            ArrayList<DataHour> arrDataHour = weatherEntity.getHourly().getData();
            AdapterWeatherHour hourAdapter = new AdapterWeatherHour(
                    context, arrDataHour, mTimezone, isTemperature, isFormatHour, null,
                    this);

            RecyclerView.LayoutManager mLayoutManager2 = new LinearLayoutManager(
                    context, LinearLayoutManager.HORIZONTAL, false);
            viewholder.rvHourWeatherLock.setLayoutManager(mLayoutManager2);
            viewholder.rvHourWeatherLock.setItemAnimator(new DefaultItemAnimator());
            viewholder.rvHourWeatherLock.setAdapter(hourAdapter);
            hourAdapter.notifyDataSetChanged();

            // Set only when a forecast exists; without one, opens of this ad are not forwarded to
            // onOpenListener.
            viewholder.nativeAdViewLock.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    onOpenListener.clickAds();
                }
            });
        }
    }

    /**
     * Builds the dialog on first use and reuses it afterwards. Every call reads both preferences
     * into the toggles again and attaches fresh listeners before showing the dialog.
     */
    private void showMenuSettings(final Viewholder holder, View v) {
        if (holder.dialog == null) {
            holder.dialog = new Dialog(context);
            // A transparent window background, so only the inflated layout's own background is
            // drawn.
            holder.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layoutView = inflater.inflate(R.layout.dialog_rename, null);
            // requestFeature must come before setContentView, so the title is removed before any
            // content is set.
            holder.dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // A system alert window type is used because the context is a Service, which has no
            // Activity window for a dialog to attach to.
            holder.dialog.getWindow().setType(
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            holder.dialog.setContentView(layoutView);
            holder.dialog.setCancelable(true);
            Utils.setAutoWidthHeight(context, layoutView, 90, -1);
        }
        final ToggleButton tgLockScreenMenu = (ToggleButton) holder.dialog.findViewById(R.id.tg_lock_screen_menu);
        final ToggleButton tgNotifiScreenMenu = (ToggleButton) holder.dialog.findViewById(R.id.tg_notifi_screen_menu);
        TextView tvDoneLock = (TextView) holder.dialog.findViewById(R.id.tvDoneLock);

        // The two settings are stored differently: the notification setting as a string read with
        // parseBoolean, the lock-screen setting as a boolean.
        tgNotifiScreenMenu.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey(Const.Spr.KEY_NOTIFICATION, context)));
        tgLockScreenMenu.setChecked(PreferenceHelper.getBooleanSPR(Const.Spr.KEY_LOCK_SCREEN, context));

        // When notifications are blocked the notification toggle cannot be tapped, and the change
        // listener checks the same condition again.
        if (notificationUtils.isNotificationEnabled()) {
            tgNotifiScreenMenu.setClickable(true);
        } else {
            tgNotifiScreenMenu.setClickable(false);
        }

        // The lock-screen service is started or stopped before the preference is saved.
        tgLockScreenMenu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    startLockScreenOn();
                    PreferenceHelper.saveBooleanSPR(Const.Spr.KEY_LOCK_SCREEN, true, context);
                } else {
                    stopLockScreenOff();
                    PreferenceHelper.saveBooleanSPR(Const.Spr.KEY_LOCK_SCREEN, false, context);
                }
            }
        });

        tgNotifiScreenMenu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With notifications blocked, a change only shows a toast: no alarm is scheduled
                // or cancelled and the preference keeps its old value.
                if (notificationUtils.isNotificationEnabled()) {
                    if (isChecked) {
                        startNotification();
                        // Saved as the string "true" or "false" to match the parseBoolean read
                        // above.
                        PreferenceHelper.saveStringSPR(Const.Spr.KEY_NOTIFICATION, "true", context);
                    } else {
                        cancelNotification();
                        PreferenceHelper.saveStringSPR(Const.Spr.KEY_NOTIFICATION, "false", context);
                    }
                } else {
                    Toast.makeText(context, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Done reports the tap with false, closes the dialog, then broadcasts
        // BROADCAST_ACTION_UNLOCK to any receiver registered for that action.
        tvDoneLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuClickListener.onClick(v, false);
                holder.dialog.dismiss();
                sendBroadcastNotifi();
            }
        });

        holder.dialog.show();
    }

    /**
     * Called every minute from receiverClock. It returns early until updateUILockHome has found
     * the clock views, and any exception while formatting is swallowed, leaving the old text in
     * place.
     */
    private void setTimeClock() {
        try {
            if (tvTimeHourLock == null || tvTypeTimeLock == null) {
                return;
            }
            // The time-format preference is read on every tick, so a change takes effect within a
            // minute without rebuilding the page.
            boolean isFormatHour = Boolean.parseBoolean(PreferenceHelper.getStringKey(Const.Spr.KEY_TIME_FORMAT, context));
            if (!isFormatHour) {
                tvTimeHourLock.setText(new SimpleDateFormat("H:mm").format(System.currentTimeMillis()));
                tvTypeTimeLock.setVisibility(View.GONE);
            } else {
                tvTypeTimeLock.setVisibility(View.VISIBLE);
                tvTimeHourLock.setText(new SimpleDateFormat("hh:mm").format(System.currentTimeMillis()));
                tvTypeTimeLock.setText(Utils.formatTimeHourDevice(System.currentTimeMillis()));
            }
        } catch (Exception e) {
        }
    }

    private void sendBroadcastNotifi() {
        context.sendBroadcast(new Intent(Const.BROADCAST_ACTION_UNLOCK));
    }

    /**
     * Started with startService, so the service keeps running until stopLockScreenOff stops it or
     * it stops itself.
     */
    private void startLockScreenOn() {
        context.startService(new Intent(context, ServiceLockScreen.class));
    }

    private void stopLockScreenOff() {
        context.stopService(new Intent(context, ServiceLockScreen.class));
    }

    /**
     * Removes the page's view, then detaches the observers and the clock receiver. This runs for
     * whichever page is destroyed, and a repeated unregister is caught in unregisterReceiverClock.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
        Const.publisherTemPerature.removeObserver(this);
        Const.publisherDistance.removeObserver(this);
        Const.publisherTimeFormat.removeObserver(this);
        unregisterReceiverClock();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches by identity against the view that instantiateItem returned.
        return view == ((View) object);
    }


    /**
     * Three daily alarms at 06:00, 12:00 and 18:00 in device time. Their request codes keep the
     * three PendingIntents apart, because the Intent is identical, and cancelNotification must use
     * the same codes.
     */
    private void startNotification() {
        startANotif(Const.NOTIF_ID_1, Const.NOTIF_HOUR_1, 0, 0);
        startANotif(Const.NOTIF_ID_2, Const.NOTIF_HOUR_2, 0, 0);
        startANotif(Const.NOTIF_ID_3, Const.NOTIF_HOUR_3, 0, 0);
    }

    private void startANotif(int requestCode, int hour, int minute, int seconds) {
        final Intent myIntent = new Intent(context, AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT discards any existing PendingIntent with the same code and Intent,
        // so enabling notifications again replaces each alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calendar = Calendar.getInstance();
        // Only the hour, minute and second change, so the day stays today. A trigger time already
        // past moves to tomorrow, then repeats daily.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, seconds);
        // Example with an hour of 12: at 14:30 today's 12:00:00 has passed, so the first alarm is
        // tomorrow at 12:00:00, while at 09:00 it would still be today.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // RTC_WAKEUP uses wall-clock time and wakes the device; the alarm then repeats every
        // INTERVAL_DAY.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Rebuilds PendingIntents with the same three request codes and an equal Intent, which is what
     * AlarmManager.cancel matches on; a code left out here would keep its alarm running.
     */
    private void cancelNotification() {
        Intent notificationIntent = new Intent(context, AlarmService.class);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(PendingIntent.getService(context, Const.NOTIF_ID_1, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT));
        am.cancel(PendingIntent.getService(context, Const.NOTIF_ID_2, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT));
        am.cancel(PendingIntent.getService(context, Const.NOTIF_ID_3, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT));
    }
}
