/*
 * Runs the app under Robolectric with native drawing, first the settings activity and then a main
 * activity built from the intent that its Done tap started, since Robolectric records started
 * activities but does not launch them. The home screen is captured only after idleUntil, from
 * AppTest, sees the temperature text shown. The two recursive walks over the view tree share one
 * visibility rule: isShown() is false for any view with a hidden ancestor, so hidden branches
 * count as not showing and print nothing.
 */
package com.ralretra.weatherwidget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralretra.weatherwidget.activities.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README), kept out of the test run: opens the app from its launcher
 * activity on a phone-sized screen, prints the texts the screen shows and writes a screenshot of
 * it to target/; then taps Done and does the same for the home screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws IOException {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        show(settings, "settings");
        settings.findViewById(R.id.tvDone).performClick();
        Intent home = shadowOf(settings).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        idleUntil(() -> shownText(main.getWindow().getDecorView(), R.id.tvTemperature));
        show(main, "home");
    }

    /**
     * Prints the visible texts, then draws the decor view into an ARGB bitmap of its own size. A
     * view not yet laid out has width or height 0, and Bitmap.createBitmap throws on that.
     * FileOutputStream throws when target/ does not exist.
     */
    private static void show(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " screen ==");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    /**
     * Depth-first search that stops at the first match. The cast runs only after the id check
     * passes, so the id must belong to a TextView or this throws ClassCastException.
     */
    private static boolean shownText(View view, int id) {
        if (view.getId() == id && view.isShown() && ((TextView) view).getText().length() > 0) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shownText(((ViewGroup) view).getChildAt(i), id)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void printTexts(View view) {
        // Children of a hidden view are hidden too, so the whole branch is skipped here.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields are TextView subclasses, so their labels print as well, in tree
        // order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
