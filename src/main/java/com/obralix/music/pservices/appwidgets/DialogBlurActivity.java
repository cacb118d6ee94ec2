/*
 * Shows a widget's layout, sized in dp, inside an OK dialog over the blurred screen as the
 * widget's configure step. The activity reports RESULT_CANCELED from the start and switches to
 * RESULT_OK with the widget id only when OK is pressed. It then asks for the widget to be drawn
 * through the subclass's requestWidgetUpdate. Subclasses supply the size, the layout and that
 * update call.
 */
package com.obralix.music.pservices.appwidgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Configure activity of a widget: previews its layout over the blurred home screen and places
 * the widget once OK is pressed. Until then the result stays RESULT_CANCELED.
 */
public abstract class DialogBlurActivity extends Activity {

    protected int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    protected Context context;

    /**
     * Width and height of the preview in dp.
     */
    protected abstract int[] getWidgetSize();

    protected abstract int getLayoutId();

    protected abstract void requestWidgetUpdate();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Set first, so finishing through any path other than OK cancels placing the widget.
        setResult(RESULT_CANCELED);

        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Without a widget id there is nothing to configure, so the activity ends at once.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        int[] size = getWidgetSize();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts dp to pixels for the screen's density, e.g. 250 dp at density 2 gives 500 px;
        // the cast drops any fraction.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size[0], metrics);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size[1], metrics);
        // Inflated with no parent; the frame below gives it its fixed size.
        View preview = getLayoutInflater().inflate(getLayoutId(), null);
        FrameLayout frame = new FrameLayout(this);
        frame.addView(preview, new FrameLayout.LayoutParams(width, height));

        new AlertDialog.Builder(this)
                .setView(frame)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
                    // Asked for before finish, while the activity's context is still alive.
                    requestWidgetUpdate();
                    finish();
                })
                .setOnCancelListener(dialog -> finish())
                .show();
    }
}
