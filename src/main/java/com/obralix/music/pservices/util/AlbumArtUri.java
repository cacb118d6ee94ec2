/*
 * Builds the media library's album-art content URI for an album id.
 */
package com.obralix.music.pservices.util;

import android.content.ContentUris;
import android.net.Uri;

public class AlbumArtUri {

    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

    /**
     * The media library's album-art URI for albumId.
     */
    public static Uri forAlbum(long albumId) {
        return ContentUris.withAppendedId(ALBUM_ART, albumId);
    }
}
