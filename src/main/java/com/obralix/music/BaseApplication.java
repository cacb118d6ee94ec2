/*
 * Registers, when the app starts, a Glide loader so that AudioFileCover models are loaded as
 * streams.
 */
package com.obralix.music;

import android.app.Application;

import com.bumptech.glide.Glide;
import com.obralix.music.ui.custom.glide.audiocover.AudioFileCover;
import com.obralix.music.ui.custom.glide.audiocover.AudioFileCoverLoader;

import java.io.InputStream;

/**
 * The app: registers the audio-file cover model with Glide.
 */
public class BaseApplication extends Application {

    /**
     * While set, the widgets' one-second refresh ticks draw nothing.
     */
    public static boolean pauseWidgetRefresh;

    @Override
    public void onCreate() {
        super.onCreate();
        // From here on, Glide loads of an AudioFileCover go through AudioFileCoverLoader and yield
        // an InputStream.
        Glide.get(this).register(AudioFileCover.class, InputStream.class, new AudioFileCoverLoader.Factory());
    }
}
