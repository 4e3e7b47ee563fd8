/*
 * Turns the Location in the intent into an address name and sends it to the caller's
 * ResultReceiver. Geocoder results are joined into a full name and a short name. The short name is
 * sent when location services are off, the full name when they are on, and both are then saved
 * with PlaceUtils under the coordinates formatted with one shared pattern. When the geocoder fails
 * or finds nothing, a place saved earlier for the same formatted coordinates is sent instead;
 * failing that, a FAILURE_RESULT carries the error text.
 */
package com.ralretra.weatherwidget.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.ralretra.weatherwidget.models.GeoPlace;
import com.ralretra.weatherwidget.utils.Constants;
import com.ralretra.weatherwidget.utils.PlaceUtils;
import com.ralretra.weatherwidget.utils.Utils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {

    private static final String TAG = "FetchAddressIntentService";
    /**
     * Taken from each intent before any result is sent, and deliverResultToReceiver depends on it.
     */
    protected ResultReceiver mReceiver;

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }
    @Override
    protected void onHandleIntent(Intent intent) {

        Geocoder gcd = new Geocoder(this, Locale.getDefault());
        // Stays empty unless a geocoder exception sets it; an empty value later becomes "No
        // address found".
        String errorMessage = "";
        List<Address> addresses = null;
        Location location = intent.getParcelableExtra(Constants.LOCATION_DATA_EXTRA);
        mReceiver = intent.getParcelableExtra(Constants.RECEIVER);

        try {
            // Asks for at most one match, so only addresses.get(0) is ever used.
            addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException ioException) {
            // Both exceptions leave addresses null, which sends the flow to the cached-place
            // fallback instead of failing outright.
            errorMessage = "Service not available";
        } catch (IllegalArgumentException illegalArgumentException) {
            errorMessage = "Invalid latitude longitude";
        }
        // The same pattern formats the coordinates for both saving and lookup, so a later lookup
        // for the same point matches the saved key.
        DecimalFormat df = new DecimalFormat(Constants.DECIMAL_FORMAT_LAT_LNG);
        if (addresses != null && addresses.size() != 0) {

            Address address = addresses.get(0);
            ArrayList<String> fullAddressName = new ArrayList<>();
            ArrayList<String> shortAddresName = new ArrayList<>();

            try {
                // The bound is inclusive because getMaxAddressLineIndex returns the last index,
                // and it returns -1 when there are no lines, so nothing is added.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    fullAddressName.add(address.getAddressLine(i));
                }
            } catch (Exception e) {
            }
            // Short name keeps the last two address lines
            if (fullAddressName.size() > 2) {
                // For lines "A", "B", "C" the short name is "B, C"; with two or fewer lines the
                // short list stays empty and short_name is "".
                shortAddresName.add(fullAddressName.get(fullAddressName.size() - 2));
                shortAddresName.add(fullAddressName.get(fullAddressName.size() - 1));
            }
            String full_name = TextUtils.join(", ", fullAddressName);
            String short_name = TextUtils.join(", ", shortAddresName);


            // When location services are off the short name is sent, and when they are on the full
            // name.
            if (!Utils.isLocationEnable(FetchAddressIntentService.this)) {
                deliverResultToReceiver(Constants.SUCCESS_RESULT, short_name);
            } else {
                deliverResultToReceiver(Constants.SUCCESS_RESULT, full_name);
            }


            GeoPlace geoPlace = new GeoPlace();
            geoPlace.latitude = df.format(location.getLatitude());
            geoPlace.longitude = df.format(location.getLongitude());
            geoPlace.full_address_name = full_name;
            geoPlace.short_address_name = short_name;
            // Saved after delivery, so a later geocoder failure at the same formatted coordinates
            // can fall back to this name.
            PlaceUtils.savePlace(FetchAddressIntentService.this, geoPlace);
        } else {

            // Looks up the last name saved for these formatted coordinates.
            GeoPlace geoPlace = PlaceUtils.getPlace(FetchAddressIntentService.this,
                    df.format(location.getLatitude()),
                    df.format(location.getLongitude())
            );

            if(geoPlace != null){
                if (!Utils.isLocationEnable(FetchAddressIntentService.this)) {
                    deliverResultToReceiver(Constants.SUCCESS_RESULT, geoPlace.short_address_name);
                } else {
                    deliverResultToReceiver(Constants.SUCCESS_RESULT, geoPlace.full_address_name);
                }
            }else{
                // A message set by an exception is kept; only a silent empty result becomes "No
                // address found".
                if (errorMessage.isEmpty()) {
                    errorMessage = "No address found";
                }
                deliverResultToReceiver(Constants.FAILURE_RESULT, errorMessage);
            }
        }
    }

    /**
     * Every result, success or failure, travels as one string under RESULT_DATA_KEY, and the
     * result code tells the receiver which kind it is.
     */
    private void deliverResultToReceiver(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString(Constants.RESULT_DATA_KEY, message);
        mReceiver.send(resultCode, bundle);
    }

}
