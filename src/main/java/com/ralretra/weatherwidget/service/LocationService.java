/*
 * Takes one GPS fix per run and names it. onStartCommand asks for updates on the main looper, and
 * onLocationChanged keeps the first fix, stops updates and sends a reverse-geocoding GET. If the
 * response has no result, or onError or onFailure fires, the fix goes to
 * FetchAddressIntentService, whose answer comes back through a ResultReceiver on the main looper.
 * The fix field is shared state: while it is set, a new start does nothing, and savePlace reads
 * the coordinates from it. Each path that ends goes through finish, which broadcasts before
 * stopping, whether or not a place was saved.
 */
package com.ralretra.weatherwidget.service;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.content.ContextCompat;

import com.ralretra.weatherwidget.database.PreferenceHelper;
import com.ralretra.weatherwidget.models.CurrentLocation.AddressLocation;
import com.ralretra.weatherwidget.models.CurrentLocation.CurrentLocation;
import com.ralretra.weatherwidget.models.Location.Address;
import com.ralretra.weatherwidget.models.Location.Geometry;
import com.ralretra.weatherwidget.network.NetworkServices;
import com.ralretra.weatherwidget.network.RequestCallback;
import com.ralretra.weatherwidget.network.TaskType;
import com.ralretra.weatherwidget.network.VolleyNetworkService;
import com.ralretra.weatherwidget.utils.Constants;
import com.ralretra.weatherwidget.utils.Utils;
import com.ralretra.weatherwidget.weather.Const;

/**
 * Finds the current place: takes one fix from the GPS provider, names it through the geocoding
 * service, or through FetchAddressIntentService when that fails, stores it under
 * KEY_OBJECT_ADDRESS, tells MainActivity by broadcast and stops. A fix that nothing names leaves
 * the stored place as it was.
 */
public class LocationService extends Service implements LocationListener, RequestCallback {
    public static final String BROADCAST_ACTION = "com.ralretra.weatherwidget.location.service";
    private static final String REQUEST_TAG = "GET_ADDRESS_FROM_LOCATION";

    private LocationManager locationManager;
    private Location fix;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set on every start, including one that returns early below, so onDestroy has the manager
        // to remove updates from.
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // A fix already taken is being named: that run ends with its own broadcast.
        if (fix != null) {
            return START_NOT_STICKY;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Zero minimum time and zero minimum distance deliver fixes as soon as they come;
            // onLocationChanged keeps only the first.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
        } else {
            // Without the fine-location permission no fix is asked for, but the broadcast still
            // goes out, so the screen that started the service hears that the run ended.
            finish();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the first fix counts; any later callback returns here.
        if (fix != null) {
            return;
        }
        fix = location;
        locationManager.removeUpdates(this);
        // The request is tagged with TaskType.ADDRESS_DETAILS, and the answer reaches this
        // service's onSuccess, onError or onFailure.
        new VolleyNetworkService().getResponseFromRequestGet(
                NetworkServices.getAddressFromLocation(location.getLatitude(), location.getLongitude()),
                REQUEST_TAG, true, this, TaskType.ADDRESS_DETAILS);
    }

    @Override
    public void onSuccess(TaskType taskType, String response) {
        CurrentLocation currentLocation = Utils.parseJson(response);
        if (currentLocation != null && currentLocation.getResults() != null
                && !currentLocation.getResults().isEmpty()) {
            // The first result gives only the name; savePlace stores the fix's own coordinates,
            // not the result's geometry.
            AddressLocation result = currentLocation.getResults().get(0);
            savePlace(result.getFormatted_address());
            finish();
        } else {
            fetchAddressFromDevice();
        }
    }

    @Override
    public void onError(TaskType taskType, int errorCode, String message) {
        fetchAddressFromDevice();
    }

    @Override
    public void onFailure(TaskType taskType, int errorCode, String message) {
        fetchAddressFromDevice();
    }

    @Override
    public void onProgress(TaskType taskType, long current, int percent) {
    }

    /**
     * Names the fix with the device's geocoder, or with a place saved earlier for it.
     */
    private void fetchAddressFromDevice() {
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        // The fix travels as a Parcelable extra, and the receiver carries the name back.
        intent.putExtra(Constants.LOCATION_DATA_EXTRA, fix);
        intent.putExtra(Constants.RECEIVER, new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                String name = resultData.getString(Constants.RESULT_DATA_KEY);
                // Only a success code with a non-blank name saves the place, trimmed. Any other
                // answer keeps the stored place, and finish runs either way.
                if (resultCode == Constants.SUCCESS_RESULT && name != null && !name.trim().isEmpty()) {
                    savePlace(name.trim());
                }
                finish();
            }
        });
        startService(intent);
    }

    private void savePlace(String formattedAddress) {
        Address address = new Address();
        address.setFormatted_address(formattedAddress);
        // Fully qualified because android.location.Location is imported under the same simple
        // name.
        address.setGeometry(new Geometry(new com.ralretra.weatherwidget.models.Location.Location(
                fix.getLatitude(), fix.getLongitude())));
        PreferenceHelper.saveObjectSPR(address, Const.Spr.KEY_OBJECT_ADDRESS, this);
    }

    private void finish() {
        // The broadcast follows savePlace, whose apply has already updated the in-memory
        // preferences, so a receiver reading KEY_OBJECT_ADDRESS sees the new place.
        sendBroadcast(new Intent(BROADCAST_ACTION));
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // Null if onStartCommand never ran. Removing updates here stops the GPS listener when the
        // service ends before any fix arrives.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
