package com.ralretra.weatherwidget.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Arms the lock screen: while it runs, ReceiverLockScreen hears the screen go on and off. Those
 * broadcasts reach only receivers registered at run time.
 */
public class ServiceLockScreen extends Service {
    private ReceiverLockScreen receiverLockScreen;

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        receiverLockScreen = new ReceiverLockScreen();
        registerReceiver(receiverLockScreen, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiverLockScreen);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
