/*
 * Formats millisecond times for display, turns a position into a bounded percentage and shows
 * short error toasts.
 */
package com.obralix.music.utils;

import android.content.Context;
import android.widget.Toast;

import java.util.Locale;

public class TimeFormatter {

    /**
     * Milliseconds as m:ss, or h:mm:ss from an hour on.
     */
    public static String formatDuration(long millis) {
        // Truncates to whole seconds: 3,725,000 ms is 3725 s, which gives 1 h, 2 min and 5 s,
        // "1:02:05"; 185,000 ms gives "3:05".
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        if (hours > 0) {
            // Locale.US keeps the digits ASCII whatever the device language is.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }

    /**
     * The position as a percentage of the duration, in 0..100; 0 when the duration is not
     * positive.
     */
    public static int getProgressPercent(long position, long duration) {
        if (duration <= 0) {
            return 0;
        }
        // 90,000 ms of 180,000 gives 50; a position past the end is capped at 100 and a negative
        // one is raised to 0.
        return (int) Math.max(0, Math.min(100, position * 100 / duration));
    }

    public static void showErrorMessage(Context context, int stringRes) {
        // The message is a string resource id, shown briefly.
        Toast.makeText(context, stringRes, Toast.LENGTH_SHORT).show();
    }
}
