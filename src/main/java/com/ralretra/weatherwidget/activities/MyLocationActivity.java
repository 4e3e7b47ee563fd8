/*
 * Lists the user's saved addresses in a RecyclerView, letting the user add one through
 * SearchLocationActivity, switch a delete mode, toggle the current-location preference, or pick a
 * row to return to the caller. Every change sets addressListBeChanged, broadcasts a widget update
 * and restarts the notification service when that setting is on. Leaving through back or through a
 * row click finishes with RESULT_OK. If the list changed, the result intent also carries the
 * KEY_ADDRESS_LIST_BE_CHANGED extra. Back is refused with a toast when no address is saved and
 * current location is off.
 */
package com.ralretra.weatherwidget.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ralretra.weatherwidget.R;
import com.ralretra.weatherwidget.adapters.AdapterMyLocation;
import com.ralretra.weatherwidget.database.Preference;
import com.ralretra.weatherwidget.database.PreferenceHelper;
import com.ralretra.weatherwidget.models.Location.Address;
import com.ralretra.weatherwidget.service.NotificationService;
import com.ralretra.weatherwidget.utils.Advertisements;
import com.ralretra.weatherwidget.weather.Const;
import com.ralretra.weatherwidget.weather.ItemClickListener;
import com.ralretra.weatherwidget.widgets.WidgetsProvider;

import java.util.ArrayList;

public class MyLocationActivity extends BaseActivity implements ItemClickListener, AdapterMyLocation.DeleteListener {
    private LinearLayout llBannerBottonEdit;
    private RecyclerView rvMyLocation;
    private AdapterMyLocation adapterMyLocation;
    /**
     * Shared by reference with the adapter; onDelete reads its size to decide whether the edit
     * icon stays visible.
     */
    private ArrayList<Address> arrAddress = new ArrayList<>();
    private ImageView ivEditLocation;
    private LinearLayout llAddLocation;
    private ToggleButton tgCurrentLocation;
    /**
     * Delete mode is fixed when an adapter is built, so flipping this requires building a new
     * adapter.
     */
    private boolean isDelete = false;
    private boolean isCurrentLocation = false;
    /**
     * Set by the toggle, a successful add and a delete, and checked only when building the result
     * intent.
     */
    private boolean addressListBeChanged = false;
    Toolbar toolbarEdit;
    private Address firstAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so both calls come before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_location);
        init();
        loadAdvertisements();
    }

    private void loadAdvertisements() {
        Advertisements.addBannerAdsToContainer(llBannerBottonEdit, Const.BANNER_ADS_OTHERS);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init() {
        // A null or empty stored list falls back to a fresh empty list, so arrAddress is never
        // null afterwards.
        if (Preference.getAndress(this) != null && Preference.getAndress(this).size() != 0)
            arrAddress = Preference.getAndress(this);
        else arrAddress = new ArrayList<>();

        if (arrAddress.size() > 0) {
            firstAddress = arrAddress.get(0);
        }
        toolbarEdit = (Toolbar) findViewById(R.id.toolbar_edit);
        llBannerBottonEdit = (LinearLayout) findViewById(R.id.ll_banner_edit);
        llAddLocation = (LinearLayout) findViewById(R.id.ll_add_location);
        tgCurrentLocation = (ToggleButton) findViewById(R.id.tg_current_location);
        ivEditLocation = (ImageView) findViewById(R.id.iv_edit_location);
        rvMyLocation = (RecyclerView) findViewById(R.id.rv_my_location);
        // The activity is both the click listener and the delete listener, so row taps land in
        // onClick and removals in onDelete.
        adapterMyLocation = new AdapterMyLocation(this, arrAddress, isDelete, this, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvMyLocation.setLayoutManager(mLayoutManager);
        rvMyLocation.setItemAnimator(new DefaultItemAnimator());
        rvMyLocation.setAdapter(adapterMyLocation);
        adapterMyLocation.notifyDataSetChanged();
        toolbarEdit.setNavigationIcon(R.drawable.ic_back);
        isCurrentLocation = PreferenceHelper.getBooleanSPR(Const.Spr.KEY_CURRENT_LOCATION, getContext());
        tgCurrentLocation.setChecked(isCurrentLocation);
        // Each flip persists the preference first, so the widget and notification refresh that
        // follow already read the new value.
        tgCurrentLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                addressListBeChanged = true;
                if (isChecked) {
                    PreferenceHelper.saveBooleanSPR(Const.Spr.KEY_CURRENT_LOCATION, true, getContext());
                    isCurrentLocation = true;
                } else {
                    PreferenceHelper.saveBooleanSPR(Const.Spr.KEY_CURRENT_LOCATION, false, getContext());
                    isCurrentLocation = false;
                }
                updateWidget();
                refreshNotification();
            }

        });
        //lam viec voi toolbar
        toolbarEdit.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        ivEditLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editLocation();
            }
        });

        llAddLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent backIntent = new Intent(MyLocationActivity.this, SearchLocationActivity.class);
                // Request code 115 is the only one onActivityResult reacts to.
                MyLocationActivity.this.startActivityForResult(backIntent, 115);
            }
        });
        // The edit icon is shown only when at least one address is stored, since delete mode means
        // nothing on an empty list.
        if (Preference.getAndress(this) != null && Preference.getAndress(this).size() != 0) {
            ivEditLocation.setVisibility(View.VISIBLE);
        } else {
            ivEditLocation.setVisibility(View.GONE);
        }
    }

    @Override
    public synchronized void back() {
        onBack();
    }

    private void onBack() {
        boolean isCurrentLocation = PreferenceHelper.getBooleanSPR(Const.Spr.KEY_CURRENT_LOCATION, getContext());
        // Because && binds tighter than ||, this reads as (any saved address) or (current location
        // on). For example, an empty list with the toggle on still leaves, while an empty list
        // with the toggle off shows the toast and stays.
        if (Preference.getAndress(getContext()) != null && Preference.getAndress(getContext()).size() != 0 || isCurrentLocation == true) {
            Intent backIntent = new Intent();
            setResult(RESULT_OK, backIntent);
            if (addressListBeChanged) {
                backIntent.putExtra(Const.Spr.KEY_ADDRESS_LIST_BE_CHANGED, Const.Spr.KEY_ADDRESS_LIST_BE_CHANGED);
            }
            finish();
        } else {
            Toast.makeText(getContext(), getString(R.string.txt_detele_back), Toast.LENGTH_LONG).show();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A duplicate pick in the search screen sets no result, so it arrives as RESULT_CANCELED
        // and skips this reload.
        if (resultCode == RESULT_OK && requestCode == 115) {
            addressListBeChanged = true;
            if (Preference.getAndress(this) != null && Preference.getAndress(this).size() != 0)
                arrAddress = Preference.getAndress(this);
            else arrAddress = new ArrayList<>();
            isDelete = false;
            // arrAddress now points to a new list object, so the old adapter's list would be
            // stale; a new adapter is built and delete mode is reset.
            adapterMyLocation = new AdapterMyLocation(this, arrAddress, false, this, this);
            rvMyLocation.setAdapter(adapterMyLocation);
            adapterMyLocation.notifyDataSetChanged();
            ivEditLocation.setImageResource(R.drawable.ic_edit);
            if (Preference.getAndress(this) != null && Preference.getAndress(this).size() != 0) {
                ivEditLocation.setVisibility(View.VISIBLE);
            } else {
                ivEditLocation.setVisibility(View.GONE);
            }
            updateWidget();
            refreshNotification();
        }
    }

    private void refreshNotification() {
        // The service is started again only when the notification setting is on, so it can pick up
        // the changed addresses.
        if (PreferenceHelper.getBooleanSPR(Const.Spr.KEY_NOTIFICATION_SECOND, this)) {
            Intent i = new Intent(this, NotificationService.class);
            startService(i);
        }
    }

    //cap nhat widget
    private void updateWidget() {
        Intent intent = new Intent(this, WidgetsProvider.class);
        // An explicit intent aimed at WidgetsProvider with a custom action, so the provider must
        // match this exact action string to refresh.
        intent.setAction("tohsoft.com.widgetsexample.intent.action.ACTION_UPDATE");
        sendBroadcast(intent);
    }

    private void editLocation() {
        // The check icon marks delete mode, and the edit icon marks normal mode.
        if (isDelete == false) {
            isDelete = true;
            ivEditLocation.setImageResource(R.drawable.ic_check);
        } else {
            isDelete = false;
            ivEditLocation.setImageResource(R.drawable.ic_edit);
        }
        adapterMyLocation = new AdapterMyLocation(this, arrAddress, isDelete, this, this);
        rvMyLocation.setAdapter(adapterMyLocation);
        adapterMyLocation.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view, int position, boolean isLongClick) {
        // Only taps on the row layout return a result; the tapped position indexes arrAddress
        // directly, so it must match the adapter's current list.
        switch (view.getId()) {
            case R.id.ll_my_location:
                Intent backIntent = new Intent();
                if (addressListBeChanged) {
                    backIntent.putExtra(Const.Spr.KEY_ADDRESS_LIST_BE_CHANGED, Const.Spr.KEY_ADDRESS_LIST_BE_CHANGED);
                }
                // The caller receives the formatted address string of the chosen row, not the
                // Address object.
                backIntent.putExtra(Const.Spr.KEY_FORMATTED_ADDRESS, arrAddress.get(position).getFormatted_address());
                setResult(RESULT_OK, backIntent);
                finish();
                break;
        }
    }

    @Override
    public void onDelete() {
        addressListBeChanged = true;
        if (arrAddress.size() == 0) {
            ivEditLocation.setVisibility(View.GONE);
        } else {
            ivEditLocation.setVisibility(View.VISIBLE);
        }
        updateWidget();
        refreshNotification();
    }
}
