/*
 * Renders the 4x2 widget with titles, elapsed and total time, a progress bar and playback icons,
 * and keeps it current while music plays. updateWidget draws the full views once through
 * updateViews and starts a Glide cover load through service.execute. It also replaces the Handler
 * loop that calls updateViews every second. The loop posts itself again only while the service
 * reports playing, and it skips redrawing while BaseApplication.pauseWidgetRefresh is set. Each
 * cover result is pushed in its own RemoteViews that holds only the image, at a size and corner
 * radius cached in static fields.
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
import com.obralix.music.utils.TimeFormatter;
import com.utility.DebugLog;

public class AppWidget_4x2 extends AppWidgetBase {
    /**
     * The no-argument Handler constructor binds the handler to the looper of the thread that
     * builds this instance, so every refresh tick runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Holds the currently scheduled refresh loop, so that the next updateWidget can remove it
     * before posting a new one and loops do not pile up.
     */
    private Runnable refreshTask = null;
    private static AppWidget_4x2 instance;

    public static synchronized AppWidget_4x2 getInstance() {
        if (instance == null)
            instance = new AppWidget_4x2();

        return instance;
    }

    @Override
    public int getLayoutId(Context context) {
        // Same rule as the classic widget: any one of tablet, landscape or large font selects the
        // small_large layout.
        return (isTablet(context) ||
                (isLandscape(context)) || hasLargeFont(context)) ?
                R.layout.app_widget_small_large : R.layout.app_widget_small;
    }

    /**
     * Shared by all instances; 0 means the size has not been read, and once read it is never read
     * again.
     */
    private static int imageSize;
    private static float cornerRadius;
    /**
     * Cleared before each new cover request, so a load from an earlier update is cancelled instead
     * of replacing a newer cover.
     */
    private Target<Bitmap> coverTarget;

    @Override
    public void updateWidget(final MusicService service, int[] appWidgetIds) {
        if (service == null) {
            return;
        }
        this.appWidgetIds = appWidgetIds;

        if (handler == null)
            handler = new Handler();

        // Texts, icons and progress are pushed before the cover load starts, so the widget updates
        // even if the artwork never arrives.
        updateViews(service, appWidgetIds);

        // The song is read here separately from updateViews; the cover follows whichever song is
        // current at this call.
        final Song song = CurrentSongProvider.getCurrentSong(service);

        if (imageSize == 0) {
            imageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_small_image_size);
        }
        if (cornerRadius == 0.0f) {
            cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
        }

        final Context appContext = service.getApplicationContext();
        //load cover bmp
        service.execute(new Runnable() {
            @Override
            public void run() {
                if (coverTarget != null) {
                    Glide.clear(coverTarget);
                }
                // Requests a square bitmap of imageSize, center-cropped, and keeps the target so
                // the next call can clear it.
                coverTarget = ArtworkLoader.ArtworkRequestBuilder.of(Glide.with(appContext), song)
                        .setFadeEnabled(true)
                        .createRequest()
                        .build()
                        .centerCrop()
                        .into(new SimpleTarget<Bitmap>(imageSize, imageSize) {
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                showCover(null);
                            }

                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                               showCover(resource);
                            }

                            private void showCover(Bitmap resource) {
                                // A new RemoteViews that carries only the cover image; the texts
                                // and progress reach the widget through the pushes made by
                                // updateViews.
                                RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));
                                if (resource == null) {
                                    Bitmap icAppWidgetCover = BitmapFactory.decodeResource(appContext.getResources(),
                                            R.drawable.ic_cover_widget);
                                    views.setImageViewBitmap(com.utility.R.id.image, icAppWidgetCover);
                                } else {
                                    Bitmap bitmap = prepareBitmap(service.getResources(), resource);
                                    // Only the first corner argument gets cornerRadius and the
                                    // other three get 0, so a single corner is rounded.
                                    Bitmap roundBitmap = createRoundedBitmap(bitmap, imageSize, imageSize, cornerRadius, 0, 0, 0);
                                    views.setImageViewBitmap(com.utility.R.id.image, roundBitmap);
                                }

                                pushUpdate(service, views, appWidgetIds);
                            }
                        });
            }
        });

        // Stop the previous refresh loop before starting a new one
        if (refreshTask != null) {
            handler.removeCallbacks(refreshTask);
        }
        // Each tick redraws unless refresh is paused, then posts itself again 1000 ms later only
        // if the service is still playing. Example: playback stops 4.5 s after this call. The
        // ticks at 1 to 4 s post again; the tick at 5 s redraws once more, finds the service not
        // playing and ends the loop until updateWidget runs again.
        refreshTask = new Runnable() {
            @Override
            public void run() {
                if (service == null) {
                    return;
                }

                // While the flag is set, the tick skips the redraw but still posts itself again,
                // so refreshing resumes on its own once the flag clears during playback.
                if (!BaseApplication.pauseWidgetRefresh) {
                    updateViews(service, appWidgetIds);
                }

                if (service.isPlaying()) {
                    handler.postDelayed(this, 1000);
                }
            }
        };
        handler.removeCallbacks(refreshTask);
        // The first tick comes 1000 ms after this call, because updateViews above has already
        // drawn the current state.
        handler.postDelayed(refreshTask, 1000);
    }

    @Override
    protected int[] getSize() {
        // Three fixed values, returned as a new array on every call.
        return new int[]{250, 200, 4};
    }

    /**
     * Builds a complete RemoteViews from the current service state and pushes it. It is called
     * once from updateWidget and then on every refresh tick while playing.
     */
    private void updateViews(MusicService service, int[] appWidgetIds) {
        DebugLog.loge("app_widget_small_4x2");
        if (service == null) {
            return;
        }
        this.appWidgetIds = appWidgetIds;

        RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));

        //Bind actions
        bindActions(service, views);

        final Song song = CurrentSongProvider.getCurrentSong(service);

        boolean isPlaying = service.isPlaying();

        // A cursorId of -1 means there is no current song, and only the empty-state message is
        // shown.
        if (song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);
            // Shuffle, repeat, the time labels and the progress bar are set only in the else
            // branch. When both title and artist are empty, those views keep whatever the layout
            // declares.
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(R.id.media_titles, View.GONE);
            } else {
                views.setViewVisibility(R.id.media_titles, View.VISIBLE);
                views.setTextViewText(com.utility.R.id.title, song.title);
                // The second line shows artistName directly, not getSubtitle as the classic and
                // 4x5 widgets do.
                views.setTextViewText(com.utility.R.id.text, song.artistName);

                //shuffle
                if (service.getShuffleMode() == 1) {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget_active);
                } else {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget);
                }
                int repeatMode = service.getRepeatMode();
                // Modes 0, 1 and 2 pick the repeat, repeatall and repeatone drawables; any other
                // value leaves the icon unset.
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

                // Elapsed time is the service's playback position, and the end label is formatted
                // from the song's own duration field.
                int pos = service.getPlaybackPosition();
                views.setTextViewText(R.id.endTime, TimeFormatter.formatDuration(song.duration));
                views.setTextViewText(R.id.startTime, TimeFormatter.formatDuration(pos));
                // The bar's maximum is 100, so getProgressPercent is expected to return a value on that
                // scale. It is measured against the service's song duration.
                views.setProgressBar(R.id.pb_playing_song, 100, TimeFormatter.getProgressPercent(pos, service.getSongDuration()), false);
            }

            //Toggle play control icon
            views.setImageViewResource(R.id.button_toggle_play_pause, isPlaying ?
                    R.drawable.ic_pause_widget : R.drawable.ic_play_widget_active);

            //enable control
            views.setImageViewResource(R.id.button_next, R.drawable.ic_next_widget);
            views.setImageViewResource(R.id.button_prev, R.drawable.ic_previous_widget);
            // Each call pushes the full views, so every tick redraws every text and icon, not only
            // the ones that changed.
            pushUpdate(service, views, appWidgetIds);
        } else {
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
            pushUpdate(service, views, appWidgetIds);
        }
    }

    @Override
    public int getWidgetType() {
        // This widget returns type 2; the classic and 4x5 widgets return 1 and 5.
        return 2;
    }

    @Override
    public String getWidgetName() {
        return "app_widget_small_4x2";
    }
}
