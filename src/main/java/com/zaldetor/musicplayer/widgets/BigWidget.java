package com.zaldetor.musicplayer.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import com.zaldetor.music.musicplayer.R;

/**
 * The big home-screen widget: the same content and buttons as StandardWidget on a larger layout.
 * Opening it sends ACTION_WIDGET_BIG to MainActivity.
 */
public class BigWidget extends AppWidgetProvider {
    public static final String ACTION_WIDGET = "ACTION_WIDGET_BIG";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        appWidgetManager.updateAppWidget(appWidgetIds, buildViews(context));
    }

    public static RemoteViews buildViews(Context context) {
        return StandardWidget.buildViews(context, R.layout.widget_big, ACTION_WIDGET, 2100);
    }
}
