/*
 * Holds the intent action names shared by the widget code; only WIDGET_ACTION_UPDATE is public, so
 * code outside this package can use only that one.
 */
package com.ralretra.weatherwidget.widgets;

public class WidgetUtils {
    public static final String WIDGET_ACTION_UPDATE = "appmaker.example.widgetsexample.intent.action.ACTION_UPDATE";
    static final String WIDGET_ACTION_HOME = "appmaker.example.widgetsexample.intent.action.WIDGET_ACTION_HOME";
    static final String WIDGET_UPDATE_ACTION_PREVIOUS = "appmaker.example.widgetsexample.intent.action.ACTION_PREVIEW";
    static final String WIDGET_UPDATE_ACTION_NEXT = "appmaker.example.widgetsexample.intent.action.ACTION_NEXT";
    static final String WIDGET_REFRESH_ACTION = "appmaker.example.widgetsexample.intent.action.ACTION_REFRESH";
}
