/*
 * Builds the one-row widget's RemoteViews from the MusicService's current song, playing state,
 * shuffle mode and repeat mode, and pushes it once at once. When a song is selected, it then
 * queues an artwork load through service.execute. The Glide target's callbacks put either a
 * default cover or a cropped, rounded bitmap into the same RemoteViews and push it again. The
 * singleton instance, coverTarget and the lazily read static imageSize and cornerRadius are shared
 * across every updateWidget call.
 */
package com.obralix.music.pservices.appwidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.nicatsoft.music.R;
import com.obralix.music.data.local.provider.CurrentSongProvider;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicService;
import com.obralix.music.pservices.appwidgets.base.AppWidgetBase;
import com.obralix.music.pservices.artwork.ArtworkLoader;
import com.utility.DebugLog;

/*
 * Classic appwidget
 * Layout 5x1
 */
public class AppWidget_5x1 extends AppWidgetBase {
    /**
     * Created lazily by getInstance; the synchronized method keeps two threads from each building
     * their own instance.
     */
    private static AppWidget_5x1 instance;
    /**
     * Last Glide target handed out, kept so the next artwork load can clear it before starting a
     * new one.
     */
    private Target<Bitmap> coverTarget;

    /**
     * Pixel sizes cached from resources on first use; 0 means not yet read, so a dimension that
     * resolves to 0 would be re-read on every update.
     */
    private static int imageSize = 0;
    private static float cornerRadius = 0f;

    public static synchronized AppWidget_5x1 getInstance() {
        if (AppWidget_5x1.instance == null) {
            AppWidget_5x1.instance = new AppWidget_5x1();
        }
        return AppWidget_5x1.instance;
    }

    @Override
    protected int[] getSize() {
        return new int[]{350, 80, 4};
    }

    @Override
    public int getLayoutId(Context context) {
        // Applies the default style whenever neither the colored nor the transparent style is set;
        // the returned layout is the same in every case.
        if (!isColoredStyle(context) && !isTransparentStyle(context)) {
            applyDefaultStyle(context);
        }
        return R.layout.app_widget_classic_5x1;
    }

    @Override
    public void updateWidget(final MusicService service, final int[] appWidgetIds) {
        DebugLog.loge("app_widget_5x1_classic");
        // With no service nothing is drawn and the stored appWidgetIds keep their old value.
        if (service == null) return;
        this.appWidgetIds = appWidgetIds;
        final RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));
        bindActions(service, views);

        final boolean isPlaying = service.isPlaying();
        final Song song = CurrentSongProvider.getCurrentSong(service);

        // A cursorId of -1 means no song is selected, so the empty message replaces the controls.
        if (song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);

            // Shuffle and repeat icons are set only in the else branch, so a song with neither
            // title nor artist leaves those buttons with the layout's own images.
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(R.id.media_titles, View.GONE);
            } else {
                /* for classic app widget */
                views.setViewVisibility(R.id.media_titles, View.VISIBLE);
                views.setTextViewText(R.id.title, song.title);
                views.setTextViewText(R.id.text, getSubtitle(song));

                if (service.getShuffleMode() == 1) {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget_active);
                } else {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget);
                }

                int repeatMode = service.getRepeatMode();
                // Repeat modes 0, 1 and 2 each get an icon; any other value leaves the current
                // image unchanged.
                if (repeatMode == 0) {
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeat_widget);
                } else if (repeatMode == 1) {
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatall_widget_active);
                } else if (repeatMode == 2) {
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatone_widget_active);
                }
            }

            // Shows the pause icon while playing and the play icon otherwise.
            views.setImageViewResource(R.id.button_toggle_play_pause, isPlaying ? R.drawable.ic_pause_widget : R.drawable.ic_play_widget_active);
            views.setImageViewResource(R.id.button_next, R.drawable.ic_next_widget);
            views.setImageViewResource(R.id.button_prev, R.drawable.ic_previous_widget);

        } else {
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
        }
        // First push shows text and controls without waiting for artwork; the image view still
        // holds whatever the layout or a previous push gave it.
        pushUpdate(service, views, appWidgetIds);

        // No selected song means no artwork request at all.
        if (song.cursorId == -1) {
            return;
        }

        if (imageSize == 0) {
            imageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_classic_image_size);
        }
        if (cornerRadius == 0f) {
            cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
        }

        // The application context is used both for the Glide request and for decoding the fallback
        // cover inside the callbacks.
        final Context appContext = service.getApplicationContext();
        service.execute(new Runnable() {
            @Override
            public void run() {
                // Clearing the previous target first stops an older load from delivering its
                // bitmap after this one.
                if (coverTarget != null) {
                    Glide.clear(coverTarget);
                }

                // Requests the song's artwork, center-cropped into a square of imageSize pixels.
                coverTarget = ArtworkLoader.ArtworkRequestBuilder.of(Glide.with(appContext), song)
                        .setFadeEnabled(true)
                        .createRequest()
                        .build()
                        .centerCrop()
                        .into(new SimpleTarget<Bitmap>(imageSize, imageSize) {
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);

                                // On failure the same path runs with null, so the default cover is
                                // shown.
                                applyBitmap(null);
                            }

                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                applyBitmap(resource);
                            }

                            private void applyBitmap(Bitmap bitmap) {
                                if (bitmap == null){
                                    Bitmap default_artwork = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_cover_widget);
                                    views.setImageViewBitmap(R.id.image, default_artwork);
                                } else {
                                    // prepareBitmap runs before rounding, and the rounding is done
                                    // at imageSize by imageSize.
                                    bitmap = prepareBitmap(service.getResources(), bitmap);
                                    // round the top-left and bottom-left corners only
                                    bitmap = createRoundedBitmap(bitmap, imageSize, imageSize, cornerRadius, 0f, cornerRadius, 0f);
                                    views.setImageViewBitmap(R.id.image, bitmap);
                                }
                                // Pushes the same views object built above, so the text, controls
                                // and new image all go out together.
                                pushUpdate(service, views, appWidgetIds);
                            }
                        });
            }
        });
    }

    @Override
    public String getWidgetName() {
        return "app_widget_5x1_classic";
    }

    @Override
    public int getWidgetType() {
        // Type 1 here; the 5x2 and 5x5 widgets return 2 and 5.
        return 1;
    }
}
