/*
 * Keeps a static reference to whichever subclass instance was last created or resumed, and sends
 * the hardware back key to a guarded back() instead of the framework. The transitting flag lets
 * back() finish the activity only once per visible period; onStop clears it. The network and
 * Volley callbacks are empty, so subclasses override only the ones they need.
 */
package com.ralretra.weatherwidget.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralretra.weatherwidget.network.RequestCallback;
import com.ralretra.weatherwidget.network.TaskType;

public class BaseActivity extends AppCompatActivity implements RequestCallback, Response.ErrorListener{
    private boolean transitting = false;
    private static BaseActivity instances;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved bundle is replaced with null, so the framework restores no saved view or
        // fragment state on recreation.
        super.onCreate(null);
        instances = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        instances = this;
    }

    @Override
    protected void onStop() {
        super.onStop();
        transitting = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onFailure(TaskType TAG, int errorCode, String errorMsg) {

    }

    @Override
    public void onError(TaskType TAG, int errorCode, String errorMsg) {

    }

    @Override
    public void onProgress(TaskType TAG, long fileSize, int downloadedSize) {
    }

    @Override
    public void onSuccess(TaskType TAG, String respones) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back is never passed to the framework and reports false; every other key keeps its
        // default handling.
        if (KeyEvent.KEYCODE_BACK != keyCode) {
            handled = super.onKeyDown(keyCode, event);
        } else {
            back();
        }
        return handled;
    }

    public Context getContext() {
        return this;
    }

    public static BaseActivity getInstances() {
        return instances;
    }

    protected synchronized void back() {
        // The flag and the synchronized lock mean repeated back presses before onStop call finish
        // only once.
        if (transitting == false) {
            transitting = true;
            super.finish();
        }
    }

}
