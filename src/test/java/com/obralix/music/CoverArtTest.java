/*
 * Checks the cover art that the 4x1 card widget shows. Glide is fed an embedded picture through a
 * shadow of MediaMetadataRetriever, whose static field each test sets before it builds a Library.
 * Two tests place the card and poll until its ImageView's drawable is replaced. The third test
 * loads through ArtworkLoader straight into a SimpleTarget. Every poll both sleeps and runs the
 * main looper, because decoding finishes on Glide's threads while delivery needs the looper.
 */
package com.obralix.music;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.nicatsoft.music.R;
import com.obralix.music.data.local.provider.CurrentSongProvider;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.artwork.ArtworkLoader;
import com.obralix.music.pservices.appwidgets.AppWidget_4x1_Card;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CoverArtTest.PictureRetriever.class)
public class CoverArtTest {

    /**
     * The songs' embedded picture, or none; Robolectric's retriever has none.
     */
    @Implements(MediaMetadataRetriever.class)
    public static class PictureRetriever extends ShadowMediaMetadataRetriever {
        /**
         * Static, so a test can set it without reaching the shadow instance that Robolectric
         * creates for each retriever; every test assigns it before loading.
         */
        static byte[] picture;

        @Implementation
        protected byte[] getEmbeddedPicture() {
            return picture;
        }
    }

    @Test
    public void embeddedPictureIsTheCardsCover() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The source is 300x200, so a square result of the card's size shows the cover was scaled,
        // not passed through as decoded.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        PictureRetriever.picture = png.toByteArray();
        int size = Library.dimension(R.dimen.app_widget_card_image_size);

        Bitmap cover = loadCardCover();
        assertEquals(size, cover.getWidth());
        assertEquals(size, cover.getHeight());
    }

    @Test
    public void songWithoutPictureShowsTheWidgetCover() throws Exception {
        // With no picture the loader has to fall back, and only the width is asserted.
        PictureRetriever.picture = null;
        Bitmap cover = loadCardCover();
        assertEquals(96, cover.getWidth());
    }

    @Test
    public void requestWithFadeLeftOffStillLoadsThePicture() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "png", png);
        PictureRetriever.picture = png.toByteArray();
        Library library = new Library(1);
        Song song = CurrentSongProvider.getCurrentSong(RuntimeEnvironment.getApplication());
        // A one-element array, so the anonymous target can store the bitmap where the polling loop
        // sees it.
        final Bitmap[] cover = new Bitmap[1];
        ArtworkLoader.ArtworkRequestBuilder.of(Glide.with(RuntimeEnvironment.getApplication()), song)
                .createRequest().build().into(new SimpleTarget<Bitmap>(100, 100) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        cover[0] = resource;
                    }
                });
        // At most 250 rounds of a 20 ms sleep plus 100 ms of looper time, ending as soon as the
        // target holds a bitmap; if none arrives, cover[0] stays null and the width read below
        // throws.
        for (int i = 0; i < 250 && cover[0] == null; i++) {
            Thread.sleep(20);
            library.run(100);
        }
        assertEquals(300, cover[0].getWidth());
    }

    /**
     * Places a 4x1 card for Song 1 and waits for Glide to hand its cover to the widget, in place
     * of the layout's own image.
     */
    private static Bitmap loadCardCover() throws InterruptedException {
        Library library = new Library(1);
        // Placing the card runs its update and the service, which starts the load that later
        // replaces the layout's image.
        int id = library.place(AppWidget_4x1_Card.class, R.layout.app_widget_card);
        ImageView image = library.widgets.getViewFor(id).findViewById(R.id.image);
        // Compared by identity below, so any different drawable counts as the loaded cover.
        Drawable layoutImage = image.getDrawable();
        // Glide decodes on its own threads, in real time.
        for (int i = 0; i < 250 && image.getDrawable() == layoutImage; i++) {
            Thread.sleep(20);
            library.run(100);
        }
        if (image.getDrawable() != layoutImage) {
            // Assumes Glide set a BitmapDrawable; any other drawable type throws
            // ClassCastException here.
            return ((BitmapDrawable) image.getDrawable()).getBitmap();
        }
        throw new AssertionError("no cover");
    }
}
