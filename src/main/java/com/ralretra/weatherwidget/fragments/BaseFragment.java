/*
 * Base fragment that gives screens shared settings handling, back-press handling and do-nothing
 * network callbacks for subclasses to override. In onCreate it registers with three static
 * publishers for temperature, distance and time-format changes, and in onDestroy it unregisters
 * from them. While registered, each publisher can call the matching update hook. The isStatus
 * methods read stored string settings through PreferenceHelper, using the context returned by the
 * overridden getContext.
 */
package com.ralretra.weatherwidget.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralretra.weatherwidget.MainActivity;
import com.ralretra.weatherwidget.activities.BaseActivity;
import com.ralretra.weatherwidget.database.PreferenceHelper;
import com.ralretra.weatherwidget.network.RequestCallback;
import com.ralretra.weatherwidget.network.TaskType;
import com.ralretra.weatherwidget.weather.BackPressListener;
import com.ralretra.weatherwidget.weather.Const;
import com.ralretra.weatherwidget.weather.OnBackPressListener;
import com.ralretra.weatherwidget.weather.observer.distance.UpdateDistance;
import com.ralretra.weatherwidget.weather.observer.formattime.UpdateTime;
import com.ralretra.weatherwidget.weather.observer.teamp.UpdateTemperature;

public class BaseFragment extends Fragment implements OnBackPressListener,RequestCallback,
        Response.ErrorListener,UpdateTemperature,UpdateDistance,UpdateTime{
    /**
     * Read from the MainActivity static accessor when the fragment object is created, not when it
     * is attached.
     */
    public MainActivity mainActivity = MainActivity.getIntances();
    private BackPressListener backPressListener;

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Back presses sent to this fragment are handled by this helper, which is built around the
        // fragment itself.
        backPressListener = new BackPressListener(this);

        // These registrations are matched by the removals in onDestroy. Without those removals,
        // the publishers would keep calling a destroyed fragment.
        Const.publisherTemPerature.registerObserver(this);
        Const.publisherDistance.registerObserver(this);
        Const.publisherTimeFormat.registerObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Const.publisherTemPerature.removeObserver(this);
        Const.publisherDistance.removeObserver(this);
        Const.publisherTimeFormat.removeObserver(this);
    }

    /**
     * Returns the BaseActivity static instance rather than the host Fragment gives, and the
     * isStatus methods below read preferences through it.
     */
    @Override
    public Context getContext() {
        return BaseActivity.getInstances();
    }

    // init Interface define
     @Override
     public void onSuccess(TaskType TAG, String respones) {}


    @Override
    public void onProgress(TaskType TAG, long transfered, int progress){}

    @Override
    public void onErrorResponse(VolleyError error) {}

    @Override
    public void onFailure(TaskType TAG,int rspCode ,String response){}

    @Override
    public void onError(TaskType TAG,int rspCode ,String response) {}
    // end init  Interface define

    public boolean isStatusTimeFormat(){
        // parseBoolean is true only for "true" in any case. A missing (null) or other value such
        // as "1" gives false.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey(Const.Spr.KEY_TIME_FORMAT,getContext()));
    }

    public boolean isStatusTemperature(){
        return Boolean.parseBoolean(PreferenceHelper.getStringKey(Const.Spr.KEY_TEMPERATURE,getContext()));
    }

    public boolean isStatusDistance(){
        return Boolean.parseBoolean(PreferenceHelper.getStringKey(Const.Spr.KEY_DISTANCE,getContext()));
    }

    @Override
    public boolean onBackPressed() {
        return backPressListener.onBackPressed();
    }

    public void showToast(String message) {
        // Concatenating with "" turns a null message into the text "null" instead of passing null.
        Toast.makeText(MainActivity.getIntances(), "" + message, Toast.LENGTH_LONG).show();
    }

    /**
     * Empty by default. Subclasses override these to react when a publisher announces a settings
     * change.
     */
    @Override
    public void updateTemperature() {

    }

    @Override
    public void updateDistance() {

    }

    @Override
    public void updateTimeFormat() {

    }
}
