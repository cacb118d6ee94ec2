/*
 * Renders the large 4x5 widget with titles, queue position, times, progress, playback icons and a
 * cover sized to the screen. updateWidget draws the views once through updateViews and then
 * replaces a Handler loop that ticks every 1000 ms. Unless BaseApplication.pauseWidgetRefresh is
 * set, each tick redraws the views and starts a new Glide cover load through service.execute. The
 * loop posts itself again only while the service is playing. Cover images are pushed in their own
 * RemoteViews that holds only the image, and the loaded bitmap is used without rounding.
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
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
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

public class AppWidget_4x5 extends AppWidgetBase{
    /**
     * The no-argument constructor binds the handler to the looper of the thread that creates this
     * instance; refresh ticks and cover requests are started from there.
     */
    private Handler handler = new Handler();
    /**
     * Holds the current refresh loop so that updateWidget can remove it before posting a
     * replacement.
     */
    private Runnable refreshTask = null;

    private static AppWidget_4x5 instance;

    public static synchronized AppWidget_4x5 getInstance() {
        if (instance == null)
            instance = new AppWidget_4x5();
        return instance;
    }

    @Override
    public int getLayoutId(Context context){
        // The same layout is used in every configuration; unlike the 4x1 and 4x2 widgets, there is
        // no tablet, landscape or large-font variant.
        return R.layout.app_widget_big;
    }

    /**
     * Replaced on every tick while playing. Clearing it first cancels a load that has not finished
     * within the previous second.
     */
    private Target<Bitmap> coverTarget;
    @Override
    public void updateWidget(final MusicService service, int[] appWidgetIds) {
        DebugLog.loge("app_widget_big_4x5");
        if (service == null) {
            return;
        }
        this.appWidgetIds = appWidgetIds;

        if (handler == null)
            handler = new Handler();

        // Only texts and icons are drawn here. No cover is requested until the first tick, 1000 ms
        // later.
        updateViews(service, appWidgetIds);

        // Stop the previous refresh loop before starting a new one
        if (refreshTask != null) {
            handler.removeCallbacks(refreshTask);
        }
        // Each tick redraws the views and requests the cover again, then posts itself again only
        // if playing. Example: if the service is already stopped at the first tick, the cover
        // loads once and the loop ends. While playing, a new cover request is made every second.
        refreshTask = new Runnable() {
            @Override
            public void run() {
                if(service == null){
                    return;
                }
                // While refresh is paused, neither the views nor the cover are updated, but the
                // loop still posts itself again during playback.
                if (!BaseApplication.pauseWidgetRefresh) {
                    updateViews(service, appWidgetIds);

                    // The song is read again on each tick, so a track change reaches the cover
                    // within one tick.
                    final Song song = CurrentSongProvider.getCurrentSong(service);

                    Point screenSize = DisplayUtils.getScreenSize(service);
                    // The target is a square of the shorter screen side: a 1080 by 2340 screen
                    // gives 1080 by 1080. No centerCrop is applied here, unlike the smaller
                    // widgets.
                    final int size = Math.min(screenSize.x, screenSize.y);
                    final Context appContext = service.getApplicationContext();
                    //load cover bmp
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
                                    .into(new SimpleTarget<Bitmap>(size, size) {
                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                                            showCover(resource);
                                        }

                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            super.onLoadFailed(e, errorDrawable);
                                            showCover(null);
                                        }

                                        private void showCover(Bitmap resource) {
                                            // A new RemoteViews that carries only the image; the
                                            // texts and icons come from the updateViews push made
                                            // earlier in the same tick.
                                            RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));
                                            if (resource == null) {
                                                Bitmap icAppWidgetCover = BitmapFactory.decodeResource(appContext.getResources(),
                                                        R.drawable.ic_cover_widget);
                                                views.setImageViewBitmap(com.utility.R.id.image, icAppWidgetCover);
                                            } else {
                                                // The loaded bitmap is shown as is, without
                                                // prepareBitmap or createRoundedBitmap.
                                                views.setImageViewBitmap(com.utility.R.id.image, resource);
                                            }

                                            pushUpdate(service, views, appWidgetIds);
                                        }
                                    });
                        }
                    });
                }

                // Once the service stops playing, the loop ends and does not restart until
                // updateWidget is called again.
                if (service.isPlaying()) {
                    handler.postDelayed(this, 1000);
                }
            }
        };
        handler.removeCallbacks(refreshTask);
        // The first tick, and so the first cover load, runs 1000 ms after this call.
        handler.postDelayed(refreshTask, 1000);
    }

    @Override
    protected int[] getSize() {
        return new int[]{250, 350, 4};
    }

    /**
     * Unlike the 4x2 version, this method does not store appWidgetIds; updateWidget has already
     * done that.
     */
    private void updateViews(MusicService service, int[] appWidgetIds) {
        if(service == null){
            return;
        }
        RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));

        //Bind actions
        bindActions(service, views);

        boolean isPlaying = service.isPlaying();
        final Song song = CurrentSongProvider.getCurrentSong(service);
        if (song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                // Title and subtitle are hidden one by one here, not through a media_titles
                // container as in the smaller widgets.
                views.setViewVisibility(com.utility.R.id.title, View.GONE);
                views.setViewVisibility(com.utility.R.id.text, View.GONE);
            } else {
                views.setViewVisibility(com.utility.R.id.title, View.VISIBLE);
                views.setViewVisibility(com.utility.R.id.text, View.VISIBLE);
                views.setTextViewText(com.utility.R.id.title, song.title);
                // Shows a 1-based queue position: index 2 in a 10-song queue gives 3/10.
                views.setTextViewText(R.id.position, (service.getCurrentIndex() + 1) + "/" + service.getQueue().size());
                views.setTextViewText(com.utility.R.id.text, getSubtitle(song));
                int pos = service.getPlaybackPosition();
                views.setTextViewText(R.id.endTime, TimeFormatter.formatDuration(song.duration));
                views.setTextViewText(R.id.startTime, TimeFormatter.formatDuration(pos));
                // Progress is measured against song.duration, the same value the end label uses,
                // whereas the 4x2 widget divides by service.getSongDuration().
                views.setProgressBar(R.id.pb_playing_song, 100, TimeFormatter.getProgressPercent(pos, song.duration), false);
                //shuffle
                if (service.getShuffleMode() == 1) {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget_active);
                } else {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget);
                }
                int repeatMode = service.getRepeatMode();
                // Modes 0, 1 and 2 pick the repeat, repeatall and repeatone drawables; any other
                // value sets nothing.
                switch (repeatMode) {
                    case 0:
                        views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeat_widget);
                        break;
                    case 1:
                        views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatall_widget_active);
                        break;
                    case 2:
                        views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatone_widget_active);
                        break;
                }
            }
            //Toggle play control icon
            views.setImageViewResource(R.id.button_toggle_play_pause, isPlaying ?
                    R.drawable.ic_pause_widget : R.drawable.ic_play_widget_active);
            //enable control
            views.setImageViewResource(R.id.button_next, R.drawable.ic_next_widget);
            views.setImageViewResource(R.id.button_prev, R.drawable.ic_previous_widget);
            pushUpdate(service, views, appWidgetIds);
        } else {
            // With no current song, only the message is shown. The tick still requests a cover for
            // whatever the provider returned.
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
            pushUpdate(service, views, appWidgetIds);
        }
    }

    @Override
    public int getWidgetType() {
        // This widget returns type 5; the classic and 4x2 widgets return 1 and 2.
        return 5;
    }

    @Override
    public String getWidgetName() {
        return "app_widget_big_4x5";
    }
}
