/*
 * Builds Glide bitmap requests for a song's cover art with one shared configuration.
 * ArtworkRequestBuilder collects the RequestManager, the song and a fade flag. createRequest wraps
 * these, and build turns them into a BitmapRequestBuilder for the caller to send into its own
 * target. build always reads the cover from the audio file, not from the album-art URI.
 */
package com.obralix.music.pservices.artwork;

import android.graphics.Bitmap;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Key;
import com.nicatsoft.music.R;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.util.AlbumArtUri;
import com.obralix.music.ui.custom.glide.audiocover.AudioFileCover;

/**
 * Util class to build Glide request for artwork with common configuration
 */
public class ArtworkLoader {

    /**
     * NONE keeps covers out of Glide's disk cache, so a miss in memory always reloads from the
     * source.
     */
    public static final DiskCacheStrategy DISK_CACHE_STRATEGY = DiskCacheStrategy.NONE;

    public static DrawableTypeRequest<?> loadArtwork(RequestManager requestManager, Song song, boolean loadFromFile) {
        // true reads embedded art from the file at song.data; false uses the album-art URI for
        // song.albumId.
        return loadFromFile ? requestManager.load(new AudioFileCover(song.data))
                : requestManager.load(AlbumArtUri.forAlbum(song.albumId));
    }

    public static Key createSignature(Song song){
        // Keyed on song.dateModified, so a modified file gets a new cache key and its old cover is
        // not reused.
        return new com.bumptech.glide.signature.MediaStoreSignature("", song.dateModified, 0);
    }

    public static class ArtworkRequestBuilder {
        final RequestManager requestManager;

        final Song song;
        /**
         * Stays false unless setFadeEnabled is called before createRequest.
         */
        boolean fadeEnabled;

        public static ArtworkRequestBuilder of(RequestManager requestManager, Song song) {
            return new ArtworkRequestBuilder(requestManager, song);
        }

        private ArtworkRequestBuilder(RequestManager requestManager, Song song) {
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

        private final ArtworkRequestBuilder builder;

        public ArtworkRequest(ArtworkRequestBuilder builder) {
            this.builder = builder;
        }

        public com.bumptech.glide.BitmapRequestBuilder<?, Bitmap> build() {
            // Each build call starts a fresh request, decoded at 400x400 with ic_img_song_default
            // as the error image.
            com.bumptech.glide.BitmapRequestBuilder<?, Bitmap> request = ArtworkLoader.loadArtwork(builder.requestManager, builder.song, true)
                    .asBitmap()
                    .diskCacheStrategy(DISK_CACHE_STRATEGY)
                    .override(400, 400)
                    .error(R.drawable.ic_img_song_default)
                    .signature(ArtworkLoader.createSignature(builder.song));
            // Uses fade_in when enabled; otherwise animation is switched off explicitly.
            return builder.fadeEnabled ? request.animate(android.R.anim.fade_in) : request.dontAnimate();
        }
    }
}
