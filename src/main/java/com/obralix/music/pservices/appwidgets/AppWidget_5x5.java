/*
 * Runs the large widget with the same loop as the 5x2 widget: an immediate buildViews, then a
 * Handler runnable posted every 1000 ms. Each tick rebuilds the views, reloads the cover through
 * service.execute and Glide, and reposts itself while the service is playing.
 * BaseApplication.pauseWidgetRefresh skips the drawing but not the rescheduling. The cover is
 * sized to the shorter screen side and is set without cropping or rounding. buildViews shows the
 * queue position and a progress bar but no time text.
 */
package com.obralix.music.pservices.appwidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.nicatsoft.music.R;
import com.obralix.music.BaseApplication;
import com.obralix.music.data.local.provider.CurrentSongProvider;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicService;
import com.obralix.music.pservices.appwidgets.base.AppWidgetBase;
import com.obralix.music.pservices.artwork.ArtworkLoader;
import com.obralix.music.pservices.util.DisplayUtils;
import com.obralix.music.utils.TimeFormatter;
import com.utility.DebugLog;

public class AppWidget_5x5 extends AppWidgetBase {
    private static AppWidget_5x5 instance;
    private Target<Bitmap> coverTarget;

    /**
     * Bound to the looper of the thread that constructs the singleton; every refresh tick is
     * posted to it.
     */
    private Handler handler = new Handler();
    private Runnable updateRunnable = null;

    public static synchronized AppWidget_5x5 getInstance() {
        if (AppWidget_5x5.instance == null) {
            AppWidget_5x5.instance = new AppWidget_5x5();
        }
        return AppWidget_5x5.instance;
    }

    @Override
    public void updateWidget(final MusicService service, final int[] appWidgetIds) {
        DebugLog.loge("app_widget_5x5");
        if (service == null) return;

        this.appWidgetIds = appWidgetIds;

        if (handler == null) {
            handler = new Handler();
        }

        // Immediate draw before the first one-second tick.
        buildViews(service, appWidgetIds);

        // Cancels the running loop so repeated updateWidget calls keep only one refresh chain
        // alive.
        if (updateRunnable != null) {
            handler.removeCallbacks(updateRunnable);
        }

        // Refreshes the widget every second while music is playing
        updateRunnable = new Runnable() {
            @Override
            public void run() {
                if (service == null) return;
                // While pauseWidgetRefresh is set, a tick draws nothing but still reschedules itself
                // during playback.
                if (!BaseApplication.pauseWidgetRefresh) {
                    buildViews(service, appWidgetIds);
                    final Song song = CurrentSongProvider.getCurrentSong(service);
                    // The target is a square on the shorter screen side, recomputed on every tick;
                    // a 1080 by 2340 screen gives a 1080 by 1080 request.
                    Point displaySize = DisplayUtils.getScreenSize(service);
                    final int size = Math.min(displaySize.x, displaySize.y);

                    final Context appContext = service.getApplicationContext();
                    service.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Clears the earlier request so a slower previous load cannot
                            // overwrite the newer cover.
                            if (coverTarget != null) {
                                Glide.clear(coverTarget);
                            }

                            // No centerCrop is added here, unlike the 5x1 and 5x2 widgets.
                            coverTarget = ArtworkLoader.ArtworkRequestBuilder.of(Glide.with(appContext), song)
                                    .setFadeEnabled(true)
                                    .createRequest()
                                    .build()
                                    .into(new SimpleTarget<Bitmap>(size, size) {
                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                            applyBitmap(resource);
                                        }

                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            super.onLoadFailed(e, errorDrawable);
                                            applyBitmap(null);
                                        }

                                        private void applyBitmap(Bitmap bitmap) {
                                            RemoteViews views = new RemoteViews(service.getPackageName(), AppWidget_5x5.this.getLayoutId(appContext));
                                            if (bitmap == null) {
                                                // With no artwork, the default cover resource is
                                                // decoded and shown.
                                                views.setImageViewBitmap(R.id.image, BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_cover_widget));
                                            } else {
                                                // The bitmap is set as delivered, with no
                                                // prepareBitmap or corner rounding.
                                                views.setImageViewBitmap(R.id.image, bitmap);
                                            }
                                            // Pushes a RemoteViews that carries only the image,
                                            // separately from the buildViews push.
                                            pushUpdate(service, views, appWidgetIds);
                                        }
                                    });
                        }
                    });
                }

                // Reschedules only during playback, so the loop ends on the first tick after
                // playback stops.
                if (service.isPlaying()) {
                    handler.postDelayed(this, 1000);
                }
            }
        };

        handler.removeCallbacks(updateRunnable);
        handler.postDelayed(updateRunnable, 1000);
    }

    @Override
    protected int[] getSize() {
        return new int[]{350, 550, 4};
    }

    /**
     * Fills everything except the cover and pushes it; it is called once from updateWidget and
     * again on every tick.
     */
    private void buildViews(MusicService service, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));
        bindActions(service, views);

        final boolean isPlaying = service.isPlaying();
        final Song song = CurrentSongProvider.getCurrentSong(service);

        if (song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);

            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                // Title and text are hidden separately because this layout has no single titles
                // container. Position, progress, shuffle and repeat are then left as they were.
                views.setViewVisibility(R.id.title, View.GONE);
                views.setViewVisibility(R.id.text, View.GONE);
            } else {
                views.setViewVisibility(R.id.title, View.VISIBLE);
                views.setViewVisibility(R.id.text, View.VISIBLE);

                views.setTextViewText(R.id.title, song.title);
                // The index is offset by one for display: index 0 in a queue of 12 shows "1/12".
                views.setTextViewText(R.id.position, (service.getCurrentIndex() + 1) + "/" + service.getQueue().size());
                views.setTextViewText(R.id.text, getSubtitle(song));
                // Progress divides by song.duration here, while the 5x2 widget uses
                // service.getSongDuration().
                views.setProgressBar(R.id.pb_playing_song, 100, TimeFormatter.getProgressPercent(service.getPlaybackPosition(), song.duration), false);

                if (service.getShuffleMode() == 1) {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget_active);
                } else {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget);
                }

                int repeatMode = service.getRepeatMode();
                // Repeat modes 0, 1 and 2 map to icons; any other value keeps the existing image.
                if (repeatMode == 0) {
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeat_widget);
                } else if (repeatMode == 1) {
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatall_widget_active);
                } else if (repeatMode == 2) {
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatone_widget_active);
                }
            }

            views.setImageViewResource(R.id.button_toggle_play_pause, isPlaying ? R.drawable.ic_pause_widget : R.drawable.ic_play_widget_active);
            views.setImageViewResource(R.id.button_next, R.drawable.ic_next_widget);
            views.setImageViewResource(R.id.button_prev, R.drawable.ic_previous_widget);

        } else {
            // With no selected song, the message replaces the whole control block.
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
        }

        pushUpdate(service, views, appWidgetIds);
    }

    @Override
    public int getLayoutId(Context context) {
        return R.layout.app_widget_5x5;
    }

    @Override
    public String getWidgetName() {
        return "app_widget_5x5";
    }

    @Override
    public int getWidgetType() {
        // Type 5, set apart from the 1 and 2 returned by the other widgets.
        return 5;
    }
}
