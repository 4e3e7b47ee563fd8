/*
 * Stand-in for the maker's rating helper com.tohsoft.lib.AppSelfLib: a small rate prompt that
 * offers to rate the app in the store or to send feedback by e-mail, shown at most once per
 * install.
 */
package com.tohsoft.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppSelfLib {

    private static final String PREFS_NAME = "com.tohsoft.lib.AppSelfLib";
    private static final String KEY_RATE_SHOWN = "RATE_SHOWN";

    /**
     * Shows the rate prompt unless it has been shown before on this install. Returns true when
     * the prompt was shown by this call. The int argument is taken for the caller's signature and
     * is not used.
     */
    public static boolean showRateActivityNewStyleHighScore(final Activity activity, int level,
                                                             final String feedbackMail, final String appName) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        final SharedPreferences preferences = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences.getBoolean(KEY_RATE_SHOWN, false)) {
            return false;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Rate " + appName);
        builder.setMessage("If you enjoy " + appName + ", please rate it in the store, or tell us how to make it better.");
        builder.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openStore(activity);
            }
        });
        builder.setNeutralButton("Feedback", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendFeedback(activity, feedbackMail, appName);
            }
        });
        builder.setNegativeButton("Later", null);
        builder.show();

        preferences.edit().putBoolean(KEY_RATE_SHOWN, true).apply();
        return true;
    }

    private static void openStore(Activity activity) {
        String packageName = CoreService.packageName != null ? CoreService.packageName : activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // No store app: fall back to the store's web page.
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    private static void sendFeedback(Activity activity, String feedbackMail, String appName) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + feedbackMail));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback: " + appName);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
