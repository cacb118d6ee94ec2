package com.obralix.music.pservices.artwork;

import android.graphics.Bitmap;

import com.bumptech.glide.d_2;
import com.bumptech.glide.j;
import com.bumptech.glide.load.b.b_2;
import com.bumptech.glide.load.c_2;
import com.nicatsoft.music.R;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.util.AlbumArtUri;
import com.obralix.music.ui.custom.glide.audiocover.AudioFileCover;

/**
 * Util class to build Glide request for artwork with common configuration
 */
public class ArtworkLoader {

    /**
     * Shared by every request built in ArtworkRequest.build().
     */
    public static final b_2 DISK_CACHE_STRATEGY = b_2.NONE;

    /**
     * When loadFromFile is true the request is built from an AudioFileCover of song.data; when
     * false, from the album-art URI for song.albumId.
     */
    public static d_2 loadArtwork(j requestManager, Song song, boolean loadFromFile) {
        return loadFromFile ? requestManager.a(new AudioFileCover(song.data))
                : requestManager.a(AlbumArtUri.forAlbum(song.albumId));
    }

    /**
     * Built from song.dateModified alone, so songs with equal dateModified give identical
     * arguments.
     */
    public static c_2 createSignature(Song song){
        return new com.bumptech.glide.h.c("", song.dateModified, 0);
    }

    public static class ArtworkRequestBuilder {
        final j requestManager;

        final Song song;
        /**
         * Stays false until setFadeEnabled is called.
         */
        boolean fadeEnabled;

        public static ArtworkRequestBuilder of(j requestManager, Song song) {
            return new ArtworkRequestBuilder(requestManager, song);
        }

        private ArtworkRequestBuilder(j requestManager, Song song) {
            this.requestManager = requestManager;
            this.song = song;
        }

        public ArtworkRequest createRequest() {
            return new ArtworkRequest(this);
        }

        public ArtworkRequestBuilder setFadeEnabled(boolean fadeEnabled) {
            this.fadeEnabled = fadeEnabled;
            return this;
        }
    }

    public static class ArtworkRequest {

        /**
         * Holds the builder itself, not a copy, so builder changes made after createRequest show
         * up in later build() calls.
         */
        private final ArtworkRequestBuilder builder;

        public ArtworkRequest(ArtworkRequestBuilder builder) {
            this.builder = builder;
        }

        public com.bumptech.glide.a_2<?, Bitmap> build() {
            return ArtworkLoader.loadArtwork(builder.requestManager, builder.song, builder.fadeEnabled)
                    .l()
                    .a(DISK_CACHE_STRATEGY)
                    .a(400, 400)
                    .c(R.drawable.ic_img_song_default)
                    .a(android.R.anim.fade_in)
                    .a(ArtworkLoader.createSignature(builder.song));
        }
    }
}
