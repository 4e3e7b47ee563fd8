package com.ralretra.weatherwidget.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Checks and asks for the phone-state permission the lock screen needs to make way for calls.
 * The answer comes back to the activity's onRequestPermissionsResult with REQUEST_PHONE_STATE.
 */
public class CheckPermissions {
    public static final int REQUEST_PHONE_STATE = 1010;

    private static CheckPermissions instance;

    public static synchronized CheckPermissions getInstant() {
        if (instance == null) {
            instance = new CheckPermissions();
        }
        return instance;
    }

    public boolean checkAccessPhoneStatePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPhoneStatePermission(Context context) {
        ActivityCompat.requestPermissions((Activity) context,
                new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE_STATE);
    }
}
