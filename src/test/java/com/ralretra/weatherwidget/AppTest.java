package com.ralretra.weatherwidget;

import android.app.Application;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.ralretra.weatherwidget.network.BaseApplication;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.WeatherServiceStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the weather service stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static {
        WeatherServiceStandIn service = WeatherServiceStandIn.start();
        System.setProperty("weather.endpoint", service.endpoint());
        System.setProperty("weather.ipfind", service.ipFind());
    }

    /**
     * Ends the requests that this test's application queued. Their dispatcher threads outlive the
     * test and deliver on the main looper that every test shares; Volley drops a cancelled one.
     */
    @After
    public void endQueuedRequests() {
        RequestQueue queue = BaseApplication.getInstance().getRequestQueue();
        queue.cancelAll(request -> true);
        queue.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper and its clock run until the condition holds, for at most ten seconds. */
    public static boolean idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }
}
