/*
 * Wraps an audio file path as a model so Glide can pick the cover loader for it.
 */
package com.obralix.music.ui.custom.glide.audiocover;

/**
 * Glide model for the picture embedded in an audio file.
 */
public class AudioFileCover {

    public final String path;

    public AudioFileCover(String path) {
        this.path = path;
    }
}
