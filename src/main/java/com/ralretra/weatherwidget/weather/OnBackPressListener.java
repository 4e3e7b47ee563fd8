package com.ralretra.weatherwidget.weather;

/**
 * BackPressListener casts child fragments to this type, so fragments hosted under it must
 * implement it.
 */
public interface OnBackPressListener {

    /**
     * <p>
     * The method will be invoked to determine whether the Fragment has a chance to handle the back event itself
     * (true) or let the Activity use default back operation (false)
     *
     * @return true when handle the back event. false otherwise
     */
    boolean onBackPressed();
}
