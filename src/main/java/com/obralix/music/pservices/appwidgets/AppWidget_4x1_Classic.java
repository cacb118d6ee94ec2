/*
 * Renders the 4x1 classic home-screen widget from the MusicService's current song and playback
 * state, through one shared instance returned by getInstance. updateWidget builds a RemoteViews
 * with bound actions, titles, and shuffle, repeat and play/pause icons, and pushes it at once. It
 * then hands service.execute a runnable that asks Glide for a square cover, rounds it, and pushes
 * the same views again with the image added. The cover size and corner radius are cached in static
 * fields, and coverTarget keeps the last Glide target so that the next update can clear it.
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
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.nicatsoft.music.R;
import com.obralix.music.data.local.provider.CurrentSongProvider;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicService;
import com.obralix.music.pservices.appwidgets.base.AppWidgetBase;
import com.obralix.music.pservices.artwork.ArtworkLoader;
import com.utility.DebugLog;

public class AppWidget_4x1_Classic extends AppWidgetBase {

    private static AppWidget_4x1_Classic instance;


    /**
     * Lazily creates the single instance; synchronized so that two threads calling at once cannot
     * both see null and build two objects, each with its own coverTarget.
     */
    public static synchronized AppWidget_4x1_Classic getInstance() {
        if (instance == null)
            instance = new AppWidget_4x1_Classic();

        return instance;
    }

    @Override
    protected int[] getSize() {
        // Three fixed values, returned as a new array on every call so a caller that changes one
        // copy cannot affect later calls.
        return new int[]{300, 80, 4};
    }

    @Override
    public int getLayoutId(Context context) {
        // The large layout is chosen if any one of the tablet, landscape or large-font checks
        // holds; the regular classic layout is used only when all three are false.
        return (isTablet(context) ||
                (isLandscape(context)) || hasLargeFont(context)) ?
                R.layout.app_widget_classic_large : R.layout.app_widget_classic;
    }

    /**
     * Shared by all instances. A value of 0 means the size has not been read yet, so it is read
     * from resources on the first update that has a song and kept from then on, even if the
     * resources change later.
     */
    private static int imageSize;
    private static float cornerRadius;
    /**
     * The last Glide target given a cover request. It is cleared before the next request, so a
     * slow earlier load is cancelled instead of drawing an older song's cover.
     */
    private Target<Bitmap> coverTarget;

    @Override
    public void updateWidget(MusicService service, int[] appWidgetIds) {
        DebugLog.loge("app_widget_4x1_classic");

        if (service == null) {
            return;
        }
        // Stored in the inherited field; the cover callback below uses the parameter captured from
        // this call, which shadows the field.
        this.appWidgetIds = appWidgetIds;

        final RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));

        //Bind actions
        bindActions(service, views);

        boolean isPlaying = service.isPlaying();
        final Song song = CurrentSongProvider.getCurrentSong(service);
        // A cursorId of -1 means there is no current song; any other value shows the controls and
        // starts a cover load.
        if (song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);
            // The titles block is hidden only when both title and artist are empty. If either one
            // is present, both lines are shown, and the second line comes from getSubtitle.
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(R.id.media_titles, View.GONE);
            } else {
                views.setViewVisibility(R.id.media_titles, View.VISIBLE);
                views.setTextViewText(com.utility.R.id.title, song.title);
                views.setViewVisibility(com.utility.R.id.text, View.VISIBLE);
                views.setTextViewText(com.utility.R.id.text, getSubtitle(song));
            }

            //shuffle
            if (service.getShuffleMode() == 1) {
                views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget_active);
            } else {
                views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget);
            }
            int repeatMode = service.getRepeatMode();
            // Modes 0, 1 and 2 select the repeat, repeatall and repeatone drawables. Any other
            // value sets nothing, so the icon the layout itself declares stays.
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

            //Toggle play control icon
            views.setImageViewResource(R.id.button_toggle_play_pause, isPlaying ?
                    R.drawable.ic_pause_widget : R.drawable.ic_play_widget_active);

            //enable control
            views.setImageViewResource(R.id.button_next, R.drawable.ic_next_widget);
            views.setImageViewResource(R.id.button_prev, R.drawable.ic_previous_widget);
            // This first push shows the texts and controls without waiting for artwork. The cover
            // callback pushes this same views object again once it has an image.
            pushUpdate(service, views, appWidgetIds);

            if (imageSize == 0) {
                imageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_classic_image_size);
            }
            // A radius of 0 counts as not cached, so if the dimension resolves to 0 it is read
            // again on every update; the same holds for imageSize.
            if (cornerRadius == 0.0f) {
                cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
            }


            // The application context is used for Glide and for resources, so the request follows
            // the application's lifecycle rather than the service's.
            final Context appContext = service.getApplicationContext();
            //load cover bmp

            service.execute(new Runnable() {
                @Override
                public void run() {
                    if (coverTarget != null) {
                        Glide.clear(coverTarget);
                    }
                    // Requests a bitmap of imageSize by imageSize, center-cropped to fill that
                    // square. The returned target is stored so the next update can clear it.
                    coverTarget = ArtworkLoader.ArtworkRequestBuilder.of(Glide.with(appContext), song)
                            .setFadeEnabled(true)
                            .createRequest()
                            .build()
                            .centerCrop()
                            .into(new SimpleTarget<Bitmap>(imageSize, imageSize) {
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    // A failed load still pushes an update, using the bundled
                                    // cover drawable as the image.
                                    showCover(null);
                                }

                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                                    showCover(resource);
                                }

                                private void showCover(Bitmap resource) {
                                    if (resource == null) {
                                        Bitmap icAppWidgetCover = BitmapFactory.decodeResource(appContext.getResources(),
                                                R.drawable.ic_cover_widget);
                                        views.setImageViewBitmap(com.utility.R.id.image, icAppWidgetCover);
                                    } else {
                                        Bitmap bitmap = prepareBitmap(appContext.getResources(), resource);
                                        // Two of the four corner arguments get cornerRadius and
                                        // the other two get 0, so only some corners are rounded.
                                        // The 4x2 widget passes the radius in the first position
                                        // only.
                                        Bitmap roundBitmap = createRoundedBitmap(bitmap, imageSize, imageSize, cornerRadius, 0, cornerRadius, 0);
                                        views.setImageViewBitmap(com.utility.R.id.image, roundBitmap);
                                    }

                                    // Pushes the views object from the earlier push, which now
                                    // also holds the image, so the texts and icons stay in place.
                                    pushUpdate(service, views, appWidgetIds);
                                }
                            });
                }
            });
        } else {
            // With no current song, the message is shown, the controls are hidden and the views
            // are pushed once. No artwork is requested, and coverTarget is left as it is.
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
            pushUpdate(service, views, appWidgetIds);
        }
    }

    @Override
    public int getWidgetType() {
        // This widget returns type 1; the 4x2 and 4x5 widgets return 2 and 5.
        return 1;
    }

    @Override
    public String getWidgetName() {
        return "app_widget_4x1_classic";
    }
}
