/*
 * Lets the user choose a delay, in milliseconds, from five preset radio buttons or from a field
 * that takes whole seconds, and saves it through CurrentSongProvider when OK is pressed.
 * onCreateDialog inflates and binds the layout, then reads the stored delay and checks the
 * matching control through updateSelection. Each preset click writes hideDelay at once, while the
 * typed seconds are parsed only on OK. The handlers uncheck rd_other or clear radioGroupOption
 * themselves, so only one side stays selected. An optional listener is told about OK, with the
 * delay as the view's tag, or about Cancel, before the dialog is dismissed.
 */
package com.obralix.music.ui.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nicatsoft.music.R;
import com.obralix.music.data.local.provider.CurrentSongProvider;
import com.obralix.music.utils.TimeFormatter;
import com.utility.UtilsLib;

import java.util.List;

public class ChooseTimeToHideSongDialog extends DialogFragment {

    @BindViews({ R.id.rd_option_1, R.id.rd_option_2, R.id.rd_option_3, R.id.rd_option_4, R.id.rd_option_5 })
    List<RadioButton> listRadioButton;
    @BindView(R.id.radio_group)
    RadioGroup radioGroupOption;
    @BindView(R.id.rd_other)
    RadioButton rd_other;
    @BindView(R.id.et_orther)
    EditText et_other;
    /**
     * Optional. When it is null, OK still saves and dismisses, and Cancel only dismisses.
     */
    private View.OnClickListener clickListener;

    /**
     * Holds milliseconds. It is 0 until onCreateDialog loads the stored value, each preset click
     * replaces it, and on OK it becomes the typed seconds times 1000.
     */
    private long hideDelay = 0L;

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_choose_time_hide_song, null);
        ButterKnife.bind(this, view);
        // This must come after ButterKnife.bind, because updateSelection writes to the bound
        // views.
        hideDelay = CurrentSongProvider.getHideDelay(getActivity());
        updateSelection(hideDelay);
        // Returning false lets the IME's default action still run; the handler only hides the
        // keyboard for done, search, go, send and next.
        et_other.setOnEditorActionListener((textView, actionId, event) -> onEditorAction(textView, actionId, event));
        return new MaterialDialog.Builder(getActivity()).customView(view, false).build();
    }

    private boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO ||
                actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_NEXT) {
            UtilsLib.showOrHideKeyboard(getActivity(), false);
            return false;
        }
        return false;
    }

    @OnClick({ R.id.rd_option_1, R.id.rd_option_2, R.id.rd_option_3, R.id.rd_option_4, R.id.rd_option_5 })
    public void onOptionChoose(View view) {
        // This leaves the "other" mode and clears the typed text, so a later OK uses the preset
        // value set below.
        if (rd_other.isChecked()) {
            rd_other.setChecked(false);
        }
        et_other.setText("");
        UtilsLib.showOrHideKeyboard(getActivity(), false);
        // For example, tapping rd_option_3 sets 10000 ms, which updateSelection maps back to list
        // index 2.
        switch (view.getId()) {
            case R.id.rd_option_1:
                hideDelay = 3000L;
                break;
            case R.id.rd_option_2:
                hideDelay = 5000L;
                break;
            case R.id.rd_option_3:
                hideDelay = 10000L;
                break;
            case R.id.rd_option_4:
                hideDelay = 15000L;
                break;
            case R.id.rd_option_5:
                hideDelay = 30000L;
                break;
        }
    }

    @OnClick(R.id.rd_other)
    public void onOptionOther() {
        rd_other.setChecked(true);
        // Clearing the group removes the preset check, but hideDelay keeps its last preset value
        // until OK parses the typed seconds.
        radioGroupOption.clearCheck();
    }

    @OnClick(R.id.et_orther)
    public void onClickEdit() {
        // Tapping the text field selects "other" the same way its radio button does.
        rd_other.setChecked(true);
        radioGroupOption.clearCheck();
    }


    @OnClick({ R.id.btn_ok, R.id.btn_cancel })
    public void onClickFinish(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                // With "other" checked, empty, non-positive or too large input shows an error and
                // leaves the dialog open.
                try {
                    if (rd_other.isChecked() && (TextUtils.isEmpty(et_other.getText().toString())
                            || Long.valueOf(et_other.getText().toString()) <= 0)) {
                        TimeFormatter.showErrorMessage(getActivity(), R.string.msg_error_input);
                        return;
                    }
                    if (rd_other.isChecked() && !TextUtils.isEmpty(et_other.getText().toString())) {
                        // For example, typing 12 stores 12000 ms. multiplyExact throws rather than
                        // wrapping, and text that is not a number fails in Long.valueOf; both are
                        // caught below.
                        hideDelay = Math.multiplyExact(Long.valueOf(et_other.getText().toString()), 1000L);
                    }
                } catch (NumberFormatException | ArithmeticException e) {
                    TimeFormatter.showErrorMessage(getActivity(), R.string.msg_error_input);
                    return;
                }
                // The delay is saved only on OK, so Cancel leaves the stored value unchanged.
                CurrentSongProvider.setHideDelay(getActivity(), hideDelay);
                if (clickListener != null) {
                    // The listener receives the delay as the OK button's tag, a boxed Long.
                    view.setTag(hideDelay);
                    clickListener.onClick(view);
                }
                dismiss();
                break;
            case R.id.btn_cancel:
                if (clickListener != null) clickListener.onClick(view);
                dismiss();
                break;
        }
    }

    /**
     * Maps a stored delay back to the controls. A value of 0 checks the first preset and empties
     * the field, the five preset values check their own buttons, and any other value is shown as
     * seconds under "other".
     */
    private void updateSelection(long delay) {
        if (delay == 0L) {
            et_other.setText("");
            listRadioButton.get(0).setChecked(true);
        } else if (delay == 3000L) {
            listRadioButton.get(0).setChecked(true);
        } else if (delay == 5000L) {
            listRadioButton.get(1).setChecked(true);
        } else if (delay == 10000L) {
            listRadioButton.get(2).setChecked(true);
        } else if (delay == 15000L) {
            listRadioButton.get(3).setChecked(true);
        } else if (delay == 30000L) {
            listRadioButton.get(4).setChecked(true);
        } else {
            // Integer division drops any part of a second, so 7500 ms shows as 7; the cursor is
            // then placed after the text.
            String text = String.valueOf(delay / 1000L);
            rd_other.setChecked(true);
            et_other.setText(text);
            et_other.setSelection(text.length());
        }
    }

}
