/*
 * Runs the app's side drawer. It fills the settings toggles from shared preferences and saves them
 * back when the user flips them. It also starts or stops the lock-screen service, three daily
 * alarm notifications and a repeating notification service. The host activity must implement
 * NavigationDrawerCallbacks and must call setUpNavigationDrawer before the drawer toggle is used.
 * Menu rows lead either to selectItem or to share, rate and more-apps intents. Lock-screen changes
 * made elsewhere reach this code through onStateLock and an unlock broadcast, and both of those
 * only update the toggle.
 */
package com.ralretra.weatherwidget.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.reflect.TypeToken;
import com.ralretra.weatherwidget.MainActivity;
import com.ralretra.weatherwidget.R;
import com.ralretra.weatherwidget.database.PreferenceHelper;
import com.ralretra.weatherwidget.models.Settings;
import com.ralretra.weatherwidget.service.AlarmService;
import com.ralretra.weatherwidget.service.NotificationService;
import com.ralretra.weatherwidget.service.ServiceLockScreen;
import com.ralretra.weatherwidget.utils.NotificationUtils;
import com.ralretra.weatherwidget.utils.Utils;
import com.ralretra.weatherwidget.weather.Const;
import com.ralretra.weatherwidget.weather.OnStateLockScreenListener;

import java.lang.reflect.Type;
import java.util.Calendar;

public class NavigationDrawerFragment extends BaseFragment implements View.OnClickListener, OnStateLockScreenListener {
    /**
     * Bundle key that keeps mCurrentSelectedPosition across a recreation, used in
     * onSaveInstanceState and onCreate.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * Default shared-preferences key that records whether the drawer has ever been opened.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    /**
     * Tag passed to onStateLock so that listeners can tell the lock change came from this drawer.
     */
    private static final String LOCK_SETTINGS = "LOCK_SETTINGS";


    /**
     * Set in onAttach and cleared in onDetach, which is why selectItem checks it for null before
     * calling it.
     */
    private NavigationDrawerCallbacks mCallbacks;
    /**
     * Static, so the drawer can be closed from other code. Both this and mDrawerLayout stay null
     * until setUpNavigationDrawer runs.
     */
    public static View mFragmentContainerView;
    public static DrawerLayout mDrawerLayout;
    private static ActionBarDrawerToggle mDrawerToggle;
    /**
     * Becomes true the first time the drawer opens and is saved under PREF_USER_LEARNED_DRAWER, so
     * it only gets written once.
     */
    private boolean mUserLearnedDrawer;
    /**
     * Position of the selected item. It defaults to 1, which onClick uses for home; 0 is the
     * location list.
     */
    private int mCurrentSelectedPosition = 1;
    private MainActivity home;
    private View view;
    /**
     * Must be set through addListenerSateLockScreen before the user touches the lock toggle,
     * because the toggle handler and the dialog call it directly.
     */
    private OnStateLockScreenListener onStateLockScreenListener;
    private String tag;
    private NotificationUtils notificationsUtils;
    /**
     * All three toggles are assigned in initDrawer. onResume, the unlock receiver and onStateLock
     * read them, so those need the view to be created first.
     */
    private ToggleButton tgLockScreen;
    private ToggleButton tgNotifi;
    private ToggleButton tgNotifiSecond;

    public void addListenerSateLockScreen(OnStateLockScreenListener onStateLockScreenListener) {
        this.onStateLockScreenListener = onStateLockScreenListener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings the toggles back in line with stored preferences each time the fragment resumes,
        // since the lock screen and notifications can change outside it. setChecked runs the
        // listeners set in initDrawer only when the state really changes. So a different
        // notification preference reschedules or cancels alarms here, while the lock toggle's
        // listener ignores it because no touch set the flag.
        tgLockScreen.setChecked(PreferenceHelper.getBooleanSPR(Const.Spr.KEY_NOTIFICATION, getActivity()));
        tgNotifi.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey(Const.Spr.KEY_NOTIFICATION, getActivity())));
        tgNotifiSecond.setChecked(PreferenceHelper.getBooleanSPR(Const.Spr.KEY_NOTIFICATION_SECOND, getActivity()));
        tgLockScreen.setChecked(PreferenceHelper.getBooleanSPR(Const.Spr.KEY_LOCK_SCREEN, getActivity()));
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because initDrawer, which runs later from onCreateView, reads
        // isNotificationEnabled from it.
        notificationsUtils = new NotificationUtils(getContext());
        mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PREF_USER_LEARNED_DRAWER, false);
        // Only a recreated fragment brings back the saved position; a fresh one keeps the default
        // of 1.
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }
        home = (MainActivity) getActivity();
        // Registered in onCreate and unregistered in onDestroy on the same activity, so the two
        // calls stay paired.
        home.registerReceiver(broadcastReceiverUnLock, new IntentFilter(Const.BROADCAST_ACTION_UNLOCK));
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        home.unregisterReceiver(broadcastReceiverUnLock);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initDrawer looks up views inside this inflated layout, so it has to come after the
        // inflate call.
        view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        setHasOptionsMenu(true);
        initDrawer();
        // Registers this fragment so that the activity can push lock-screen changes into
        // onStateLock.
        home.addLockHomeListener(this);
        return view;
    }

    private BroadcastReceiver broadcastReceiverUnLock = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On the unlock broadcast, the lock and daily-notification toggles are reloaded from
            // preferences so they match what the lock screen changed.
            tgLockScreen.setChecked(PreferenceHelper.getBooleanSPR(Const.Spr.KEY_LOCK_SCREEN, context));
            tgNotifi.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey(Const.Spr.KEY_NOTIFICATION, getActivity())));
        }
    };

    public void initDrawer() {
        TextView tvVersion = (TextView) view.findViewById(R.id.tv_version);
        try {
            // Shows the app version label followed by the package version name. If the lookup
            // fails, the text stays as the layout left it.
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            String version = getResources().getString(R.string.app_version) + " " + pInfo.versionName;
            tvVersion.setText(version);
        } catch (Exception e) {

        }
        LinearLayout llNavigation = (LinearLayout) view.findViewById(R.id.ll_navigation_menu);
        LinearLayout llHome = (LinearLayout) view.findViewById(R.id.ll_home_menu);
        LinearLayout llShare = (LinearLayout) view.findViewById(R.id.ll_share_menu);
        LinearLayout llRate = (LinearLayout) view.findViewById(R.id.ll_rate_menu);
        LinearLayout llMoreApp = (LinearLayout) view.findViewById(R.id.ll_more_app_menu);
        LinearLayout llLocation = (LinearLayout) view.findViewById(R.id.ll_location_menu);


        final ToggleButton tgTemperature = (ToggleButton) view.findViewById(R.id.tg_temperature_menu);
        final ToggleButton tgDistance = (ToggleButton) view.findViewById(R.id.tg_distance_menu);
        final ToggleButton tgTimeFormat = (ToggleButton) view.findViewById(R.id.tg_time_format_menu);
        tgLockScreen = (ToggleButton) view.findViewById(R.id.tg_lock_screen);
        tgNotifi = (ToggleButton) view.findViewById(R.id.tg_alarm);
        tgNotifiSecond = (ToggleButton) view.findViewById(R.id.tg_notifi_second);


        llLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llRate.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);

        // Gson needs this TypeToken to read the stored JSON back as a Settings object.
        Type token = new TypeToken<Settings>() {
        }.getType();
        Settings settings = (Settings) PreferenceHelper.getObjectSPR(Const.Spr.KEY_SETTINGS, token, getContext());
        // Boolean.parseBoolean gives true only for the string "true", ignoring case, so a missing
        // or null preference counts as false. This flag picks where the toggles load from and
        // whether the unit toggles save at all.
        final boolean isSettings = Boolean.parseBoolean(PreferenceHelper.getStringKey(Const.Spr.KEY_REMEMBER, getActivity()));

        // When system notifications are off, the daily toggle cannot be clicked and the second one
        // starts unchecked. The branch below still sets their checked state from stored values.
        if (notificationsUtils.isNotificationEnabled()) {
            tgNotifi.setClickable(true);
            tgNotifiSecond.setChecked(true);
        } else {
            tgNotifi.setClickable(false);
            tgNotifiSecond.setChecked(false);
        }
        // Checked states are restored before any listener is attached, so filling the view does
        // not save preferences or schedule anything.
        if (isSettings) {
            tgTimeFormat.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey(Const.Spr.KEY_TIME_FORMAT, getActivity())));
            tgTemperature.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey(Const.Spr.KEY_TEMPERATURE, getActivity())));
            tgDistance.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey(Const.Spr.KEY_DISTANCE, getActivity())));
            tgNotifi.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey(Const.Spr.KEY_NOTIFICATION, getActivity())));
            tgNotifiSecond.setChecked(PreferenceHelper.getBooleanSPR(Const.Spr.KEY_NOTIFICATION_SECOND, getActivity()));
            tgLockScreen.setChecked(PreferenceHelper.getBooleanSPR(Const.Spr.KEY_LOCK_SCREEN, getActivity()));

        } else {
            // With the remember flag off, values come from the stored Settings object instead of
            // the separate string and boolean keys.
            tgTimeFormat.setChecked(settings.isTimeFormat);
            tgTemperature.setChecked(settings.isTemperature);
            tgDistance.setChecked(settings.isDistance);
            tgNotifi.setChecked(settings.isNotifi);
            tgNotifiSecond.setChecked(settings.isNotifiSecond);
            tgLockScreen.setChecked(settings.isLockScreen);
        }

        // Saves the temperature choice as the string "true" or "false". This only happens while
        // isSettings is true; otherwise the toggle changes on screen but nothing is stored or
        // announced.
        tgTemperature.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isSettings) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR(Const.Spr.KEY_TEMPERATURE, "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR(Const.Spr.KEY_TEMPERATURE, "false", getActivity());
                    }
                    // If the repeating notification is on, it is cancelled and started again, so
                    // the service runs at once and shows the new unit.
                    if (tgNotifiSecond.isChecked()) {
                        cancelNotificationSecond();
                        startNotificationSecond();
                    }
                    // Tells registered observers that the temperature setting changed; the
                    // distance and time-format toggles below use their own publishers in the same
                    // way.
                    Const.publisherTemPerature.notifyObservers();
                }
            }
        });

        tgDistance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isSettings) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR(Const.Spr.KEY_DISTANCE, "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR(Const.Spr.KEY_DISTANCE, "false", getActivity());
                    }
                    Const.publisherDistance.notifyObservers();
                }
            }
        });
        tgTimeFormat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isSettings) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR(Const.Spr.KEY_TIME_FORMAT, "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR(Const.Spr.KEY_TIME_FORMAT, "false", getActivity());
                    }
                    Const.publisherTimeFormat.notifyObservers();
                }
            }
        });

        // Marks the next checked change as one the user made. Returning false lets the toggle
        // handle the touch as usual.
        tgLockScreen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Const.isCheckTgLockScreen = true;
                return false;
            }
        });
        tgLockScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is cleared right away, so changes made in code afterwards (onResume,
                // onStateLock, the dialog buttons) do nothing here.
                if (Const.isCheckTgLockScreen) {
                    Const.isCheckTgLockScreen = false;
                    if (!isChecked) {
                        // Turning the lock off needs confirmation; the dialog later sets the
                        // toggle to its final state.
                        showMenuKeepLock();
                    } else {
                        // Turning it on saves the preference, tells the listener and starts the
                        // service, but only when overlay permission is granted. Without
                        // permission, the permission request opens and nothing is saved.
                        if (Utils.checkOverlayPermission(getActivity())) {
                            PreferenceHelper.saveBooleanSPR(Const.Spr.KEY_LOCK_SCREEN, true, getActivity());
                            onStateLockScreenListener.onStateLock(true, LOCK_SETTINGS);
                            startLockScreen();
                        } else {
                            Utils.requestOverlayPermission(getActivity());
                        }

                    }
                }
            }
        });

        // When system notifications are disabled, only a toast is shown. The toggle keeps its new
        // position, but the preference and the alarms stay as they were.
        tgNotifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (notificationsUtils.isNotificationEnabled()) {
                    if (isChecked) {
                        startNotification();
                        PreferenceHelper.saveStringSPR(Const.Spr.KEY_NOTIFICATION, "true", getActivity());
                    } else {
                        cancelNotification();
                        PreferenceHelper.saveStringSPR(Const.Spr.KEY_NOTIFICATION, "false", getActivity());
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Same pattern as the daily toggle, but it controls the repeating service and saves a
        // boolean rather than a string.
        tgNotifiSecond.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (notificationsUtils.isNotificationEnabled()) {
                    if (isChecked) {
                        startNotificationSecond();
                        PreferenceHelper.saveBooleanSPR(Const.Spr.KEY_NOTIFICATION_SECOND, true, getActivity());
                    } else {
                        cancelNotificationSecond();
                        PreferenceHelper.saveBooleanSPR(Const.Spr.KEY_NOTIFICATION_SECOND, false, getActivity());
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Starts the lock-screen service after showing a confirmation toast; stopping it is handled in
     * showMenuKeepLock.
     */
    private void startLockScreen() {
        Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        Intent i = new Intent(getActivity(), ServiceLockScreen.class);
        getActivity().startService(i);
    }

    /**
     * The dialog cannot be cancelled, so one of its two buttons always runs and settles the
     * toggle. Both buttons call setChecked without the touch flag, so the toggle listener does not
     * open the dialog again.
     */
    private void showMenuKeepLock() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setMessage(R.string.txt_off_lock_screen);
        alertDialog.setPositiveButton(
                getString(R.string.txt_turn_off),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Turning off stops the service, saves false and tells the listener with
                        // the LOCK_SETTINGS tag.
                        getActivity().stopService(new Intent(getActivity(), ServiceLockScreen.class));
                        PreferenceHelper.saveBooleanSPR(Const.Spr.KEY_LOCK_SCREEN, false, getActivity());
                        onStateLockScreenListener.onStateLock(false, LOCK_SETTINGS);
                        tgLockScreen.setChecked(false);
                    }
                });

        alertDialog.setNegativeButton(
                getString(R.string.txt_keep),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Keeping the lock just turns the toggle back on; nothing else changes,
                        // because the preference was never changed.
                        tgLockScreen.setChecked(true);
                    }
                });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    /**
     * Does nothing until setUpNavigationDrawer has stored the drawer layout.
     */
    private void closeDraw() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }

    @Override
    public void onClick(View view) {
        // Rows are matched by view id; any other id is ignored.
        switch (view.getId()) {
            case R.id.ll_location_menu:
                closeDraw();
                // The location item locks the drawer closed while the location list is open;
                // MainActivity unlocks it when the list returns.
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                // Position 0 tells the host to show the location list; the home row below uses
                // position 1.
                selectItem(0, true);
                break;
            case R.id.ll_home_menu:
                selectItem(1, true);
                closeDraw();
                break;
            case R.id.ll_share_menu:
                closeDraw();
                Utils.shareApps(getContext());
                break;
            case R.id.ll_rate_menu:
                closeDraw();
                rateApps();
                break;
            case R.id.ll_more_app_menu:
                closeDraw();
                moreApps();
                break;
        }
    }

    /**
     * Tries the store app's market scheme first and falls back to the web page when no app handles
     * it. If nothing handles the web intent either, that exception is not caught.
     */
    private void rateApps() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ralretra.weatherwidget")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ralretra.weatherwidget")));
        }
    }

    /**
     * Same two-step fallback as rateApps, but it opens the developer's page instead of this app's
     * listing.
     */
    private void moreApps() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=Sample+Apps+Studio")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Apps+Studio")));
        }
    }

    /**
     * The host must call this once the drawer layout exists. It stores the static drawer
     * references and builds the toggle that onOptionsItemSelected uses.
     */
    public void setUpNavigationDrawer(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer events can arrive after the fragment has been removed. Without this check
                // getActivity could be null.
                if (!isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }
                // Only the first opening writes the preference; after that the field is already
                // true.
                if (!mUserLearnedDrawer) {
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }
                getActivity().supportInvalidateOptionsMenu();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Posting delays the sync until the layout has been laid out, so syncState sees the
        // drawer's real open or closed state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // Turning the indicator off keeps this toggle from drawing its own icon on the
                // toolbar, while it still tracks the drawer state.
                mDrawerToggle.setDrawerIndicatorEnabled(false);
                mDrawerToggle.syncState();
            }
        });
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host activity that does not implement the callbacks fails here, on attach, with a
            // clear message instead of failing later.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the item first; mDrawerToggle has to be built by
        // setUpNavigationDrawer before any menu item is selected.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the position so onSaveInstanceState can keep it. It closes the drawer only when asked
     * and the layout is known, then informs the host if one is attached.
     */
    public void selectItem(int position, boolean closeDraw) {
        mCurrentSelectedPosition = position;
        if (mDrawerLayout != null && closeDraw) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void onStateLock(boolean isState, String TAG) {
        // Called by the activity when the lock state changes elsewhere. With no touch flag set,
        // the toggle listener only redraws and does not start or stop anything.
        tgLockScreen.setChecked(isState);
        tag = TAG;
    }

    /**
     * Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent, so repeated
     * calls keep a single repeating alarm. That alarm first fires now, and the service is also
     * started once right away.
     */
    private void startNotificationSecond() {
        Intent myIntent = new Intent(getActivity(), NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), 0, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calendar = Calendar.getInstance();
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), Const.REFRESH_DATA_TIME_OUTSIDE_APPLICATION, pendingIntent);
        getActivity().startService(new Intent(getActivity(), NotificationService.class));
    }

    private void cancelNotificationSecond() {
        Intent notificationIntentSecond = new Intent(getActivity(), NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        // Builds a PendingIntent with the same service and request code 0, so the alarm manager
        // matches the alarm set in startNotificationSecond.
        PendingIntent intent = PendingIntent.getService(getActivity(), 0, notificationIntentSecond, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(intent);
        // This also removes the posted notification, not just the future alarms.
        NotificationManagerCompat.from(getContext()).cancel(NotificationService.NOTIFICATION_ID);
    }

    private void startNotification() {
        // The request codes keep the three daily alarms apart. cancelNotification must use the
        // same codes, or those alarms keep firing.
        startANotif(Const.NOTIF_ID_1, Const.NOTIF_HOUR_1, 00, 00);
        startANotif(Const.NOTIF_ID_2, Const.NOTIF_HOUR_2, 00, 00);
        startANotif(Const.NOTIF_ID_3, Const.NOTIF_HOUR_3, 00, 00);
    }

    /**
     * Sets one daily repeating alarm for AlarmService at the given hour, minute and second. Each
     * requestCode keeps its own PendingIntent, so the three calls do not replace each other.
     */
    private void startANotif(int requestCode, int hour, int min, int sec) {
        Intent myIntent = new Intent(getActivity(), AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), requestCode, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Calendar calendar = Calendar.getInstance();
        // The trigger is today at the given hour, and milliseconds keep their current value. If it
        // is already 14:00, the 06:00 and 12:00 triggers lie in the past and move to tomorrow.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, sec);
        // Using <= means a trigger that falls exactly on the current millisecond also moves to
        // tomorrow, so a daily alarm never starts in the past.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Repeats every 24 hours from the first trigger, using the platform's INTERVAL_DAY.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Cancels each of the three daily alarms by rebuilding its PendingIntent with the matching
     * request code and the same service intent.
     */
    private void cancelNotification() {
        Intent notificationIntent = new Intent(getActivity(), AlarmService.class);
        AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);

        PendingIntent intent = PendingIntent.getService(getActivity(), Const.NOTIF_ID_1, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(intent);
        intent = PendingIntent.getService(getActivity(), Const.NOTIF_ID_2, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(intent);
        intent = PendingIntent.getService(getActivity(), Const.NOTIF_ID_3, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(intent);
    }


    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * @param position position cua drawer item
         */
        void onNavigationDrawerItemSelected(int position);
    }
}
