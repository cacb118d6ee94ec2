/*
 * Home-screen widget providers share this base. An update from the launcher is not drawn here; it
 * starts MusicService with this kind's name and ids, and the service calls back into updateWidget.
 * Subclasses build RemoteViews and call bindActions so each button sends a MusicService action,
 * then pushUpdate. Helpers cover bitmap scaling, rounded corners, screen and font checks, and a
 * style stored in the default preferences.
 */
package com.obralix.music.pservices.appwidgets.base;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;

import com.nicatsoft.music.R;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicService;

/**
 * Base of the home-screen widgets: asks MusicService to draw them, binds their buttons to its
 * actions and holds the bitmap, screen and style helpers they share.
 */
public abstract class AppWidgetBase extends AppWidgetProvider {

    /**
     * Style values stored under this key; the default 0 is neither colored nor transparent.
     */
    private static final String PREF_WIDGET_STYLE = "widget_style";
    private static final int STYLE_COLORED = 1;
    private static final int STYLE_TRANSPARENT = 2;

    protected int[] appWidgetIds;

    /**
     * Called by MusicService with the ids to draw, which may differ from those the launcher passed
     * to onUpdate.
     */
    public abstract void updateWidget(MusicService service, int[] appWidgetIds);

    public abstract int getLayoutId(Context context);

    protected abstract int[] getSize();

    /**
     * Must equal the name MusicService matches on, or update requests for this kind draw nothing.
     */
    public abstract String getWidgetName();

    public abstract int getWidgetType();

    /**
     * The service draws the widget: it gets this widget's name and the ids to update.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intent intent = new Intent(context, MusicService.class);
        intent.setAction(MusicService.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(MusicService.EXTRA_APP_WIDGET_NAME, getWidgetName());
        // The ids are passed through so that the service draws exactly the widgets the launcher
        // asked for.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        context.startService(intent);
    }

    /**
     * Each button sends its action to MusicService.
     */
    protected void bindActions(Context context, RemoteViews views) {
        // Each button has its own action and request code, so the five PendingIntents stay
        // separate and none replaces another.
        views.setOnClickPendingIntent(R.id.button_toggle_play_pause, buildServiceIntent(context, MusicService.ACTION_TOGGLE_PAUSE, 1));
        views.setOnClickPendingIntent(R.id.button_next, buildServiceIntent(context, MusicService.ACTION_NEXT, 2));
        views.setOnClickPendingIntent(R.id.button_prev, buildServiceIntent(context, MusicService.ACTION_PREVIOUS, 3));
        views.setOnClickPendingIntent(R.id.ib_shuffle, buildServiceIntent(context, MusicService.ACTION_TOGGLE_SHUFFLE, 4));
        views.setOnClickPendingIntent(R.id.ib_repeat, buildServiceIntent(context, MusicService.ACTION_CYCLE_REPEAT, 5));
    }

    private PendingIntent buildServiceIntent(Context context, String action, int requestCode) {
        Intent intent = new Intent(context, MusicService.class).setAction(action);
        // FLAG_IMMUTABLE keeps the sender from changing the intent when it fires.
        return PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    protected void pushUpdate(Context context, RemoteViews views, int[] appWidgetIds) {
        // One RemoteViews is applied to every id in the array.
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetIds, views);
    }

    protected String getSubtitle(Song song) {
        // A null or empty artist shows as "Unknown artist".
        return TextUtils.isEmpty(song.artistName) ? "Unknown artist" : song.artistName;
    }

    /**
     * A bitmap wider than the display is scaled down to its width, aspect kept.
     */
    protected Bitmap prepareBitmap(Resources resources, Bitmap bitmap) {
        // Example: a 2160x1440 bitmap on a 1080 px wide display becomes 1080x720; a bitmap not
        // wider than the display is returned unchanged.
        int maxWidth = resources.getDisplayMetrics().widthPixels;
        if (bitmap.getWidth() <= maxWidth) {
            return bitmap;
        }
        int height = Math.round(bitmap.getHeight() * (maxWidth / (float) bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
    }

    /**
     * Draws the bitmap at width x height with each corner rounded by its own radius.
     */
    protected Bitmap createRoundedBitmap(Bitmap bitmap, int width, int height, float topLeft,
                                         float topRight, float bottomLeft, float bottomRight) {
        // The result is always exactly width x height; the source is stretched to fill it.
        Bitmap rounded = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rounded);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        RectF rect = new RectF(0, 0, width, height);
        Path path = new Path();
        // Radii go in x,y pairs clockwise from top-left: top-left, top-right, bottom-right,
        // bottom-left.
        path.addRoundRect(rect, new float[]{topLeft, topLeft, topRight, topRight,
                bottomRight, bottomRight, bottomLeft, bottomLeft}, Path.Direction.CW);
        canvas.drawPath(path, paint);
        // SRC_IN keeps the bitmap only where the rounded path was drawn, which cuts the corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, rect, paint);
        return rounded;
    }

    protected boolean isTablet(Context context) {
        // A smallest width of 600 dp or more counts as a tablet.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    protected boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    protected boolean hasLargeFont(Context context) {
        // Any font scale above 1 counts as large.
        return context.getResources().getConfiguration().fontScale > 1f;
    }

    protected boolean isLargeScreen(Context context) {
        // Counts both large and xlarge screen size classes.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * A tall screen: its long side is at least twice its short side.
     */
    protected boolean isS8Screen(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        // Example: 1080x2220 gives 2220 >= 2160, which is tall; 1080x1920 is not.
        return longSide >= 2 * shortSide;
    }

    protected boolean isNote8Screen(Context context) {
        // Additionally needs a smallest width of at least 400 dp.
        return isS8Screen(context) && context.getResources().getConfiguration().smallestScreenWidthDp >= 400;
    }

    protected boolean isColoredStyle(Context context) {
        return getWidgetStyle(context) == STYLE_COLORED;
    }

    protected boolean isTransparentStyle(Context context) {
        return getWidgetStyle(context) == STYLE_TRANSPARENT;
    }

    protected void applyDefaultStyle(Context context) {
        // Writes the colored style, so isColoredStyle becomes true and isTransparentStyle false.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(PREF_WIDGET_STYLE, STYLE_COLORED).apply();
    }

    private int getWidgetStyle(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_WIDGET_STYLE, 0);
    }
}
