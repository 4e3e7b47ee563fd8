/*
 * Binds a list of saved addresses into RecyclerView rows, each showing its formatted address, with
 * a delete icon visible only while isDelete is set. Tapping a row passes the view and its position
 * to the ItemClickListener with false. Tapping the delete icon opens a confirmation dialog. Its
 * delete button removes the address from the list and from stored data at the same index, updates
 * the rows and calls the DeleteListener. The list given to the constructor is kept by reference,
 * so removals change the caller's list too.
 */
package com.ralretra.weatherwidget.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralretra.weatherwidget.R;
import com.ralretra.weatherwidget.database.Preference;
import com.ralretra.weatherwidget.models.Location.Address;
import com.ralretra.weatherwidget.weather.ItemClickListener;

import java.util.ArrayList;

public class AdapterMyLocation extends RecyclerView.Adapter<AdapterMyLocation.ViewHolder> {
    private boolean isDelete;
    private ArrayList<Address> arrAddress = new ArrayList<>();
    private Context context;
    private ItemClickListener itemClickListener;
    private DeleteListener deleteListener;

    public AdapterMyLocation(Context context, ArrayList<Address> arrAddress, boolean isDelete, ItemClickListener itemClickListener, DeleteListener deleteListener) {
        this.context = context;
        this.arrAddress = arrAddress;
        this.isDelete = isDelete;
        this.itemClickListener = itemClickListener;
        this.deleteListener = deleteListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_location, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.tvInfoLocation.setText(arrAddress.get(position).getFormatted_address());
        if (isDelete) {
            holder.ivDelete.setVisibility(View.VISIBLE);
        } else {
            holder.ivDelete.setVisibility(View.GONE);
        }
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the row is bound. After a removal, the range
                // change in removeItem rebinds the later rows so their captured positions shift
                // with them.
                showDialog(position);
            }
        });

        holder.llMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onClick(v, position, false);
            }
        });
    }

    private void showDialog(final int position) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.dialog_delete_address);
        alertDialog.setMessage(R.string.dialog_msg_delete_address)
                .setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeItem(position);
                    }
                });
        // An empty listener is enough here because an AlertDialog dismisses itself when any of its
        // buttons is pressed.
        alertDialog.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    private void removeItem(int position) {
        // Setting isDelete keeps the delete icons visible on rows that are rebound after a
        // removal.
        isDelete = true;
        arrAddress.remove(position);
        // Stored data is addressed by the same index as arrAddress, so the two must stay in the
        // same order for the right entry to be removed.
        Preference.removeDataBase(context, position);
        notifyItemRemoved(position);
        // Example: with four addresses and a delete at position 1, the size becomes 3, so rows 1
        // and 2 are rebound and pick up their new positions.
        notifyItemRangeChanged(position, arrAddress.size() - position);
        deleteListener.onDelete();
    }

    @Override
    public int getItemCount() {
        return arrAddress.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvInfoLocation;
        private ImageView ivDelete;
        private LinearLayout llMyLocation;

        public ViewHolder(View view) {
            super(view);
            tvInfoLocation = (TextView) view.findViewById(R.id.tvInfoLocation);
            ivDelete = (ImageView) view.findViewById(R.id.ivDelete);
            llMyLocation = (LinearLayout) view.findViewById(R.id.ll_my_location);
        }
    }

    /**
     * Called after each confirmed removal, once both the list and the stored data have changed.
     */
    public interface DeleteListener {
        void onDelete();
    }
}
