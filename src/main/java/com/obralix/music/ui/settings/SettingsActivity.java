/*
 * Launches straight into the hide-song delay dialog and closes the activity once that dialog
 * reports a click.
 */
package com.obralix.music.ui.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Launcher: shows the hide-song delay dialog and finishes once it is closed with OK or Cancel.
 */
public class SettingsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChooseTimeToHideSongDialog dialog = new ChooseTimeToHideSongDialog();
        // Any click reported by the dialog finishes the activity.
        dialog.setClickListener(view -> finish());
        // The tag identifies the dialog within the fragment manager.
        dialog.show(getSupportFragmentManager(), "ChooseTimeToHideSongDialog");
    }
}
