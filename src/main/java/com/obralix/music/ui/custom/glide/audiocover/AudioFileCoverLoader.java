/*
 * Lets Glide load the picture embedded in an audio file. The factory makes a loader, the loader
 * makes one fetcher per request, and the fetcher reads the picture bytes through
 * MediaMetadataRetriever and hands them back as a stream. The fetcher keeps the retriever open
 * until cleanup releases it.
 */
package com.obralix.music.ui.custom.glide.audiocover;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Streams an audio file's embedded picture; a file without one fails the load.
 */
public class AudioFileCoverLoader implements StreamModelLoader<AudioFileCover> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(AudioFileCover model, int width, int height) {
        return new AudioFileCoverFetcher(model);
    }

    public static class Factory implements ModelLoaderFactory<AudioFileCover, InputStream> {

        @Override
        public ModelLoader<AudioFileCover, InputStream> build(Context context, GenericLoaderFactory factories) {
            // A new loader per build; it holds no state, so teardown has nothing to free.
            return new AudioFileCoverLoader();
        }

        @Override
        public void teardown() {
        }
    }

    private static class AudioFileCoverFetcher implements DataFetcher<InputStream> {

        private final AudioFileCover model;
        private MediaMetadataRetriever retriever;

        AudioFileCoverFetcher(AudioFileCover model) {
            this.model = model;
        }

        @Override
        public InputStream loadData(Priority priority) throws Exception {
            // Kept in a field so cleanup can release it after Glide has read the stream.
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(model.path);
            byte[] picture = retriever.getEmbeddedPicture();
            // A file without a picture fails this load with an exception instead of returning an
            // empty stream.
            if (picture == null) {
                throw new FileNotFoundException("No embedded picture in " + model.path);
            }
            return new ByteArrayInputStream(picture);
        }

        @Override
        public void cleanup() {
            // Null when loadData never ran.
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (IOException ignored) {
                }
            }
        }

        /**
         * Glide keys its caches on this id, which must not be null: the 4x2 widget asks for a
         * cover even when no song is current, with no path.
         */
        @Override
        public String getId() {
            // String.valueOf turns a null path into the text "null", so the id is never null.
            return String.valueOf(model.path);
        }

        @Override
        public void cancel() {
        }
    }
}
