/*
 * Runs the app inside Robolectric against a three-song Library and opens the launcher. It then
 * places all seven widget kinds one at a time through their configure activities and presses two
 * widget buttons. After placing, and after each press, it prints what every placed widget shows.
 * Each step is followed by a library.run call before the next step reads the widgets.
 */
package com.obralix.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nicatsoft.music.R;
import com.obralix.music.pservices.appwidgets.*;
import com.obralix.music.ui.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app started under Robolectric, which does the host's part (the tests' Library): a media
 * library of three songs, the launcher, one widget of each kind placed through its configure
 * dialog, then play and next pressed on a widget. It prints what each widget shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeStart {

    @Test
    public void start() {
        Library library = new Library(3);
        Activity launcher = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        System.out.println("Launcher " + launcher.getClass().getSimpleName() + " shows its dialog: "
                + ShadowDialog.getLatestDialog().isShowing());

        // Each row holds a provider class, the layout it is drawn with and its configure activity.
        // The row order fixes the order of ids, so ids[2] is the 4x2 widget and ids[3] is the 4x5
        // one.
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
            ids[i] = library.widgets.createWidget((Class) kinds[i][0], (int) kinds[i][1]);
            // The intent carries the new id; without it DialogBlurActivity finishes at once and
            // shows no dialog.
            Intent configure = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[i]);
            Robolectric.buildActivity((Class<? extends Activity>) kinds[i][2], configure).setup();
            // Pressing OK sets RESULT_OK with the id and calls requestWidgetUpdate before the
            // activity finishes.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            library.run(100);
        }
        print("Placed", library, ids);

        // This button sends ACTION_TOGGLE_PAUSE to MusicService; with no player yet it plays the
        // current song, and then every placed widget is redrawn, not only the 4x2 one.
        library.click(ids[2], R.id.button_toggle_play_pause);
        library.run(2500);
        print("After play on the 4x2 widget", library, ids);

        // With shuffle off, next moves from index i to (i + 1) % 3, so from the first song to the
        // second.
        library.click(ids[3], R.id.button_next);
        library.run(1500);
        print("After next on the 4x5 widget", library, ids);
    }

    private static void print(String heading, Library library, int[] ids) {
        System.out.println(heading + ":");
        for (int id : ids) {
            View view = library.widgets.getViewFor(id);
            // The last column reads "no song" while the no-song message is visible, else "playing"
            // when the play button shows the pause icon, else "paused"; %-22s pads the class name
            // to 22 characters.
            System.out.println(String.format("  %-22s title=%s | subtitle=%s | position=%s | %s / %s | %s",
                    library.widgets.getAppWidgetProviderFor(id).getClass().getSimpleName(), text(view, R.id.title),
                    text(view, R.id.text), text(view, R.id.position), text(view, R.id.startTime),
                    text(view, R.id.endTime), library.visible(id, R.id.msg_no_selected_song) ? "no song"
                            : library.image(id, R.id.button_toggle_play_pause) == R.drawable.ic_pause_widget
                            ? "playing" : "paused"));
        }
    }

    /**
     * Gives "-" when the view has no child with that id, so a layout without that field prints a
     * dash instead of throwing.
     */
    private static String text(View root, int id) {
        return root.findViewById(id) == null ? "-" : ((TextView) root.findViewById(id)).getText().toString();
    }
}
