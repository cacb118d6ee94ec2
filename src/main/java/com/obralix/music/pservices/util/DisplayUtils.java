/*
 * Reports the display size in pixels from the resources' display metrics.
 */
package com.obralix.music.pservices.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class DisplayUtils {

    /**
     * The display's width and height in pixels.
     */
    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Returns current metrics, so the values swap when the screen rotates.
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
