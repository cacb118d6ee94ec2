package com.obralix.music;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import com.nicatsoft.music.R;
import com.obralix.music.pservices.appwidgets.AppWidget_4x1_Card;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        static byte[] picture;

        @Implementation
        protected byte[] getEmbeddedPicture() {
            return picture;
        }
    }

    @Test
    public void embeddedPictureIsTheCardsCover() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        PictureRetriever.picture = png.toByteArray();
        int size = Library.dimension(R.dimen.app_widget_card_image_size);

        Bitmap cover = loadCardCover();
        assertEquals(size, cover.getWidth());
        assertEquals(size, cover.getHeight());
    }

    @Test
    public void songWithoutPictureShowsTheWidgetCover() throws Exception {
        PictureRetriever.picture = null;
        Bitmap cover = loadCardCover();
        assertEquals(96, cover.getWidth());
    }

    /**
     * Places a 4x1 card for Song 1 and waits for Glide to hand its cover to the widget, in place
     * of the layout's own image.
     */
    private static Bitmap loadCardCover() throws InterruptedException {
        Library library = new Library(1);
        int id = library.place(AppWidget_4x1_Card.class, R.layout.app_widget_card);
        ImageView image = library.widgets.getViewFor(id).findViewById(R.id.image);
        Drawable layoutImage = image.getDrawable();
        // Glide decodes on its own threads, in real time.
        for (int i = 0; i < 250 && image.getDrawable() == layoutImage; i++) {
            Thread.sleep(20);
            library.run(100);
        }
        if (image.getDrawable() != layoutImage) {
            return ((BitmapDrawable) image.getDrawable()).getBitmap();
        }
        throw new AssertionError("no cover");
    }
}
