/*
 * Shows the daily forecast as a list with a bottom banner. onCreateView inflates the layout, sets
 * the shared Const.isDay flag, increments Const.countAds and then runs init. init reads the
 * serialized day list and the time zone from the fragment arguments, merges the days with native
 * ad entries into one list, and hands that list to AdapterWeatherRootList with the hourly slot
 * left null. The temperature and distance hooks rebuild the adapter so it gets the current
 * settings, while refreshAdvertisements only rebuilds the merged list and notifies the existing
 * adapter.
 */
package com.ralretra.weatherwidget.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralretra.weatherwidget.R;
import com.ralretra.weatherwidget.adapters.AdapterWeatherRootList;
import com.ralretra.weatherwidget.models.Weather.DataDay;
import com.ralretra.weatherwidget.utils.Advertisements;
import com.ralretra.weatherwidget.utils.Utils;
import com.ralretra.weatherwidget.weather.Const;

import java.util.ArrayList;

public class WeatherListDayFragment extends BaseFragment {
    private View view;
    private ListView lvDay;
    private LinearLayout llBannerBottom;
    /**
     * Rows given to the adapter: the day entries followed by whatever Utils.addNativeAds adds. The
     * list is cleared and refilled but never reassigned, so it stays the same object that was
     * passed to the adapter.
     */
    private ArrayList<Object> arrDataDay = new ArrayList<>();
    private ArrayList<DataDay> arrDataDayWeather = new ArrayList<>();
    private String mTimeZone;
    private AdapterWeatherRootList adapter;

    public WeatherListDayFragment() {

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_list_day, container, false);
        Const.isDay = true;
        Const.countAds++;
        init();
        return view;
    }

    /**
     * Must run after the layout is inflated into view, and the fragment arguments must be set,
     * because the Bundle from getArguments() is used without a null check.
     */
    private void init() {
        lvDay = (ListView) view.findViewById(R.id.lvDay);
        llBannerBottom = (LinearLayout) view.findViewById(R.id.ll_banner_bottom);
        loadBannerAds();

        mainActivity.changeTitleToolbar(getResources().getString(R.string.title_daily_weather));
        mainActivity.changeToobarIcon((getResources().getDrawable(R.drawable.ic_back)));

        Bundle b = getArguments();
        arrDataDayWeather = (ArrayList<DataDay>) b.getSerializable(Const.Spr.KEY_DAY);
        addAdsToList();
        mTimeZone = b.getString(Const.Spr.KEY_TIMEZONE);
        // The final false is passed where the hourly fragment passes isStatusTimeFormat(), so the
        // daily list never follows the time-format setting.
        adapter = new AdapterWeatherRootList(getActivity(), null, arrDataDay, mTimeZone,
                Const.TAG_WeatherListDayFragment, isStatusTemperature(), isStatusDistance(), false);
        lvDay.setAdapter(adapter);
        // The size check is on the merged list, so the list is hidden only when the day data plus
        // any added ads come to zero rows; in that case the activity shows the search-location
        // background instead.
        if (arrDataDay.size() == 0) {
            lvDay.setVisibility(View.GONE);
            mainActivity.setBackground(R.drawable.bg_search_location);
        } else {
            lvDay.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    public void loadBannerAds() {
        Advertisements.addBannerAdsToContainer(llBannerBottom, Const.BANNER_ADS_OTHERS);
    }

    private void addAdsToList() {
        // ads
        arrDataDay.clear();
        arrDataDay.addAll(arrDataDayWeather);
        Utils.addNativeAds(arrDataDay);
    }

    public void refreshAdvertisements() {
        addAdsToList();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateTemperature() {
        super.updateTemperature();
        // Temperature and distance choices are constructor arguments, so a new adapter is built
        // and attached rather than notifying the old one. lvDay is only set by init, so this hook
        // needs onCreateView to have run first.
        adapter = new AdapterWeatherRootList(getActivity(), null, arrDataDay, mTimeZone,
                Const.TAG_WeatherListDayFragment, isStatusTemperature(), isStatusDistance(), false);
        lvDay.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateDistance() {
        super.updateDistance();
        adapter = new AdapterWeatherRootList(getActivity(), null, arrDataDay, mTimeZone,
                Const.TAG_WeatherListDayFragment, isStatusTemperature(), isStatusDistance(),false);
        lvDay.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

}
