package com.ralretra.weatherwidget.weather.kenburnsview;

import android.graphics.RectF;

import com.flaviofaria.kenburnsview.Transition;

/**
 * Produces each following transition from the bounds the previous one ended with.
 */
public interface TransitionGenerator {

    /**
     * Generate the next transition
     *
     * @return the new Transition object
     */
    Transition generateNextTransition(RectF pastBound, RectF pastDrawable);
}
