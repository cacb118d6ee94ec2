package com.obralix.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nicatsoft.music.R;
import com.obralix.music.pservices.MusicService;
import com.obralix.music.pservices.appwidgets.*;
import com.obralix.music.pservices.appwidgets.base.AppWidgetBase;
import com.obralix.music.ui.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import media.MediaLibraryProvider;

/**
 * The app started under Robolectric, which does the host's part: a media library of three songs,
 * the launcher, one widget of each kind placed through its configure dialog, and play pressed on
 * one widget. It prints what each widget then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeStart {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<MusicService> service;

    @Test
    public void start() {
        MediaLibraryProvider library = Robolectric.setupContentProvider(MediaLibraryProvider.class, "media");
        String[][] songs = {{"Morning Light", "The Early Birds"}, {"Open Road", "Highway Nine"}, {"Last Call", ""}};
        for (int i = 0; i < songs.length; i++) {
            ContentValues row = new ContentValues();
            row.put("title", songs[i][0]);
            row.put("artist", songs[i][1]);
            row.put("_data", "/sdcard/Music/song" + i + ".mp3");
            row.put("duration", 185000 + i * 60000);
            library.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/Music/song" + i + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(185000 + i * 60000, 0));
        }

        Activity launcher = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        System.out.println("Launcher " + launcher.getClass().getSimpleName() + " shows its dialog: "
                + (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));

        service = Robolectric.buildService(MusicService.class).create();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        Object[][] kinds = {
                {AppWidget_4x1_Card.class, R.layout.app_widget_card, Act_4x1_Card_DialogBlurActivity.class},
                {AppWidget_4x1_Classic.class, R.layout.app_widget_classic, Act_4x1_Classic_DialogBlurActivity.class},
                {AppWidget_4x2.class, R.layout.app_widget_small, Act_4x2_DialogBlurActivity.class},
                {AppWidget_4x5.class, R.layout.app_widget_big, Act_4x5_DialogBlurActivity.class},
                {AppWidget_5x1.class, R.layout.app_widget_classic_5x1, Act_5x1_DialogBlurActivity.class},
                {AppWidget_5x2.class, R.layout.app_widget_5x2, Act_5x2_DialogBlurActivity.class},
                {AppWidget_5x5.class, R.layout.app_widget_5x5, Act_5x5_DialogBlurActivity.class}};
        int[] ids = new int[kinds.length];
        for (int i = 0; i < kinds.length; i++) {
            ids[i] = widgets.createWidget((Class) kinds[i][0], (int) kinds[i][1]);
            Intent configure = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[i]);
            Robolectric.buildActivity((Class<? extends Activity>) kinds[i][2], configure).setup();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            runHost(100);
        }
        print("Placed", widgets, ids);

        widgets.getViewFor(ids[2]).findViewById(R.id.button_toggle_play_pause).performClick();
        runHost(2500);
        print("After play on the 4x2 widget", widgets, ids);

        widgets.getViewFor(ids[3]).findViewById(R.id.button_next).performClick();
        runHost(1500);
        print("After next on the 4x5 widget", widgets, ids);
    }

    /**
     * Lets the main looper run for that long and hands the services that were started to the
     * running MusicService, as Android would. Robolectric also hands an explicit APPWIDGET_UPDATE
     * to every widget provider, where Android hands it to the named one: those requests are dropped.
     */
    private void runHost(long millis) {
        for (long t = 0; t <= millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                int[] ids = started.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                if (ids == null || ((AppWidgetBase) shadowOf(AppWidgetManager.getInstance(app)).getAppWidgetProviderFor(ids[0]))
                        .getWidgetName().equals(started.getStringExtra(MusicService.EXTRA_APP_WIDGET_NAME))) {
                    service.withIntent(started).startCommand(0, 0);
                }
            }
        }
    }

    private void print(String heading, ShadowAppWidgetManager widgets, int[] ids) {
        System.out.println(heading + ":");
        for (int id : ids) {
            View view = widgets.getViewFor(id);
            ImageView playPause = view.findViewById(R.id.button_toggle_play_pause);
            System.out.println(String.format("  %-22s title=%s | subtitle=%s | position=%s | %s / %s | %s",
                    widgets.getAppWidgetProviderFor(id).getClass().getSimpleName(), text(view, R.id.title),
                    text(view, R.id.text), text(view, R.id.position), text(view, R.id.startTime),
                    text(view, R.id.endTime), view.findViewById(R.id.msg_no_selected_song).getVisibility() == View.VISIBLE
                            ? "no song" : shadowOf(playPause.getDrawable()).getCreatedFromResId() == R.drawable.ic_pause_widget
                            ? "playing" : "paused"));
        }
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view == null ? "-" : view.getText().toString();
    }
}
