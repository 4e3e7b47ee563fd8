/*
 * Shows the hourly forecast as a list with a bottom banner, in the same way as the daily list.
 * onCreateView inflates the layout, sets Const.isHour, increments Const.countAds and runs init.
 * init reads the serialized hours and the time zone from the arguments, merges the hours with
 * native ads, and hands the result to AdapterWeatherRootList in the hourly slot, with the daily
 * slot null. The temperature, distance and time-format hooks each build a fresh adapter from the
 * current settings so that the rows are redrawn with the new units or clock style.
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
import com.ralretra.weatherwidget.models.Weather.DataHour;
import com.ralretra.weatherwidget.utils.Advertisements;
import com.ralretra.weatherwidget.utils.Utils;
import com.ralretra.weatherwidget.weather.Const;

import java.util.ArrayList;

public class WeatherListHourFragment extends BaseFragment {
    private View view;
    private ListView lvHourly;
    private LinearLayout llBannerBottom;

    /**
     * Merged rows shown by the list; built only by addAdsToList from arrDataHour.
     */
    private ArrayList<Object> arrHourly = new ArrayList<>();
    private ArrayList<DataHour> arrDataHour = new ArrayList<>();

    private String mTimeZone;
    private AdapterWeatherRootList adapter;

    public WeatherListHourFragment() {
    }

    /**
     * Rebuilds the rows from scratch each time, so repeated calls do not stack ads. For example,
     * 24 entries in arrDataHour give 24 hour rows first, followed by whatever Utils.addNativeAds
     * inserts.
     */
    private void addAdsToList() {
        // ads
        arrHourly.clear();
        arrHourly.addAll(arrDataHour);
        Utils.addNativeAds(arrHourly);
    }

    /**
     * Before init has run, arrDataHour is still empty and adapter is null, so only the empty list
     * is rebuilt and no notify happens.
     */
    public void refreshAdvertisements() {
        addAdsToList();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_list_hourly, container, false);
        Const.isHour = true;
        Const.countAds++;
        init();
        return view;
    }

    private void init() {
        lvHourly = (ListView) view.findViewById(R.id.lvHour);
        llBannerBottom = (LinearLayout) view.findViewById(R.id.ll_banner_bottom);
        loadBannerAds();

        mainActivity.changeTitleToolbar(getResources().getString(R.string.title_hourly_weather));
        mainActivity.changeToobarIcon((getResources().getDrawable(R.drawable.ic_back)));

        Bundle b = getArguments();
        // The arguments must hold this key; a missing Bundle throws here, and a missing entry
        // leaves arrDataHour null, which then fails in addAllFromList.
        arrDataHour = (ArrayList<DataHour>) b.getSerializable(Const.Spr.KEY_HOURLY);

        addAdsToList();

        mTimeZone = b.getString(Const.Spr.KEY_TIMEZONE);

        // Unlike the daily list, this adapter receives the user's time-format setting, so hour
        // labels follow it.
        adapter = new AdapterWeatherRootList(getActivity(), arrHourly, null, mTimeZone,
                Const.TAG_WeartherListHourFragment, isStatusTemperature(), isStatusDistance(), isStatusTimeFormat());
        lvHourly.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        if (arrHourly.size() == 0) {
            lvHourly.setVisibility(View.GONE);
            mainActivity.setBackground(R.drawable.bg_search_location);
        } else {
            lvHourly.setVisibility(View.VISIBLE);
        }
    }

    public void loadBannerAds() {
        Advertisements.addBannerAdsToContainer(llBannerBottom, Const.BANNER_ADS_OTHERS);
    }


    @Override
    public void updateTemperature() {
        super.updateTemperature();
        adapter = new AdapterWeatherRootList(getActivity(), arrHourly, null, mTimeZone,
                Const.TAG_WeartherListHourFragment, isStatusTemperature(), isStatusDistance(),isStatusTimeFormat());
        lvHourly.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateDistance() {
        super.updateDistance();
        adapter = new AdapterWeatherRootList(getActivity(), arrHourly, null, mTimeZone,
                Const.TAG_WeartherListHourFragment, isStatusTemperature(), isStatusDistance(), isStatusTimeFormat());
        lvHourly.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateTimeFormat() {
        super.updateTimeFormat();
        // mTimeZone is set only by init, so this skips the rebuild when the view has not been
        // created yet or when the arguments carried no time zone.
        if (mTimeZone != null) {
            adapter = new AdapterWeatherRootList(getActivity(), arrHourly, null, mTimeZone,
                    Const.TAG_WeartherListHourFragment, isStatusTemperature(), isStatusDistance(), isStatusTimeFormat());
            lvHourly.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }
}
