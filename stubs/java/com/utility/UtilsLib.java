/*
 * Stand-in for the maker's helper class com.utility.UtilsLib: only the short toast the app uses.
 */
package com.utility;

import android.content.Context;
import android.widget.Toast;

public class UtilsLib {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
