/*
 * Feeds a RecyclerView with one row per DataHour in the list given to the constructor, showing a
 * small icon, a rounded temperature and a time label in the stored time zone. onCreateViewHolder
 * inflates a row and its ViewHolder caches the child views; onBindViewHolder fills them and wires
 * click and touch handlers on the row container to the listeners passed in. Two flags set at
 * construction choose the temperature conversion and which of two time formats is used.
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
import com.ralretra.weatherwidget.models.Weather.DataHour;
import com.ralretra.weatherwidget.utils.Utils;
import com.ralretra.weatherwidget.weather.OnMenuClickListener;
import com.ralretra.weatherwidget.weather.OnMenuTouchListener;

import java.util.ArrayList;

/**
 * Lists the hourly forecast: time, icon and temperature.
 */

public class AdapterWeatherHour extends RecyclerView.Adapter<AdapterWeatherHour.ViewHolder> {

    protected Context mContext;
    /**
     * Kept by reference, so row count and bound content follow the caller's list.
     */
    private ArrayList<DataHour> arrData;
    private String mTimeZone;
    /**
     * When true, the rounded raw temperature is shown; when false it passes through
     * Utils.convertFtoC first.
     */
    private boolean isCheckTemperature;
    /**
     * False selects the plain Utils.getHourAndMutine label; true selects the two-part label built
     * in onBindViewHolder.
     */
    private boolean isFormatHour;
    /**
     * May be null; the click handler checks before calling it.
     */
    private OnMenuClickListener onMenuClickListener;
    private OnMenuTouchListener onMenuTouchListener;

    public AdapterWeatherHour(Context context, ArrayList<DataHour> arrData, String mTimeZone, boolean isCheckTemperature,
                              boolean isFormatHour, OnMenuClickListener onMenuClickListener, OnMenuTouchListener onMenuTouchListener) {
        mContext = context;
        this.mTimeZone = mTimeZone;
        this.arrData = arrData;
        this.isFormatHour = isFormatHour;
        this.isCheckTemperature = isCheckTemperature;
        this.onMenuClickListener = onMenuClickListener;
        this.onMenuTouchListener = onMenuTouchListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_hour_view, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        DataHour mDataHourly = arrData.get(position);
        holder.ivIconHourly.setImageResource(Utils.getIconWeatherMin(mDataHourly.getIcon()));
        // - replace the contents of the view with that element
        if (isCheckTemperature){
            // String.valueOf on the rounded long gives whole-number text, so 58.5 rounds to 59.
            holder.tvTemperature.setText(String.valueOf(Math.round(mDataHourly.getTemperature())));
        } else {
            holder.tvTemperature.setText(String.valueOf(Math.round(Utils.convertFtoC(mDataHourly.getTemperature()))));
        }
        // With the flag on, the results of getHourAndMutineFormat and formatTimeHour are joined by
        // one space to form the label.
        if (!isFormatHour) {
            String hour = Utils.getHourAndMutine(mDataHourly.getTime(), mTimeZone);
            holder.tvHour.setText(hour);
        } else {
            String hour = Utils.getHourAndMutineFormat(mDataHourly.getTime(), mTimeZone);
            String typeHour = Utils.formatTimeHour(mDataHourly.getTime(), mTimeZone);
            holder.tvHour.setText(hour + " " + typeHour);
        }
        // Every row reports false as the second argument and no position.
        holder.llHour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMenuClickListener != null) {
                    onMenuClickListener.onClick(v, false);
                }
            }
        });
        // Returns false so the touch is not consumed and the click listener still fires; the
        // position passed is the one captured at bind time.
        holder.llHour.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onMenuTouchListener.onTouch(v, position);
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrData.size();
    }

    /**
     * Caches the row's child views at creation; llHour is private but still reachable from the
     * enclosing adapter, which sets its listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvHour;
        public TextView tvTemperature;
        public ImageView ivIconHourly;
        private LinearLayout llHour;


        public ViewHolder(View view) {
            super(view);
            tvHour = (TextView) view.findViewById(R.id.tvHourItem);
            tvTemperature = (TextView) view.findViewById(R.id.tvTemperature);
            ivIconHourly = (ImageView) view.findViewById(R.id.ivIconHourly);
            llHour = (LinearLayout) view.findViewById(R.id.ll_hour);
        }
    }
}
