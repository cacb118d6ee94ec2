/*
 * Draws the 4x1 card home-screen widget from MusicService state through one shared instance.
 * updateWidget picks a layout by screen type, fills in the titles and the play/pause icon, and
 * pushes the views at once. When a song is selected, it then loads the cover through ArtworkLoader
 * on the service's executor. It pushes the same RemoteViews again with a rounded bitmap, or with a
 * fallback icon if the load fails. With no song selected, it shows only the empty-state message.
 */
package com.obralix.music.pservices.appwidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.Glide;
import com.nicatsoft.music.R;
import com.obralix.music.data.local.provider.CurrentSongProvider;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicService;
import com.obralix.music.pservices.appwidgets.base.AppWidgetBase;
import com.obralix.music.pservices.artwork.ArtworkLoader;
import com.utility.DebugLog;

/**
 * Widget 4x1 layout card
 */
public class AppWidget_4x1_Card extends AppWidgetBase {

    /**
     * Also sent as the widget-name extra by Act_4x1_Card_DialogBlurActivity and returned by
     * getWidgetName.
     */
    public static final String NAME = "app_widget_4x1_card";

    /**
     * Created lazily by the synchronized getInstance, so every caller shares one object and its
     * coverTarget.
     */
    private static AppWidget_4x1_Card instance;

    /**
     * Pixel sizes cached from dimens on the first update that shows a song; 0 means not yet read,
     * so a dimen resolving to 0 is read again on every update.
     */
    private static int imageSize;
    private static float cornerRadius;

    /**
     * Only the latest artwork target is kept; the previous one goes through Glide.clear before a new
     * request replaces it.
     */
    private Target<Bitmap> coverTarget;

    public static synchronized AppWidget_4x1_Card getInstance() {
        if (instance == null) {
            instance = new AppWidget_4x1_Card();
        }
        return instance;
    }

    @Override
    protected int[] getSize() {
        // Same values as Act_4x1_Card_DialogBlurActivity.getWidgetSize; keep the two in step.
        return new int[]{350,80,4};
    }

    @Override
    public int getLayoutId(Context context) {
        // Checked in order, so a screen passing several tests gets the first match: Note8, then
        // S8, then large, then the default.
        if (isNote8Screen(context)){
            return R.layout.app_widget_card_note8;
        }else if (isS8Screen(context)){
            return R.layout.app_widget_card_s8;
        }else if (isLargeScreen(context)){
            return R.layout.app_widget_card_lager;
        }else {
            return R.layout.app_widget_card;
        }
    }

    @Override
    public void updateWidget(final MusicService service, int[] appWidgetIds) {
        DebugLog.loge(NAME);
        // A null service leaves the stored ids and the visible widget untouched.
        if (service == null) {
            return;
        }

        // Replaces the ids saved by the previous update.
        this.appWidgetIds = appWidgetIds;

        // Build the widget update
        final RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));
        bindActions(service, views);

        boolean isPlaying = service.isPlaying();

        final Song song = CurrentSongProvider.getCurrentSong(service);

        // A cursorId of -1 means no current song and leads to the empty-state branch at the end.
        if(song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);

            // The title block is hidden only when both fields are empty; one non-empty field keeps
            // it visible.
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(R.id.media_titles, View.GONE);
            } else {

                views.setViewVisibility(R.id.media_titles, View.VISIBLE);
                // Set the titles
                views.setTextViewText(com.utility.R.id.title, song.title);
                views.setTextViewText(com.utility.R.id.text, getSubtitle(song));
            }

            // Set correct drawable for pause state
            views.setImageViewResource(R.id.button_toggle_play_pause,
                isPlaying ? R.drawable.ic_pause_widget : R.drawable.ic_play_widget_active);

            // Set prev/next button drawables
            views.setImageViewResource(R.id.button_next, R.drawable.ic_next_widget);
            views.setImageViewResource(R.id.button_prev, R.drawable.ic_previous_widget);

            // This first push shows the text and buttons right away, before any artwork; the Glide
            // callback pushes a second time.
            pushUpdate(service, views, appWidgetIds);

            if (imageSize == 0) {
                imageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_card_image_size);
            }
            if (cornerRadius == 0) {
                cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
            }

            final Context context = service.getApplicationContext();
            // The clear and the new request run through service.execute, using the views, song and
            // ids captured by this call.
            service.execute(new Runnable() {
                @Override
                public void run() {
                    // Clearing the previous target cancels its pending load, so an earlier song's
                    // cover does not land after this request.
                    if (coverTarget != null) {
                        Glide.clear(coverTarget);
                    }
                    coverTarget = ArtworkLoader.ArtworkRequestBuilder.of(Glide.with(context), song)
                            .setFadeEnabled(true).createRequest().build().centerCrop().into(new SimpleTarget<Bitmap>(imageSize, imageSize){

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    // A failed load shows the ic_cover_widget resource instead of
                                    // keeping the old image.
                                    setCoverBitmap(null);
                                }

                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    setCoverBitmap(resource);
                                }

                                private void setCoverBitmap(Bitmap bitmap) {
                                    if (bitmap == null) {
                                        Bitmap error = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_cover_widget);
                                        views.setImageViewBitmap(com.utility.R.id.image, error);
                                    } else {
                                        // The bitmap goes through prepareBitmap first, then
                                        // createRoundedBitmap at imageSize square, with
                                        // cornerRadius in the first and third corner arguments and
                                        // 0 in the others.
                                        bitmap = prepareBitmap(context.getResources(), bitmap);
                                        bitmap = createRoundedBitmap(bitmap, imageSize, imageSize, cornerRadius, 0, cornerRadius, 0);
                                        views.setImageViewBitmap(com.utility.R.id.image, bitmap);
                                    }

                                    // Pushes the whole RemoteViews again, now with the image, to
                                    // the same ids.
                                    pushUpdate(service, views, appWidgetIds);
                                }
                            });
                }
            });
        } else {
            // Empty state: the message is shown, the controls are hidden, and no artwork is
            // requested.
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
            pushUpdate(service, views, appWidgetIds);
        }
    }

    @Override
    public String getWidgetName() {
        return NAME;
    }

    @Override
    public int getWidgetType() {
        return 1;
    }

}
