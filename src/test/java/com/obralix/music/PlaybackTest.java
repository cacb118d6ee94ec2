/*
 * Drives MusicService through a placed widget and reads back what the widget shows. It covers the
 * play, next, previous, shuffle and repeat buttons, what happens when a 60 s song runs out under
 * each repeat mode, a current song saved before start-up, and an empty library. One test checks
 * TimeFormatter alone. Each widget test builds its own Library, so songs, service and widgets all
 * start fresh.
 */
package com.obralix.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nicatsoft.music.R;
import com.obralix.music.data.local.provider.CurrentSongProvider;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.appwidgets.AppWidget_4x2;
import com.obralix.music.pservices.appwidgets.AppWidget_4x5;
import com.obralix.music.utils.TimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * The widget's buttons drive the service, and the widget then shows the new state.
     */
    @Test
    public void buttonsDriveTheServiceAndTheWidgetRedraws() {
        Library library = new Library(3);
        int id = library.place(AppWidget_4x2.class, R.layout.app_widget_small);
        assertEquals("Song 1", library.text(id, R.id.title));
        // Before any click the toggle shows the play icon, because nothing plays after start-up.
        assertEquals(R.drawable.ic_play_widget_active, library.image(id, R.id.button_toggle_play_pause));

        library.click(id, R.id.button_toggle_play_pause);
        assertEquals(R.drawable.ic_pause_widget, library.image(id, R.id.button_toggle_play_pause));
        library.click(id, R.id.button_next);
        assertEquals("Song 2", library.text(id, R.id.title));
        library.click(id, R.id.button_prev);
        // From Song 2, the first previous goes to Song 1 and the second wraps to the last song,
        // Song 3.
        library.click(id, R.id.button_prev);
        assertEquals("Song 3", library.text(id, R.id.title));
        library.click(id, R.id.button_toggle_play_pause);
        assertEquals(R.drawable.ic_play_widget_active, library.image(id, R.id.button_toggle_play_pause));

        library.click(id, R.id.ib_shuffle);
        assertEquals(R.drawable.ic_shuffle_widget_active, library.image(id, R.id.ib_shuffle));
        // Repeat cycles from off to all, to one and back to off, and each press redraws its icon.
        library.click(id, R.id.ib_repeat);
        assertEquals(R.drawable.ic_repeatall_widget_active, library.image(id, R.id.ib_repeat));
        library.click(id, R.id.ib_repeat);
        assertEquals(R.drawable.ic_repeatone_widget_active, library.image(id, R.id.ib_repeat));
        library.click(id, R.id.ib_repeat);
        assertEquals(R.drawable.ic_repeat_widget, library.image(id, R.id.ib_repeat));
    }

    @Test
    public void timesAndProgressAtTheirEdges() {
        // Minutes are not zero-padded and seconds are truncated, so 59999 ms gives 0:59. An hour
        // field appears from one hour on: 3600000 ms gives 1:00:00 and 36065000 ms gives 10:01:05.
        assertEquals("0:00", TimeFormatter.formatDuration(0));
        assertEquals("0:59", TimeFormatter.formatDuration(59_999));
        assertEquals("59:59", TimeFormatter.formatDuration(3_599_000));
        assertEquals("1:00:00", TimeFormatter.formatDuration(3_600_000));
        assertEquals("10:01:05", TimeFormatter.formatDuration(36_065_000));
        // Position as a percent of duration, capped at 100 (90 s of 60 s gives 100), and 0
        // whenever the duration is 0 or negative.
        assertEquals(0, TimeFormatter.getProgressPercent(0, 60_000));
        assertEquals(50, TimeFormatter.getProgressPercent(30_000, 60_000));
        assertEquals(100, TimeFormatter.getProgressPercent(90_000, 60_000));
        assertEquals(0, TimeFormatter.getProgressPercent(30_000, 0));
        assertEquals(0, TimeFormatter.getProgressPercent(30_000, -1));
    }

    /**
     * A song ends when the clock passes its 60 s: off goes on and stops after the last song, all
     * wraps to the first, one plays the same song again from its start.
     */
    @Test
    public void aSongsEndUnderEachRepeatMode() {
        Library library = new Library(3);
        int id = library.place(AppWidget_4x2.class, R.layout.app_widget_small);
        library.click(id, R.id.button_toggle_play_pause);
        // run(60100) advances exactly 60100 ms in 100 ms steps, 100 ms past the song's end, so the
        // completion is handled within this run.
        library.run(60_100);
        assertEquals("Song 2", library.text(id, R.id.title));
        assertTrue(library.service.get().isPlaying());
        // Next from Song 2 reaches the last song, so with repeat off the next end finds no song
        // after it.
        library.click(id, R.id.button_next);
        library.run(60_100);
        assertEquals("Song 3", library.text(id, R.id.title));
        assertFalse(library.service.get().isPlaying());
        assertEquals(R.drawable.ic_play_widget_active, library.image(id, R.id.button_toggle_play_pause));

        // One press sets repeat to all; playback had stopped, so play is pressed again.
        library.click(id, R.id.ib_repeat);
        library.click(id, R.id.button_toggle_play_pause);
        library.run(60_100);
        assertEquals("Song 1", library.text(id, R.id.title));
        assertTrue(library.service.get().isPlaying());

        // A second press sets repeat to one while Song 1 plays. After another 60 s it is still
        // Song 1, and a position under 1000 ms shows it restarted rather than carried on.
        library.click(id, R.id.ib_repeat);
        library.run(60_100);
        assertEquals("Song 1", library.text(id, R.id.title));
        assertTrue(library.service.get().isPlaying());
        assertTrue(library.service.get().getPlaybackPosition() < 1000);
    }

    @Test
    public void theSavedCurrentSongIsFoundAgainOnCreate() {
        Song saved = new Song();
        // Only cursorId is set, so the title and the "2/3" position asserted below must come from
        // the library row with that id.
        saved.cursorId = 2;
        // Saved before the Library exists, so it is already stored when the service is created.
        CurrentSongProvider.setCurrentSong(RuntimeEnvironment.getApplication(), saved);
        Library library = new Library(3);
        int id = library.place(AppWidget_4x5.class, R.layout.app_widget_big);
        assertEquals("Song 2", library.text(id, R.id.title));
        assertEquals("2/3", library.text(id, R.id.position));
    }

    @Test
    public void anEmptyLibraryShowsTheNoSongMessage() {
        Library library = new Library(0);
        int id = library.place(AppWidget_4x2.class, R.layout.app_widget_small);
        assertTrue(library.visible(id, R.id.msg_no_selected_song));
        assertFalse(library.visible(id, R.id.rl_control_music));
        // All three buttons are pressed with no song; none of them may start playback or hide the
        // message.
        library.click(id, R.id.button_toggle_play_pause);
        library.click(id, R.id.button_next);
        library.click(id, R.id.button_prev);
        assertFalse(library.service.get().isPlaying());
        assertTrue(library.visible(id, R.id.msg_no_selected_song));
    }
}
