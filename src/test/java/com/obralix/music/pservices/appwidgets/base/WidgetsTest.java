/*
 * Tests the app widgets through their shared base class. It covers the 5x2's configure dialog, an
 * update request aimed at one widget, every widget size drawing the current song, the layout each
 * widget picks from screen qualifiers, the rounded cover bitmap, and the 4x2's redraw while
 * playing. Most tests build a Library and go through place, click and run. run forwards service
 * starts and drops those naming another widget.
 */
package com.obralix.music.pservices.appwidgets.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.nicatsoft.music.R;
import com.obralix.music.Library;
import com.obralix.music.data.local.provider.CurrentSongProvider;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicService;
import com.obralix.music.pservices.appwidgets.Act_5x2_DialogBlurActivity;
import com.obralix.music.pservices.appwidgets.AppWidget_4x1_Card;
import com.obralix.music.pservices.appwidgets.AppWidget_4x1_Classic;
import com.obralix.music.pservices.appwidgets.AppWidget_4x2;
import com.obralix.music.pservices.appwidgets.AppWidget_4x5;
import com.obralix.music.pservices.appwidgets.AppWidget_5x1;
import com.obralix.music.pservices.appwidgets.AppWidget_5x2;
import com.obralix.music.pservices.appwidgets.AppWidget_5x5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

/**
 * In the base class's package, for its protected createRoundedBitmap.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * The configure dialog's OK places the widget, asks for its update, and the service draws it.
     */
    @Test
    public void okInTheConfigureDialogPlacesTheWidget() {
        Library library = new Library(3);
        // Created without place, so nothing has drawn it yet; only the dialog's OK should lead to
        // its update.
        int id = library.widgets.createWidget(AppWidget_5x2.class, R.layout.app_widget_5x2);
        // The intent carries the new widget's id, as a launcher's configure request does.
        Activity activity = Robolectric.buildActivity(Act_5x2_DialogBlurActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        // The latest alert dialog is the one the activity showed during setup.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        library.run(0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent returns the same id, which is how a configure activity tells the
        // launcher to keep the widget.
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(activity.isFinishing());

        // run(100) passes at 0 and 100 ms, giving the OK's follow-up work time before the
        // broadcasts are read.
        library.run(100);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // get() throws NoSuchElementException, failing the test, when no update with the app's
        // action was broadcast.
        Intent named = sent.stream().filter(i -> MusicService.ACTION_APPWIDGET_UPDATE.equals(i.getAction())).findFirst().get();
        assertEquals("app_widget_5x2", named.getStringExtra(MusicService.EXTRA_APP_WIDGET_NAME));
        assertArrayEquals(new int[]{id}, named.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        // Besides the app's own action, a platform APPWIDGET_UPDATE must be sent explicitly to the
        // 5x2 provider component.
        assertTrue(sent.stream().anyMatch(i -> AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction())
                && AppWidget_5x2.class.getName().equals(i.getComponent().getClassName())));
        assertEquals("Song 1", library.text(id, R.id.title));
    }

    /**
     * The update request naming the 4x1 classic redraws that widget alone.
     */
    @Test
    public void anUpdateRequestRedrawsOnlyTheNamedWidget() {
        Library library = new Library(3);
        int classic = library.place(AppWidget_4x1_Classic.class, R.layout.app_widget_classic);
        int other = library.place(AppWidget_5x1.class, R.layout.app_widget_classic_5x1);
        // Reads the current song, changes it and saves it back, so the next redraw uses the new
        // title while the library rows stay as they were.
        Song song = CurrentSongProvider.getCurrentSong(RuntimeEnvironment.getApplication());
        song.title = "New title";
        CurrentSongProvider.setCurrentSong(RuntimeEnvironment.getApplication(), song);
        // Names the classic widget and carries only its id, so the 5x1 placed beside it keeps the
        // title it drew before.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MusicService.ACTION_APPWIDGET_UPDATE)
                .putExtra(MusicService.EXTRA_APP_WIDGET_NAME, "app_widget_4x1_classic")
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{classic}));
        library.run(0);
        assertEquals("New title", library.text(classic, R.id.title));
        assertEquals("Song 1", library.text(other, R.id.title));
    }

    @Test
    public void withoutAnIdTheDialogFinishesAtOnce() {
        Activity activity = Robolectric.buildActivity(Act_5x2_DialogBlurActivity.class, new Intent()).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void eachWidgetShowsTheCurrentSong() {
        Library library = new Library(3);
        // Each row pairs a provider class with the layout it is placed with; all seven share one
        // Library and are placed one after another.
        Object[][] widgets = {
                {AppWidget_4x1_Card.class, R.layout.app_widget_card},
                {AppWidget_4x1_Classic.class, R.layout.app_widget_classic},
                {AppWidget_4x2.class, R.layout.app_widget_small},
                {AppWidget_4x5.class, R.layout.app_widget_big},
                {AppWidget_5x1.class, R.layout.app_widget_classic_5x1},
                {AppWidget_5x2.class, R.layout.app_widget_5x2},
                {AppWidget_5x5.class, R.layout.app_widget_5x5}};
        for (Object[] widget : widgets) {
            // Casting the raw Object to the provider class type is unchecked, hence the
            // suppression; the Integer unboxes to the layout id.
            @SuppressWarnings("unchecked")
            int id = library.place((Class<? extends AppWidgetBase>) widget[0], (Integer) widget[1]);
            // The simple class name is the assertion message, so a failure names the widget.
            assertEquals(((Class<?>) widget[0]).getSimpleName(), "Song 1", library.text(id, R.id.title));
        }
    }

    /**
     * The card's layout follows the screen: note8-like, s8-like, large, else the plain card; the
     * 4x2's is the large one on a tablet, in landscape or with a large font.
     */
    @Test
    public void layoutsFollowTheScreen() {
        AppWidgetBase card = AppWidget_4x1_Card.getInstance();
        AppWidgetBase small = AppWidget_4x2.getInstance();
        Context app = RuntimeEnvironment.getApplication();
        // Default qualifiers give each widget its plain layout.
        assertEquals(R.layout.app_widget_card, card.getLayoutId(app));
        assertEquals(R.layout.app_widget_small, small.getLayoutId(app));
        // A 400x900 dp screen selects the note8 card; 360x740 dp below selects the s8 card while
        // the 4x2 stays plain.
        RuntimeEnvironment.setQualifiers("w400dp-h900dp");
        assertEquals(R.layout.app_widget_card_note8, card.getLayoutId(app));
        RuntimeEnvironment.setQualifiers("w360dp-h740dp");
        assertEquals(R.layout.app_widget_card_s8, card.getLayoutId(app));
        assertEquals(R.layout.app_widget_small, small.getLayoutId(app));
        RuntimeEnvironment.setQualifiers("large");
        assertEquals(R.layout.app_widget_card_lager, card.getLayoutId(app));
        // sw600dp, then landscape, then a font scale of 1.3 in portrait each switch the 4x2 to its
        // large layout.
        RuntimeEnvironment.setQualifiers("sw600dp");
        assertEquals(R.layout.app_widget_small_large, small.getLayoutId(app));
        RuntimeEnvironment.setQualifiers("land");
        assertEquals(R.layout.app_widget_small_large, small.getLayoutId(app));
        RuntimeEnvironment.setQualifiers("port");
        RuntimeEnvironment.setFontScale(1.3f);
        assertEquals(R.layout.app_widget_small_large, small.getLayoutId(app));
    }

    /**
     * The 4x1 card rounds its cover's left corners: radii (r, 0, r, 0).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roundedBitmapRoundsOnlyTheGivenCorners() {
        Bitmap cover = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        cover.eraseColor(Color.RED);
        // Scales into a 40x30 bitmap with radius 10 at the top-left and bottom-left corners and 0
        // at the right ones.
        Bitmap rounded = AppWidget_4x1_Card.getInstance().createRoundedBitmap(cover, 40, 30, 10, 0, 10, 0);
        assertEquals(40, rounded.getWidth());
        assertEquals(30, rounded.getHeight());
        // The left corner pixels lie outside the 10-pixel arcs and are fully transparent; the
        // right corners and the centre (20,15) keep the opaque red.
        assertEquals(0, Color.alpha(rounded.getPixel(0, 0)));
        assertEquals(0, Color.alpha(rounded.getPixel(0, 29)));
        assertEquals(Color.RED, rounded.getPixel(39, 0));
        assertEquals(Color.RED, rounded.getPixel(39, 29));
        assertEquals(Color.RED, rounded.getPixel(20, 15));
    }

    /**
     * While playing, the 4x2 redraws every second; once paused its loop ends.
     */
    @Test
    public void theSmallWidgetsRefreshLoopRunsOnlyWhilePlaying() {
        Library library = new Library(3);
        int id = library.place(AppWidget_4x2.class, R.layout.app_widget_small);
        library.click(id, R.id.button_toggle_play_pause);
        // Still 0:00 right after the play click, because click runs the looper without advancing
        // the clock.
        assertEquals("0:00", library.text(id, R.id.startTime));
        // run(2100) advances the clock 2.1 s, covering two one-second redraws, so the widget shows
        // 0:02.
        library.run(2100);
        assertEquals("0:02", library.text(id, R.id.startTime));
        library.click(id, R.id.button_toggle_play_pause);
        // After the pause, one more run lets any redraw already scheduled fire; the value read
        // next must then hold over a further 2 s.
        library.run(2100);
        String paused = library.text(id, R.id.startTime);
        library.run(2000);
        assertEquals(paused, library.text(id, R.id.startTime));
        // Duration.ZERO here means no task is left queued on the main looper, so the refresh loop
        // is no longer posting itself.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
