/*
 * Drives the two-row widget, which shows elapsed and total time and a progress bar. updateWidget
 * draws once through buildViews, then cancels any pending refresh runnable and posts a new one
 * 1000 ms later. Unless BaseApplication.pauseWidgetRefresh is set, each tick rebuilds the views,
 * loads the cover through service.execute and Glide, and pushes it separately. The tick reposts
 * itself every second only while the service reports it is playing. handler, updateRunnable and
 * coverTarget are shared between calls, so each updateWidget replaces the previous loop instead of
 * adding a second one.
 */
package com.obralix.music.pservices.appwidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.obralix.music.utils.TimeFormatter;
import com.utility.DebugLog;

/*
 * App widget with playback progress
 * Layout 5x2
 */
public class AppWidget_5x2 extends AppWidgetBase {
    private static AppWidget_5x2 instance;
    private Target<Bitmap> coverTarget;

    private static int imageSize = 0;
    private static float cornerRadius = 0f;

    /**
     * new Handler() binds to the looper of the thread that constructs the instance, which is the
     * first thread to call getInstance; every refresh tick runs there.
     */
    private Handler handler = new Handler();
    /**
     * The one refresh loop currently scheduled; each updateWidget call replaces it.
     */
    private Runnable updateRunnable = null;

    public static synchronized AppWidget_5x2 getInstance() {
        if (AppWidget_5x2.instance == null) {
            AppWidget_5x2.instance = new AppWidget_5x2();
        }
        return AppWidget_5x2.instance;
    }

    @Override
    public void updateWidget(final MusicService service, final int[] appWidgetIds) {
        DebugLog.loge("app_widget_5x2");
        if (service == null) return;
        this.appWidgetIds = appWidgetIds;

        if (handler == null) {
            handler = new Handler();
        }

        // Draws immediately, so the widget does not wait a full second for its first frame.
        buildViews(service, appWidgetIds);

        // Cancels the previous loop; without this, every updateWidget call would start another
        // one-second chain and the ticks would multiply.
        if (updateRunnable != null) {
            handler.removeCallbacks(updateRunnable);
        }

        // Refreshes the widget every second while music is playing
        updateRunnable = new Runnable() {
            @Override
            public void run() {
                if (service == null) return;
                // While pauseWidgetRefresh is set, a tick draws nothing but still reschedules itself
                // as long as playback continues.
                if (!BaseApplication.pauseWidgetRefresh) {
                    // Rebuilding on every tick is what advances the time text and the progress
                    // bar.
                    buildViews(service, appWidgetIds);
                    final Song song = CurrentSongProvider.getCurrentSong(service);
                    // Sizes are read lazily inside the tick, using the small image dimension
                    // rather than the classic one.
                    if (imageSize == 0) {
                        imageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_small_image_size);
                    }
                    if (cornerRadius == 0f) {
                        cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
                    }

                    final Context appContext = service.getApplicationContext();
                    // Artwork is requested again on every tick, and the previous target is cleared
                    // first so only the latest request delivers.
                    service.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (coverTarget != null) {
                                Glide.clear(coverTarget);
                            }

                            coverTarget = ArtworkLoader.ArtworkRequestBuilder.of(Glide.with(appContext), song)
                                    .setFadeEnabled(true)
                                    .createRequest()
                                    .build()
                                    .centerCrop()
                                    .into(new SimpleTarget<Bitmap>(imageSize, imageSize) {
                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            super.onLoadFailed(e, errorDrawable);
                                            applyBitmap(null);
                                        }

                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                            applyBitmap(resource);

                                        }

                                        private void applyBitmap(Bitmap bitmap) {
                                            // Builds a fresh RemoteViews that carries only the
                                            // cover image, apart from the views pushed by
                                            // buildViews.
                                            RemoteViews views = new RemoteViews(service.getPackageName(), AppWidget_5x2.this.getLayoutId(appContext));

                                            if (bitmap == null) {
                                                views.setImageViewBitmap(R.id.image, BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_cover_widget));
                                            } else {
                                                bitmap = prepareBitmap(service.getResources(), bitmap);
                                                // round the top-left corner only
                                                bitmap = createRoundedBitmap(bitmap, imageSize, imageSize, cornerRadius, 0f, 0f, 0f);
                                                views.setImageViewBitmap(R.id.image, bitmap);
                                            }
                                            pushUpdate(service, views, appWidgetIds);
                                        }
                                    });
                        }
                    });
                }

                // Reschedules only while playing. After a pause, the next tick draws the paused
                // state and the loop stops until updateWidget is called again.
                if (service.isPlaying()) {
                    handler.postDelayed(this, 1000);
                }
            }
        };

        handler.removeCallbacks(updateRunnable);
        // The first tick runs one second after the call, following the immediate draw above.
        handler.postDelayed(updateRunnable, 1000);
    }

    @Override
    protected int[] getSize() {
        return new int[]{350, 200, 4};
    }

    /**
     * Reads the service state, fills every view except the cover image, and pushes the result; it
     * is called once directly and then on each refresh tick.
     */
    private void buildViews(MusicService service, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));
        bindActions(service, views);

        final boolean isPlaying = service.isPlaying();
        final Song song = CurrentSongProvider.getCurrentSong(service);

        if (song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);

            // Time text and progress are also set only in the else branch, so a song with neither
            // title nor artist shows no timing updates.
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(R.id.media_titles, View.GONE);
            } else {
                views.setViewVisibility(R.id.media_titles, View.VISIBLE);
                views.setTextViewText(R.id.title, song.title);
                // Uses the artist name directly, where the 5x1 and 5x5 widgets use getSubtitle.
                views.setTextViewText(R.id.text, song.artistName);

                if (service.getShuffleMode() == 1) {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget_active);
                } else {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget);
                }

                int repeatMode = service.getRepeatMode();
                if (repeatMode == 0) {
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeat_widget);
                } else if (repeatMode == 1) {
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatall_widget_active);
                } else if (repeatMode == 2) {
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatone_widget_active);
                }

                long currentTime = service.getPlaybackPosition();
                // Total time comes from song.duration, while the progress bar divides by
                // service.getSongDuration().
                views.setTextViewText(R.id.endTime, TimeFormatter.formatDuration(song.duration));
                views.setTextViewText(R.id.startTime, TimeFormatter.formatDuration(currentTime));
                // The bar's maximum is 100, so the value from TimeFormatter.getProgressPercent is
                // taken as a percentage.
                views.setProgressBar(R.id.pb_playing_song, 100, TimeFormatter.getProgressPercent(currentTime, service.getSongDuration()), false);
            }

            views.setImageViewResource(R.id.button_toggle_play_pause, isPlaying ? R.drawable.ic_pause_widget : R.drawable.ic_play_widget_active);
            views.setImageViewResource(R.id.button_next, R.drawable.ic_next_widget);
            views.setImageViewResource(R.id.button_prev, R.drawable.ic_previous_widget);

        } else {
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
        }

        pushUpdate(service, views, appWidgetIds);
    }

    @Override
    public int getLayoutId(Context context) {
        // Unlike the 5x1 widget, this returns the layout with no style check.
        return R.layout.app_widget_5x2;
    }

    @Override
    public String getWidgetName() {
        return "app_widget_5x2";
    }

    @Override
    public int getWidgetType() {
        return 2;
    }
}
