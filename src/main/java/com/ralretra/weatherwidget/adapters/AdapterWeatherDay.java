/*
 * Feeds a RecyclerView with one row per DataDay in the list given to the constructor, showing a
 * date, a small icon and the rounded minimum and maximum temperature. onCreateViewHolder inflates
 * a row and its ViewHolder caches the child views; onBindViewHolder fills them for a position and
 * wires click and touch handlers on the row container to the two listeners passed in. The list,
 * time zone and unit flag are fixed at construction.
 */
package com.ralretra.weatherwidget.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralretra.weatherwidget.R;
import com.ralretra.weatherwidget.models.Weather.DataDay;
import com.ralretra.weatherwidget.utils.Utils;
import com.ralretra.weatherwidget.weather.OnMenuClickListener;
import com.ralretra.weatherwidget.weather.OnMenuTouchListener;

import java.util.ArrayList;

/**
 * Lists the daily forecast: date, icon and minimum/maximum temperature.
 */

public class AdapterWeatherDay extends RecyclerView.Adapter<AdapterWeatherDay.ViewHolder> {

    protected Context mContext;
    /**
     * Kept by reference, so getItemCount and onBindViewHolder see whatever the caller's list
     * holds.
     */
    private ArrayList<DataDay> arrDataDay;
    private String mTimeZone;
    /**
     * When true, temperatures are shown as the rounded raw value; when false both go through
     * Utils.convertFtoC first.
     */
    private boolean isTemperature;
    /**
     * May be null; the click handler checks before calling it.
     */
    OnMenuClickListener onMenuClickListener;
    private OnMenuTouchListener onMenuTouchListener;

    public AdapterWeatherDay(Context context, ArrayList<DataDay> arrDataDay, String mTimezone, boolean isTemperature, OnMenuClickListener onMenuClickListener, OnMenuTouchListener onMenuTouchListener) {
        mContext = context;
        this.arrDataDay = arrDataDay;
        mTimeZone = mTimezone;
        this.isTemperature = isTemperature;
        this.onMenuClickListener = onMenuClickListener;
        this.onMenuTouchListener = onMenuTouchListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_day_view, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder,final int position) {
        // - get element from your dataset at this position
        final DataDay mDataDay = arrDataDay.get(position);

        // - replace the contents of the view with that element
        String day = Utils.getDayAndMonth(mDataDay.getTime(), mTimeZone);
        holder.tvDay.setText(day);
        holder.ivIcon.setImageResource(Utils.getIconWeatherMin(mDataDay.getIcon()));
        // Math.round gives a whole number and appending an empty string makes it text, so 72.6
        // shows as 73.
        if (isTemperature){
            holder.tvMinTemperature.setText(Math.round(mDataDay.getTemperatureMin()) + "");
            holder.tvMaxTemperature.setText(Math.round(mDataDay.getTemperatureMax()) + "");
        } else {
            holder.tvMinTemperature.setText(Math.round(Utils.convertFtoC(mDataDay.getTemperatureMin())) + "");
            holder.tvMaxTemperature.setText(Math.round(Utils.convertFtoC(mDataDay.getTemperatureMax())) + "");
        }
        // Every row reports false as the second argument and no position, so the listener cannot
        // tell which day was tapped.
        holder.llDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMenuClickListener != null) {
                    onMenuClickListener.onClick(v, false);
                }
            }
        });
        // Returns false so the touch is not consumed and the click listener still fires; the
        // position passed is the one captured when this row was bound.
        holder.llDay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onMenuTouchListener.onTouch(v, position);
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrDataDay.size();
    }

    /**
     * Looks up the row's child views once at creation so that each bind only sets their content.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvDay;
        public TextView tvMinTemperature;
        public TextView tvMaxTemperature;
        public LinearLayout llDay;
        public ImageView ivIcon;

        public ViewHolder(View view) {
            super(view);
            tvDay = (TextView) view.findViewById(R.id.tvDayItem);
            tvMinTemperature = (TextView) view.findViewById(R.id.tvMinTemperature);
            tvMaxTemperature = (TextView) view.findViewById(R.id.tvMaxTemperature);
            llDay = (LinearLayout) view.findViewById(R.id.ll_day);
            ivIcon = (ImageView) view.findViewById(R.id.ivIconDay);
        }
    }

}
