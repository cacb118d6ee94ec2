/*
 * Stores the current song field by field, and a separate hide-song delay, in one private
 * SharedPreferences file. Reads fill in defaults for missing keys, so a fresh install yields a
 * Song whose cursorId is -1. MusicService writes the song here each time it changes the current
 * index.
 */
package com.obralix.music.data.local.provider;

import android.content.Context;
import android.content.SharedPreferences;

import com.obralix.music.data.models.Song;

/**
 * The current song and the hide-song delay, kept in SharedPreferences.
 */
public class CurrentSongProvider {

    /**
     * All keys live in this one file, opened in private mode so only this app reads it.
     */
    private static final String PREFS_NAME = "current_song";
    private static final String KEY_CURSOR_ID = "cursor_id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_ARTIST_NAME = "artist_name";
    private static final String KEY_ALBUM_ID = "album_id";
    private static final String KEY_DATA = "data";
    private static final String KEY_DATE_MODIFIED = "date_modified";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_HIDE_DELAY = "hide_delay";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The saved current song; its cursorId is -1 when none is saved.
     */
    public static Song getCurrentSong(Context context) {
        SharedPreferences prefs = getPrefs(context);
        Song song = new Song();
        // The -1 default matches Song's own no-song value, so nothing saved reads back as no song.
        song.cursorId = prefs.getLong(KEY_CURSOR_ID, -1);
        song.title = prefs.getString(KEY_TITLE, null);
        song.artistName = prefs.getString(KEY_ARTIST_NAME, null);
        // Numeric fields default to 0 and text fields to null when unset.
        song.albumId = prefs.getLong(KEY_ALBUM_ID, 0);
        song.data = prefs.getString(KEY_DATA, null);
        song.dateModified = prefs.getLong(KEY_DATE_MODIFIED, 0);
        song.duration = prefs.getLong(KEY_DURATION, 0);
        return song;
    }

    /**
     * All fields go through one editor, so a single apply commits them together; apply writes to
     * disk in the background, but later reads in this process already see the new values.
     */
    public static void setCurrentSong(Context context, Song song) {
        getPrefs(context).edit()
                .putLong(KEY_CURSOR_ID, song.cursorId)
                .putString(KEY_TITLE, song.title)
                .putString(KEY_ARTIST_NAME, song.artistName)
                .putLong(KEY_ALBUM_ID, song.albumId)
                .putString(KEY_DATA, song.data)
                .putLong(KEY_DATE_MODIFIED, song.dateModified)
                .putLong(KEY_DURATION, song.duration)
                .apply();
    }

    /**
     * The hide-song delay in milliseconds, 0 until set.
     */
    public static long getHideDelay(Context context) {
        // The 0L default means an unset delay reads as no delay.
        return getPrefs(context).getLong(KEY_HIDE_DELAY, 0L);
    }

    public static void setHideDelay(Context context, long delay) {
        getPrefs(context).edit().putLong(KEY_HIDE_DELAY, delay).apply();
    }
}
