/*
 * Holds one media-library audio row, filled either from a MediaStore cursor or from saved
 * preferences.
 */
package com.obralix.music.data.models;

/**
 * One audio row of the media library. A cursorId of -1 means no song.
 */
public class Song {

    /**
     * Starts at -1, so a plain new Song() already stands for no song.
     */
    public long cursorId = -1;
    public String title;
    public String artistName;
    public long albumId;
    /**
     * The file's path.
     */
    public String data;
    public long dateModified;
    /**
     * In milliseconds.
     */
    public long duration;
}
