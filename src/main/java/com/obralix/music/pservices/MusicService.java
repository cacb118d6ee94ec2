/*
 * Loads every music row of the media library into one queue on creation and keeps an index into it
 * as the current song. It saves that song through CurrentSongProvider whenever the index changes.
 * Widget buttons arrive as start commands carrying an action; each changes playback, shuffle or
 * repeat and then redraws all placed widgets. Update requests name a single widget kind, either by
 * start command or by broadcast, and redraw only that kind. Playback uses one MediaPlayer at a
 * time, released before the next is made.
 */
package com.obralix.music.pservices;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;

import com.obralix.music.data.local.provider.CurrentSongProvider;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.appwidgets.AppWidget_4x1_Card;
import com.obralix.music.pservices.appwidgets.AppWidget_4x1_Classic;
import com.obralix.music.pservices.appwidgets.AppWidget_4x2;
import com.obralix.music.pservices.appwidgets.AppWidget_4x5;
import com.obralix.music.pservices.appwidgets.AppWidget_5x1;
import com.obralix.music.pservices.appwidgets.AppWidget_5x2;
import com.obralix.music.pservices.appwidgets.AppWidget_5x5;
import com.obralix.music.pservices.appwidgets.base.AppWidgetBase;
import com.utility.DebugLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Plays the media library's music as one queue, takes the widgets' button actions and update
 * requests, and redraws the placed widgets after each change.
 */
public class MusicService extends Service {

    /**
     * These action strings are what the widgets' PendingIntents carry and what onStartCommand
     * switches on.
     */
    public static final String ACTION_TOGGLE_PAUSE = "com.obralix.music.togglepause";
    public static final String ACTION_NEXT = "com.obralix.music.next";
    public static final String ACTION_PREVIOUS = "com.obralix.music.previous";
    public static final String ACTION_TOGGLE_SHUFFLE = "com.obralix.music.toggleshuffle";
    public static final String ACTION_CYCLE_REPEAT = "com.obralix.music.cyclerepeat";
    public static final String ACTION_APPWIDGET_UPDATE = "com.obralix.music.mp3.mp3player.appwidgetupdate";
    /**
     * Its value is compared against each widget's getWidgetName() to choose which kind to draw.
     */
    public static final String EXTRA_APP_WIDGET_NAME = "com.obralix.music.mp3.mp3playerapp_widget_name";

    private final List<Song> queue = new ArrayList<>();
    private final Random random = new Random();
    /**
     * Bound to the main looper in onCreate, so execute may post from any thread.
     */
    private Handler handler;
    /**
     * Null until a song is prepared.
     */
    private MediaPlayer player;
    /**
     * Stays 0 when the saved song is not in the queue; it is only meaningful while the queue is
     * non-empty.
     */
    private int currentIndex;
    /**
     * 0 off, 1 on.
     */
    private int shuffleMode;
    /**
     * 0 off, 1 all, 2 one.
     */
    private int repeatMode;

    /**
     * Takes the same update request as a broadcast instead of a start command.
     */
    private final BroadcastReceiver widgetUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateWidget(intent);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    /**
     * Loads the queue, finds the saved current song in it (else the first) and saves that as
     * current.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
        loadQueue();
        // Reads -1 when nothing was saved, which matches no row, so the index stays 0.
        long savedId = CurrentSongProvider.getCurrentSong(this).cursorId;
        for (int i = 0; i < queue.size(); i++) {
            if (queue.get(i).cursorId == savedId) {
                currentIndex = i;
                break;
            }
        }
        // Runs even when no saved id matched, replacing a stale song with the first one, or with a
        // -1 song when the queue is empty.
        saveCurrentSong();
        // Not exported, so only broadcasts sent from within this app reach the receiver.
        registerReceiver(widgetUpdateReceiver, new IntentFilter(ACTION_APPWIDGET_UPDATE), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return START_NOT_STICKY;
        }
        switch (action) {
            case ACTION_TOGGLE_PAUSE:
                togglePause();
                break;
            case ACTION_NEXT:
                // The empty check matters because getNextIndex takes a remainder by the queue
                // size, which would divide by zero.
                if (!queue.isEmpty()) {
                    playSong(getNextIndex());
                }
                break;
            case ACTION_PREVIOUS:
                if (!queue.isEmpty()) {
                    // Wraps backwards: with 3 songs and index 0, (0 - 1 + 3) % 3 = 2, the last
                    // song.
                    playSong((currentIndex - 1 + queue.size()) % queue.size());
                }
                break;
            case ACTION_TOGGLE_SHUFFLE:
                shuffleMode = shuffleMode == 1 ? 0 : 1;
                break;
            case ACTION_CYCLE_REPEAT:
                // Cycles 0, 1, 2 and back to 0.
                repeatMode = (repeatMode + 1) % 3;
                break;
            case ACTION_APPWIDGET_UPDATE:
                updateWidget(intent);
                // Returns before updateWidgets so that only the named kind is drawn.
                return START_NOT_STICKY;
            default:
                return START_NOT_STICKY;
        }
        // Reached only after a playback, shuffle or repeat action; every placed widget is redrawn.
        updateWidgets();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(widgetUpdateReceiver);
        releasePlayer();
        super.onDestroy();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * In ms; 0 before a song is prepared.
     */
    public int getPlaybackPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    /**
     * In ms, from the player; 0 before a song is prepared.
     */
    public int getSongDuration() {
        return player != null ? player.getDuration() : 0;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Song> getQueue() {
        return queue;
    }

    public int getShuffleMode() {
        return shuffleMode;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    /**
     * Runs the task on the main thread, where Glide 3 starts and clears its requests.
     */
    public void execute(Runnable task) {
        handler.post(task);
    }

    private void loadQueue() {
        // The column order here fixes the indices 0 to 6 read below.
        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DATE_MODIFIED,
                MediaStore.Audio.Media.DURATION
        };
        // Keeps only rows whose IS_MUSIC is not 0; the null sort order leaves ordering to the
        // provider.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[]{"0"}, null);
        // A null cursor leaves the queue empty, which every caller checks for.
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                Song song = new Song();
                song.cursorId = cursor.getLong(0);
                song.title = cursor.getString(1);
                song.artistName = cursor.getString(2);
                song.albumId = cursor.getLong(3);
                song.data = cursor.getString(4);
                song.dateModified = cursor.getLong(5);
                song.duration = cursor.getLong(6);
                queue.add(song);
            }
        } finally {
            // Closed in finally so the cursor is freed even if a read throws.
            cursor.close();
        }
    }

    /**
     * Saves the song at currentIndex as current, or a song with cursorId -1 when the queue is
     * empty.
     */
    private void saveCurrentSong() {
        CurrentSongProvider.setCurrentSong(this, queue.isEmpty() ? new Song() : queue.get(currentIndex));
    }

    /**
     * The following song, wrapping around; with shuffle on, a random other song.
     */
    private int getNextIndex() {
        // Random index in 0..size-2, shifted past the current one so the same song is never
        // picked. With 3 songs at index 1, 0 stays 0 and 1 becomes 2.
        if (shuffleMode == 1 && queue.size() > 1) {
            int index = random.nextInt(queue.size() - 1);
            return index >= currentIndex ? index + 1 : index;
        }
        // With 3 songs, index 2 wraps to 0.
        return (currentIndex + 1) % queue.size();
    }

    private void togglePause() {
        if (queue.isEmpty()) {
            return;
        }
        // No player yet means nothing has been prepared, so the first press plays the current song
        // from the start.
        if (player == null) {
            playSong(currentIndex);
        } else if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
    }

    /**
     * Makes the song at index current, saves it and starts playing it.
     */
    private void playSong(int index) {
        // The index is set and saved before preparing, so a file that fails still becomes the
        // current song.
        currentIndex = index;
        saveCurrentSong();
        // Releasing first leaves player null if the new song fails below.
        releasePlayer();
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(queue.get(index).data);
            // Prepares synchronously, so this thread waits until the file is ready.
            mediaPlayer.prepare();
        } catch (IOException e) {
            DebugLog.loge(e);
            // The failed player is released and player stays null: isPlaying is false and the next
            // toggle tries this song again.
            mediaPlayer.release();
            return;
        }
        // Set only once preparing has succeeded, so only a playing song can trigger completion.
        mediaPlayer.setOnCompletionListener(mp -> onSongCompleted());
        player = mediaPlayer;
        player.start();
    }

    /**
     * Repeat one plays the song again, repeat all goes on to the next and wraps, off goes on to
     * the next and stops after the last song.
     */
    private void onSongCompleted() {
        // With 3 songs at index 2, repeat off plays nothing further, while repeat all moves on to
        // index 0 (shuffle off).
        if (repeatMode == 2) {
            playSong(currentIndex);
        } else if (repeatMode == 1 || currentIndex < queue.size() - 1) {
            playSong(getNextIndex());
        }
        // Redraws even when nothing new plays, so the widgets show the stopped state.
        updateWidgets();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * The same seven provider instances are used both for full redraws and for requests by name.
     */
    private AppWidgetBase[] getWidgets() {
        return new AppWidgetBase[]{
                AppWidget_4x1_Card.getInstance(),
                AppWidget_4x1_Classic.getInstance(),
                AppWidget_4x2.getInstance(),
                AppWidget_4x5.getInstance(),
                AppWidget_5x1.getInstance(),
                AppWidget_5x2.getInstance(),
                AppWidget_5x5.getInstance()
        };
    }

    /**
     * Redraws every placed widget.
     */
    private void updateWidgets() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        for (AppWidgetBase widget : getWidgets()) {
            // Asks for the ids placed for each provider class and skips kinds with none placed.
            int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(this, widget.getClass()));
            if (ids != null && ids.length > 0) {
                widget.updateWidget(this, ids);
            }
        }
    }

    /**
     * Draws the widget that the intent names by its getWidgetName(), for the intent's ids.
     */
    private void updateWidget(Intent intent) {
        String name = intent.getStringExtra(EXTRA_APP_WIDGET_NAME);
        int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        for (AppWidgetBase widget : getWidgets()) {
            // A name that matches no widget draws nothing.
            if (widget.getWidgetName().equals(name)) {
                widget.updateWidget(this, ids);
            }
        }
    }
}
