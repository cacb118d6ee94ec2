/*
 * Sets up a Robolectric host for the widget tests. It resets Glide, registers MediaLibraryProvider
 * under the media authority with numbered rows and matching ShadowMediaPlayer entries, then
 * creates MusicService. Tests call place to add a widget, click to press one of its views and run
 * to advance the main looper. run is also where recorded service starts are passed to the service
 * controller, since Robolectric only records startService calls. The remaining methods read a
 * placed widget's views.
 */
package com.obralix.music;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.obralix.music.pservices.MusicService;
import com.obralix.music.pservices.appwidgets.base.AppWidgetBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import media.MediaLibraryProvider;

/**
 * The tests' host: a media library of songs ("Song 1" by "Artist 1", 60 s each), the running
 * MusicService, placed widgets, and the main looper run as Android would.
 */
public class Library {

    /**
     * Created by the time the constructor returns; run hands it every queued start intent.
     */
    public final ServiceController<MusicService> service;
    public final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));

    /**
     * A library of that many songs; the service is created after it.
     */
    public Library(int songs) {
        // A fresh Glide, as a new process has, registered by the app again: Robolectric keeps
        // Glide's singletons between tests, with loads whose results no looper delivers any more.
        ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
        // Clears the retriever's cached application RequestManager, so the next Glide.with builds
        // one on the fresh Glide.
        ReflectionHelpers.setField(RequestManagerRetriever.get(), "applicationManager", null);
        // Comes after both resets, so whatever the app sets up in onCreate sees the new Glide.
        RuntimeEnvironment.getApplication().onCreate();
        MediaLibraryProvider provider = Robolectric.setupContentProvider(MediaLibraryProvider.class, "media");
        // Rows are numbered from 1: with 3 songs the table holds Song 1 to Song 3 at /music/1.mp3
        // to /music/3.mp3, and 0 songs leaves it empty.
        for (int i = 1; i <= songs; i++) {
            ContentValues row = new ContentValues();
            row.put("title", "Song " + i);
            row.put("artist", "Artist " + i);
            row.put("_data", "/music/" + i + ".mp3");
            row.put("duration", 60000);
            provider.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
            // Registers the same path with the player shadow, with a duration of 60000 ms and a
            // preparation delay of 0, so the service can prepare and play it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/" + i + ".mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        service = Robolectric.buildService(MusicService.class).create();
    }

    /**
     * Places a widget as the launcher does and has the service draw it, as its onUpdate asks.
     */
    public int place(Class<? extends AppWidgetBase> provider, int layoutId) {
        int id = widgets.createWidget(provider, layoutId);
        widgets.getAppWidgetProviderFor(id).onUpdate(RuntimeEnvironment.getApplication(), AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()), new int[]{id});
        // run(0) idles the looper once and forwards any start the update posted, so the widget is
        // drawn before place returns.
        run(0);
        return id;
    }

    /**
     * Runs the main looper for that long and hands started services to MusicService. Robolectric
     * also hands an explicit APPWIDGET_UPDATE to every widget provider, where Android hands it to
     * the named one: those requests are dropped.
     */
    public void run(long millis) {
        // Steps of 100 ms from 0. run(0) makes one pass with no clock advance; run(250) passes at
        // t=0, 100 and 200 and advances only 200 ms. millis is therefore rounded down to a
        // multiple of 100.
        for (long t = 0; t <= millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(t == 0 ? 0 : 100));
            Intent started;
            // Drains every recorded start, including those a forwarded start queues itself, before
            // the clock moves again.
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                int[] ids = started.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                // Starts without widget ids always pass. Starts with ids pass only when the first
                // id's provider has the widget name the intent carries.
                if (ids == null || ((AppWidgetBase) widgets.getAppWidgetProviderFor(ids[0])).getWidgetName()
                        .equals(started.getStringExtra(MusicService.EXTRA_APP_WIDGET_NAME))) {
                    // Calls onStartCommand on the one service instance, with flags 0 and start id
                    // 0.
                    service.withIntent(started).startCommand(0, 0);
                }
            }
        }
    }

    /**
     * Clicks a view of the placed widget, then lets the host run.
     */
    public void click(int widgetId, int viewId) {
        widgets.getViewFor(widgetId).findViewById(viewId).performClick();
        run(0);
    }

    public String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    /**
     * The drawable resource that an ImageView of the widget shows.
     */
    public int image(int widgetId, int viewId) {
        // Reads, through the drawable's shadow, the resource id it was created from, so tests
        // compare drawable ids, not bitmaps.
        return shadowOf(((ImageView) widgets.getViewFor(widgetId).findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    public static int dimension(int dimenId) {
        return RuntimeEnvironment.getApplication().getResources().getDimensionPixelSize(dimenId);
    }

    public boolean visible(int widgetId, int viewId) {
        // True only for VISIBLE; INVISIBLE and GONE both count as hidden.
        return widgets.getViewFor(widgetId).findViewById(viewId).getVisibility() == View.VISIBLE;
    }
}
