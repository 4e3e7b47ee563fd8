/*
 * Builds the two pages of a pager from one WeatherEntity, both drawn from its current conditions
 * and the first entry of its daily data. The pager calls getCount to learn the page count and then
 * instantiateItem for each position it shows: position 0 inflates the left layout and any other
 * position the right one. Each page view is added to the container and also returned as the page
 * key, which is why isViewFromObject compares view to key and destroyItem removes the key as a
 * view.
 */
package com.ralretra.weatherwidget.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralretra.weatherwidget.R;
import com.ralretra.weatherwidget.models.Weather.Currently;
import com.ralretra.weatherwidget.models.Weather.WeatherEntity;
import com.ralretra.weatherwidget.utils.Utils;

/**
 * Two-page slider showing the current conditions: the left page and the right page of the home screen.
 */
public class AdapterSlideHome extends PagerAdapter {

    /**
     * Source for every page: instantiateItem reads its current block and its daily list on each
     * call, so it must be set before the pager lays out pages.
     */
    private WeatherEntity weatherEntity;
    /**
     * Scratch reference that instantiateItem overwrites from weatherEntity at the start of every
     * call.
     */
    private Currently currently;
    private Context context;
    private String timezone;
    /**
     * Count returned by getCount; instantiateItem treats 0 as the left page and every other
     * position as the right page.
     */
    private int numberPage = 2;
    private LayoutInflater inflater;
    /**
     * When true, visibility goes through Utils.convertMitoKm and is shown with a km suffix; when
     * false the raw value is shown with mi.
     */
    private boolean isStatusDistance;
    /**
     * When true, temperatures are shown as the rounded raw value; when false each one is passed
     * through Utils.convertFtoC first.
     */
    private boolean isStatusTemperature;

    public AdapterSlideHome(Context context, WeatherEntity weatherEntity, boolean isStatusTemperature, boolean isStatusDistance, String timezone) {
        this.weatherEntity = weatherEntity;
        this.isStatusDistance = isStatusDistance;
        this.isStatusTemperature = isStatusTemperature;
        this.timezone = timezone;
        this.context = context;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return numberPage;
    }

    /**
     * Holds view lookups for one page; a new one is made on each instantiateItem call and not
     * kept, and each page fills only the fields its layout has.
     */
    public class ViewHolder {
        ImageView ivWeather;
        TextView tvHumidity;
        TextView tvPrecipitation;
        TextView tvWindChill;
        TextView tvSunrise;
        TextView tvDewPoint;
        TextView tvVisibility;
        TextView tvPressure;
        TextView tvSunset;
    }


    /**
     * Holds because instantiateItem returns the page view itself as the key object.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    /**
     * The key is the view added in instantiateItem, so the cast holds and this removal undoes that
     * add.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        View convertview = null;
        currently = weatherEntity.getCurrently();
        if (position == 0) {
            ViewHolder holder = new ViewHolder();
            // Not attached here; the explicit addView at the end of the method attaches the page
            // once either branch has built it.
            convertview = inflater.inflate(R.layout.item_home_left, view, false);
            assert convertview != null;
            holder.ivWeather = (ImageView) convertview.findViewById(R.id.iv_Weather_Left);
            holder.tvHumidity = (TextView) convertview.findViewById(R.id.tvHumidity);
            holder.tvPrecipitation = (TextView) convertview.findViewById(R.id.tvPrecipitation);
            holder.tvWindChill = (TextView) convertview.findViewById(R.id.tvWill);
            holder.tvSunrise = (TextView) convertview.findViewById(R.id.tvSunrise);

            holder.ivWeather.setImageResource(Utils.getIconWeatherDay(currently.getIcon()));
            // Humidity is a fraction: 0.63 becomes Math.round(63.0) = 63, shown as 63%.
            holder.tvHumidity.setText(Math.round(currently.getHumidity()*100.0) +"%");
            // Printed unrounded with an in suffix, with no unit switch.
            holder.tvPrecipitation.setText(currently.getPrecipIntensity() + " in");
            // Sunrise comes from the first element of the daily data, so that list needs at least
            // one entry or get(0) throws.
            holder.tvSunrise.setText(Utils.getHourAndMutine(weatherEntity.getDaily().getData().get(0).getSunriseTime(), timezone)+"");
            // The view held as tvWindChill shows the apparent temperature.
            if (isStatusTemperature){
                holder.tvWindChill.setText(Math.round(currently.getApparentTemperature()) + "");
            } else {
                holder.tvWindChill.setText(Math.round(Utils.convertFtoC(currently.getApparentTemperature())) + "");
            }

        } else {
            ViewHolder holder = new ViewHolder();
            assert view != null;
            convertview = inflater.inflate(R.layout.item_home_right, view, false);
            holder.ivWeather = (ImageView) convertview.findViewById(R.id.iv_Weather);
            holder.tvDewPoint = (TextView) convertview.findViewById(R.id.tvDewPoint);
            holder.tvVisibility = (TextView) convertview.findViewById(R.id.tvCloudCover);
            holder.tvPressure = (TextView) convertview.findViewById(R.id.tvPressure);
            holder.tvSunset = (TextView) convertview.findViewById(R.id.tvSunset);

            holder.ivWeather.setImageResource(Utils.getIconWeatherDay(currently.getIcon()));
            // Rounded to a whole number, so 1013.4 shows as 1013 mbar; no unit switch applies.
            holder.tvPressure.setText(Math.round(currently.getPressure()) + " mbar");
            holder.tvSunset.setText(Utils.getHourAndMutine(weatherEntity.getDaily().getData().get(0).getSunsetTime(), timezone)+"");
            if (isStatusTemperature){
                holder.tvDewPoint.setText(Math.round(currently.getDewPoint()) + "");
            } else {
                holder.tvDewPoint.setText(Math.round(Utils.convertFtoC(currently.getDewPoint())) + "");
            }
            // With the flag on, the converted value is rounded before the km suffix; with it off
            // the raw value is printed unrounded.
            if (isStatusDistance){
                holder.tvVisibility.setText(Math.round(Utils.convertMitoKm(currently.getVisibility())) + " km");
            } else {
                holder.tvVisibility.setText(currently.getVisibility() + " mi");
            }

        }
        // The same view is returned as the page key that isViewFromObject and destroyItem rely on.
        view.addView(convertview);
        return convertview;
    }

    /**
     * Nothing is restored and saveState returns null, so the pager keeps no saved state and pages
     * are rebuilt from weatherEntity.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
