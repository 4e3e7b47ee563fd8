/*
 * A TextView that, in each of its three constructors, replaces its typeface with a font read from
 * the app's assets.
 */
package com.ralretra.weatherwidget.weather;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewIos extends TextView {
    public TextViewIos(Context context) {
        super(context);
        setType(context);
    }

    public TextViewIos(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(context);
    }

    public TextViewIos(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setType(context);
    }

    private void setType(Context context) {
        try {
            // The font is read from assets for every view created; if loading throws, the stack
            // trace is printed and the view keeps its default typeface.
            setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/lightfont.otf"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
