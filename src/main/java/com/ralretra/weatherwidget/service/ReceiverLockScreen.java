/*
 * Decides on each broadcast whether the weather lock screen should appear. It first records from
 * the current call state whether a call is ringing or active. On boot it starts ServiceLockScreen
 * when the lock preference is on. The lock screen is restarted only on screen-on or boot, with a
 * network connection, no call and the preference on; every other case stops it.
 */
package com.ralretra.weatherwidget.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.utility.DebugLog;
import com.ralretra.weatherwidget.database.PreferenceHelper;
import com.ralretra.weatherwidget.utils.Utils;
import com.ralretra.weatherwidget.weather.Const;

public class ReceiverLockScreen extends BroadcastReceiver {
    /**
     * Both flags are set from the call state read at the start of each onReceive, so they reflect
     * the moment of this broadcast.
     */
    public volatile boolean wasRinging = false;
    public volatile boolean wasDialing = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int state = telephony.getCallState();
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                DebugLog.loge("CALL_STATE_RINGING");
                wasRinging = true;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                DebugLog.loge("CALL_STATE_OFFHOOK");
                wasDialing = true;
                wasRinging = false;
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                DebugLog.loge("CALL_STATE_IDLE");
                wasRinging = false;
                wasDialing = false;
                break;
        }
        // After a reboot nothing runs ServiceLockScreen, so boot arms it again for screen-on.
        if (action.equals(Intent.ACTION_BOOT_COMPLETED) && PreferenceHelper.getBooleanSPR(Const.Spr.KEY_LOCK_SCREEN, context)) {
            context.startService(new Intent(context, ServiceLockScreen.class));
        }
        if (Utils.isNetworkConnected(context)
                && (action.equals(Intent.ACTION_SCREEN_ON) || action.equals(Intent.ACTION_BOOT_COMPLETED))
                && !wasDialing && !wasRinging
                && PreferenceHelper.getBooleanSPR(Const.Spr.KEY_LOCK_SCREEN, context)) {
            try {
                Intent i = new Intent(context, LockScreen.class);
                // Stopping first makes the next start create a fresh LockScreen, whose onCreate
                // adds the windows again.
                context.stopService(i);

                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startService(i);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        } else {
            // Screen-off, any other action, a call, no network or the preference being off all end
            // in stopping the lock screen.
            Utils.stopLockScreenService(context);
        }
    }
}
