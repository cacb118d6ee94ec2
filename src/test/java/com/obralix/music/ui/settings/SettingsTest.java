/*
 * Tests the dialog that SettingsActivity shows for the hide delay, which CurrentSongProvider
 * stores in milliseconds. It covers choosing a preset, typing seconds under "other", cancelling,
 * and how the saved value is shown on opening. open saves a delay first and then starts the
 * activity. It keeps the activity and the dialog in fields that the helpers read, so open must run
 * before click, checked or other.
 */
package com.obralix.music.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.nicatsoft.music.R;
import com.obralix.music.data.local.provider.CurrentSongProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Activity activity;
    private Dialog dialog;

    /**
     * Starts the launcher as Android would, after saving that delay, and finds the dialog it shows.
     */
    private void open(long savedDelay) {
        // Saved before the activity starts, so the dialog can show it when it opens.
        CurrentSongProvider.setHideDelay(RuntimeEnvironment.getApplication(), savedDelay);
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The latest dialog is taken to be the one the activity just showed.
        dialog = ShadowDialog.getLatestDialog();
    }

    /**
     * ButterKnife's listeners take one click per turn of the main looper.
     */
    private void click(int viewId) {
        dialog.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long saved() {
        return CurrentSongProvider.getHideDelay(RuntimeEnvironment.getApplication());
    }

    private boolean checked(int viewId) {
        return ((CompoundButton) dialog.findViewById(viewId)).isChecked();
    }

    private EditText other() {
        return dialog.findViewById(R.id.et_orther);
    }

    @Test
    public void tenSecondsChosenFromTheLauncherAreSaved() {
        open(0);
        assertTrue(dialog.isShowing());
        // After OK, the saved 10000 ms also becomes the OK button's tag, as a Long.
        click(R.id.rd_option_3);
        click(R.id.btn_ok);
        assertEquals(10000, saved());
        assertEquals(10000L, dialog.findViewById(R.id.btn_ok).getTag());
        assertTrue(activity.isFinishing());
        assertFalse(dialog.isShowing());
    }

    /**
     * Typed seconds under "other": empty and 0 are refused with msg_error_input and the dialog
     * stays, a positive number is saved in milliseconds.
     */
    @Test
    public void typedSecondsMustBePositive() {
        open(15000);
        click(R.id.rd_other);
        assertFalse(checked(R.id.rd_option_4));
        click(R.id.btn_ok);
        assertEquals(activity.getString(R.string.msg_error_input), ShadowToast.getTextOfLatestToast());
        // Each refusal shows exactly one toast: the empty text gives the first, "0" the second.
        assertEquals(1, ShadowToast.shownToastCount());
        other().setText("0");
        click(R.id.btn_ok);
        assertEquals(2, ShadowToast.shownToastCount());
        // After both refusals the saved value is still the 15000 ms it opened with.
        assertEquals(15000, saved());
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        other().setText("45");
        click(R.id.btn_ok);
        // 45 seconds is saved as 45000 ms, and only now does the activity finish.
        assertEquals(45000, saved());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelSavesNothingAndFinishes() {
        // 3000 ms is saved first, so cancel can be seen to keep it even after rd_option_5 was
        // picked.
        open(3000);
        click(R.id.rd_option_5);
        click(R.id.btn_cancel);
        assertEquals(3000, saved());
        assertTrue(activity.isFinishing());
        assertFalse(dialog.isShowing());
    }

    /**
     * The dialog opens on the saved delay: one that is no preset under "other" in seconds, none
     * saved (0) on the first preset.
     */
    @Test
    public void theSavedDelayIsShownOnOpening() {
        open(45000);
        assertTrue(checked(R.id.rd_other));
        assertEquals("45", other().getText().toString());
        // Opened a second time in the same test; the helpers now read the new activity's dialog.
        open(0);
        assertTrue(checked(R.id.rd_option_1));
        assertFalse(checked(R.id.rd_other));
        assertEquals("", other().getText().toString());
    }
}
