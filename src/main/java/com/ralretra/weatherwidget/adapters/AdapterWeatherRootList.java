/*
 * Turns one of two forecast lists, hourly or daily, into list rows, with native ad rows mixed in
 * among them. The sTAG string given at construction decides which list getCount and getItem read
 * and which binding branch getView runs. The three unit flags decide how temperatures,
 * precipitation, wind speed and hour labels are formatted. getItemViewType asks Utils.isNativeAds
 * whether a position is an ad, and getView then casts that position's entry to
 * NativeExpressAdView, so the caller must put ad views at exactly those positions and DataHour or
 * DataDay objects everywhere else.
 */
package com.ralretra.weatherwidget.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.ralretra.weatherwidget.R;
import com.ralretra.weatherwidget.models.Weather.DataDay;
import com.ralretra.weatherwidget.models.Weather.DataHour;
import com.ralretra.weatherwidget.utils.Advertisements;
import com.ralretra.weatherwidget.utils.Utils;
import com.ralretra.weatherwidget.weather.Const;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AdapterWeatherRootList extends BaseAdapter {
    private Context mContext;
    /**
     * The lists are held by reference, not copied. Entries are typed Object because ad views and
     * forecast data share the same list.
     */
    private ArrayList<Object> arrHourly;
    private ArrayList<Object> arrDay;
    /**
     * sTAG is compared with the Const tags to choose day or hour mode, and mTimeZone is passed to
     * each Utils time formatter in getView.
     */
    private String mTimeZone, sTAG;
    /**
     * Unit choices: isTemperature true keeps values as received, labelled F; isDistance true
     * converts to mm and km/h; isTimeFormat true builds a two-part hour label.
     */
    private boolean isTemperature,isDistance,isTimeFormat;

    /**
     * No setters exist, so mode and units stay fixed for the adapter's life, and changing a unit
     * means building a new adapter.
     */
    public AdapterWeatherRootList(Context mContext, ArrayList<Object> arrHourly,
                                  ArrayList<Object> arrDay, String mTimeZone,String sTAG,boolean isTemperature,
                                  boolean isDistance, boolean isTimeFormat) {
        this.mContext = mContext;
        this.arrHourly = arrHourly;
        this.arrDay = arrDay;
        this.mTimeZone = mTimeZone;
        this.sTAG=sTAG;
        this.isTemperature=isTemperature;
        this.isDistance=isDistance;
        this.isTimeFormat=isTimeFormat;
    }

    @Override
    public int getCount() {

        // Any tag other than the day tag counts the hourly list. A null sTAG throws here, before
        // any row is built.
        return sTAG.equals(Const.TAG_WeatherListDayFragment)?arrDay.size():arrHourly.size();
    }

    @Override
    public Object getItem(int position) {

        // This must pick the same list as getCount, because positions come from that count.
        return sTAG.equals(Const.TAG_WeatherListDayFragment)?arrDay.get(position):arrHourly.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // getCount is passed so Utils.isNativeAds can decide against the list length. The same
        // answer sends getView into the ad branch, where the entry is cast.
        return Utils.isNativeAds(position, getCount())?Const.VIEW_TYPE_ADS:Const.VIEW_TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns. BaseAdapter expects each type in the
        // range 0 to this count minus one, and only hands getView a convertView of the same type,
        // which keeps the Viewholder casts below valid.
        return 2;
    }
    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(getItemViewType(position)==Const.VIEW_TYPE_ADS){
            Viewholder holder;
            if (convertView==null){
                holder=new Viewholder();
                // Inflated against parent without attaching, so the layout root gets the list's
                // layout params and the list attaches the row itself.
                convertView= LayoutInflater.from(mContext).inflate(R.layout.native_ads_layout,parent,false);
                holder.adsContainer=(ViewGroup)convertView.findViewById(R.id.ll_ads_container);
                convertView.setTag(holder);
            }else {
                // A recycled ad row's holder has only adsContainer set.
                holder=(Viewholder)convertView.getTag();
            }
            // Empties the container so the row, new or recycled, holds only this position's ad.
            holder.adsContainer.removeAllViews();
            // The cast throws ClassCastException if the list holds forecast data at a position
            // that isNativeAds marks as an ad.
            NativeExpressAdView nativeAdView= (NativeExpressAdView) getItem(position);
            Advertisements.addNativeAdsToContainer(holder.adsContainer,nativeAdView);
            holder.adsContainer.setBackgroundDrawable(null);
        }else {
            Viewholder viewHolder;
            if(convertView==null){
                viewHolder=new Viewholder();
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with a null root, so the root element's layout_ attributes are not
                // applied and the list supplies default params.
                convertView = inflater.inflate(R.layout.item_list_details_wethear, null);
                viewHolder.tvTimeHour=(TextView)convertView.findViewById(R.id.tvTimeHour);
                viewHolder.tvHumidity=(TextView)convertView.findViewById(R.id.tvHumidity);
                viewHolder.tvPrecipitation=(TextView)convertView.findViewById(R.id.tvPrecipitation);
                viewHolder.tvWindSpeed=(TextView)convertView.findViewById(R.id.tvWidSpeed);
                viewHolder.tvWillChill=(TextView)convertView.findViewById(R.id.tvWillChill);
                viewHolder.tvDewPoit=(TextView)convertView.findViewById(R.id.tvDewPoint);
                viewHolder.tvCloudCover=(TextView)convertView.findViewById(R.id.tvCloudCover);
                viewHolder.tvPressure=(TextView)convertView.findViewById(R.id.tvPressure);
                viewHolder.ivWeather=(ImageView)convertView.findViewById(R.id.ivWeather);
                viewHolder.tvTemperature=(TextView)convertView.findViewById(R.id.tvTemperature);
                viewHolder.tvMinTemperature=(TextView)convertView.findViewById(R.id.tvMinTemperature);
                viewHolder.tvMaxTemperature=(TextView)convertView.findViewById(R.id.tvMaxTemperature);
                viewHolder.tvWindDect=(TextView)convertView.findViewById(R.id.tvWindDrect);
                viewHolder.tvDay=(TextView)convertView.findViewById(R.id.tvDay);
                viewHolder.tvTypeTemperature=(TextView)convertView.findViewById(R.id.tvTypeTemperature);
                viewHolder.llTemperature=(LinearLayout)convertView.findViewById(R.id.llTemperature);
                viewHolder.llMinMaxTemperature=(LinearLayout)convertView.findViewById(R.id.llMinMaxTemperature);

                // The views are found once and cached in the tag, so recycled rows skip the
                // findViewById calls.
                convertView.setTag(viewHolder);
            }else {
                viewHolder=(Viewholder)convertView.getTag();
            }
            // get data from current position
            if(sTAG.equals(Const.TAG_WeartherListHourFragment)){
                // Rows are filled only when sTAG equals one of the two tags tested here. The hour
                // tag's spelling differs from the day tag's.
                DataHour dataHour=(DataHour)arrHourly.get(position);
                // The icon value picks both the row background and, further down, the weather
                // image.
                int res=Utils.getBackGroundItemDetailsWeather(dataHour.getIcon());
                convertView.setBackgroundResource(res);
                // Hourly rows show a single temperature, so the weekday label and the min/max
                // block are hidden.
                viewHolder.tvDay.setVisibility(View.GONE);
                viewHolder.llTemperature.setVisibility(View.VISIBLE);
                viewHolder.llMinMaxTemperature.setVisibility(View.GONE);
                // When isTemperature is true, temperatures are shown as received and labelled F.
                // Otherwise they go through convertFtoC and are labelled C.
                if(isTemperature){
                    // Math.round returns a long, e.g. 72.6 shows as "73" and 72.4 as "72".
                    viewHolder.tvDewPoit.setText(String.valueOf(Math.round(dataHour.getDewPoint())));
                    viewHolder.tvWillChill.setText(String.valueOf(Math.round(dataHour.getApparentTemperature())));
                    viewHolder.tvTemperature.setText(String.valueOf(Math.round(dataHour.getTemperature())));
                    viewHolder.tvTypeTemperature.setText("F");
                }else{
                    viewHolder.tvDewPoit.setText(String.valueOf(Math.round(Utils.convertFtoC(dataHour.getDewPoint()))));
                    viewHolder.tvWillChill.setText(String.valueOf(Math.round(Utils.convertFtoC(dataHour.getApparentTemperature()))));
                    viewHolder.tvTemperature.setText(String.valueOf(Math.round(Utils.convertFtoC(dataHour.getTemperature()))));
                    viewHolder.tvTypeTemperature.setText("C");
                }
                if(isDistance){
                    // The pattern keeps up to six decimals and drops trailing zeros, e.g.
                    // 0.1234567 formats as "0.123457" and 2.50 as "2.5".
                    DecimalFormat df=new DecimalFormat("#.######");
                    String value=df.format(Utils.convertInToMillimet(dataHour.getPrecipIntensity()));
                    viewHolder.tvPrecipitation.setText(value+ " mm");
                    viewHolder.tvWindSpeed.setText(Math.round(Utils.convertMitoKm(dataHour.getWindSpeed()))+ " km/h");
                }else{
                    // Inches are printed by plain double concatenation, unrounded, e.g. 0.02 gives
                    // "0.02 in".
                    viewHolder.tvPrecipitation.setText(dataHour.getPrecipIntensity()+" in");
                    viewHolder.tvWindSpeed.setText(Math.round(dataHour.getWindSpeed()) + " mi/h");
                }
                // False uses one Utils formatter. True joins the results of two formatters with a
                // space.
                if (!isTimeFormat){
                    String data=Utils.getHourAndMutine(dataHour.getTime(),mTimeZone);
                    viewHolder.tvTimeHour.setText(data);
                }else {
                    String data=Utils.getHourAndMutineFormat(dataHour.getTime(),mTimeZone);
                    String hour=Utils.formatTimeHour(dataHour.getTime(),mTimeZone);
                    viewHolder.tvTimeHour.setText(data+" "+hour);
                }
               // Cloud cover and humidity are treated as fractions, e.g. 0.42 is scaled to 42.0
               // and shown as "42 %".
               viewHolder.tvCloudCover.setText( Math.round(dataHour.getCloudCover()*100)+" %");
                viewHolder.tvHumidity.setText(Math.round(dataHour.getHumidity()*100)+" %");
                // Pressure is rounded and has no space before its unit, e.g. 1013.4 gives
                // "1013mbar".
                viewHolder.tvPressure.setText( Math.round(dataHour.getPressure())+"mbar");
                viewHolder.ivWeather.setImageResource(Utils.getIconWeatherDay(dataHour.getIcon()));
                viewHolder.tvWindDect.setText(Utils.windDirectionFromDegress(dataHour.getWindBearing(),mContext));

            }
            if(sTAG.equals(Const.TAG_WeatherListDayFragment)) {
                DataDay dataDay=(DataDay)arrDay.get(position);
                // Daily rows swap the single temperature for the min/max block and show the
                // weekday label.
                viewHolder.tvDay.setVisibility(View.VISIBLE);
                viewHolder.llTemperature.setVisibility(View.GONE);
                viewHolder.llMinMaxTemperature.setVisibility(View.VISIBLE);
                int res=Utils.getBackGroundItemDetailsWeather(dataDay.getIcon());
                convertView.setBackgroundResource(res);
                if(isTemperature){
                    // The feels-like cell shows the day's maximum apparent temperature. This
                    // branch sets no F or C label.
                    viewHolder.tvWillChill.setText( String.valueOf(Math.round(dataDay.getApparentTemperatureMax())));
                    viewHolder.tvDewPoit.setText( String.valueOf(Math.round(dataDay.getDewPoint())));
                    viewHolder.tvMaxTemperature.setText( String.valueOf(Math.round(dataDay.getTemperatureMax())));
                    viewHolder.tvMinTemperature.setText( String.valueOf(Math.round(dataDay.getTemperatureMin())));
                }else{
                    // Same Fahrenheit-to-Celsius path as the hourly rows, applied to the four
                    // daily values.
                    viewHolder.tvWillChill.setText( String.valueOf(Math.round(Utils.convertFtoC(dataDay.getApparentTemperatureMax()))));
                    viewHolder.tvDewPoit.setText( String.valueOf(Math.round(Utils.convertFtoC(dataDay.getDewPoint()))));
                    viewHolder.tvMaxTemperature.setText( String.valueOf(Math.round(Utils.convertFtoC(dataDay.getTemperatureMax()))));
                    viewHolder.tvMinTemperature.setText( String.valueOf(Math.round(Utils.convertFtoC(dataDay.getTemperatureMin()))));
                }
                if(isDistance){
                    DecimalFormat df=new DecimalFormat("#.######");
                    String value=df.format(Utils.convertInToMillimet(dataDay.getPrecipIntensity()));
                    viewHolder.tvPrecipitation.setText( value + " mm");
                    viewHolder.tvWindSpeed.setText( Math.round(Utils.convertMitoKm(dataDay.getWindSpeed()))+ " km/h");
                }else{
                    viewHolder.tvPrecipitation.setText( dataDay.getPrecipIntensity()+" in");
                    viewHolder.tvWindSpeed.setText( Math.round(dataDay.getWindSpeed()) + " mi/h");
                }

                viewHolder.tvCloudCover.setText( Math.round(dataDay.getCloudCover()*100)+" %");
                // The weekday text gets a " - " prefix, and tvTimeHour holds the day and month
                // rather than an hour.
                viewHolder.tvDay.setText(" - "+Utils.getDayOfWeekString(dataDay.getTime(),mTimeZone,mContext));
                viewHolder.tvTimeHour.setText( Utils.getDayAndMonth(dataDay.getTime(),mTimeZone));
                viewHolder.tvHumidity.setText( Math.round(dataDay.getHumidity()*100)+" %");
                viewHolder.tvPressure.setText( Math.round(dataDay.getPressure())+"mbar");
                viewHolder.tvTemperature.setVisibility(View.GONE);
                viewHolder.ivWeather.setImageResource(Utils.getIconWeatherDay(dataDay.getIcon()));
                viewHolder.tvWindDect.setText( Utils.windDirectionFromDegress(dataDay.getWindBearing(),mContext));
            }

        }

        // The row is returned whether it was newly inflated or recycled. Its holder stays attached
        // in the tag for reuse.
        return convertView;
    }

    /**
     * One holder class serves both row types. Ad rows fill only adsContainer, and forecast rows fill
     * everything else.
     */
    public class Viewholder {
        /**
         * Field names follow the layout ids loosely, e.g. tvWindSpeed is bound to R.id.tvWidSpeed
         * and tvWindDect to R.id.tvWindDrect.
         */
        TextView tvTimeHour,tvHumidity,tvPrecipitation,tvWindSpeed,tvWillChill,tvTemperature,tvDewPoit,tvCloudCover,tvPressure,tvMinTemperature,tvMaxTemperature,tvWindDect,tvDay,tvTypeTemperature;
        ImageView ivWeather;
        ViewGroup adsContainer;
        LinearLayout llTemperature,llMinMaxTemperature;
    }

}
