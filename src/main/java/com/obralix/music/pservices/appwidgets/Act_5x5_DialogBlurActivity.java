/*
 * Shows the 5x5 widget layout in a DialogBlurActivity subclass. A refresh request sends updates
 * after a 50 ms delay. The first is a registered-only broadcast with the widget name and this
 * activity's appWidgetId. The second is an explicit ACTION_APPWIDGET_UPDATE to AppWidget_5x5
 * covering every id the AppWidgetManager returns for that provider.
 */
package com.obralix.music.pservices.appwidgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;

import com.nicatsoft.music.R;
import com.utility.DebugLog;

public class Act_5x5_DialogBlurActivity extends DialogBlurActivity {

    @Override
    protected int[] getWidgetSize() {
        return new int[]{350, 550, 4};
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_widget_5x5;
    }

    @Override
    protected void requestWidgetUpdate() {
        // Posted on the current thread's looper, so sendWidgetUpdate runs after this method
        // returns.
        new Handler().postDelayed(this::sendWidgetUpdate, 50);
    }


    private void sendWidgetUpdate() {
        try {
            Intent intent = new Intent("com.obralix.music.mp3.mp3player.appwidgetupdate");
            intent.putExtra("com.obralix.music.mp3.mp3playerapp_widget_name", "app_widget_5x5");
            intent.putExtra("appWidgetIds", new int[]{appWidgetId});
            // Only receivers registered in code receive this intent, not those declared in the
            // manifest.
            intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            context.sendBroadcast(intent);

            Intent appWidgetUpdateIntent = new Intent(context, AppWidget_5x5.class);
            appWidgetUpdateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] systemAppWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, AppWidget_5x5.class));
            // No AppWidget_5x5 instances placed means no system update is sent.
            if (systemAppWidgetIds != null && systemAppWidgetIds.length > 0) {
                appWidgetUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, systemAppWidgetIds);
                context.sendBroadcast(appWidgetUpdateIntent);
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed; if the first send fails, the second does not
            // run.
            DebugLog.loge(e);
        }
    }
}
