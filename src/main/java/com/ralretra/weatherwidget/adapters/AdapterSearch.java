/*
 * Feeds address search results into a ListView, one row per address, each showing its formatted
 * address. Rows are recycled: a new row is inflated once and its views are kept in a ViewHolder
 * set as the row's tag, and later binds reuse them. A tap on a row's layout calls the
 * ItemClickListener with the view, the row position and false.
 */
package com.ralretra.weatherwidget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralretra.weatherwidget.R;
import com.ralretra.weatherwidget.models.Location.Address;
import com.ralretra.weatherwidget.weather.ItemClickListener;

import java.util.ArrayList;

public class AdapterSearch extends BaseAdapter {
    private Context context;
    private ArrayList<Address> arrAddress;
    private ItemClickListener itemClickListener;

    public AdapterSearch(Context context, ArrayList<Address> arrAddress, ItemClickListener itemClickListener) {
        this.context = context;
        this.arrAddress = arrAddress;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return arrAddress.size();
    }

    @Override
    public Object getItem(int position) {
        return arrAddress.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order rather than the address itself.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_search_location, null);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_info_location_search);
            holder.llItemSearch = (LinearLayout) convertView.findViewById(R.id.ll_item_search);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Address address = arrAddress.get(position);
        holder.tvAddress.setText(address.getFormatted_address());
        // The listener is set again on each bind, so a recycled row reports the position it now
        // shows rather than the one it was created for.
        holder.llItemSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onClick(v, position, false);
            }
        });
        return convertView;
    }

    public class ViewHolder {
        TextView tvAddress;
        LinearLayout llItemSearch;
    }

}
