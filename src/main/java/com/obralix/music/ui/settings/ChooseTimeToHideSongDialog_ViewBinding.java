/*
 * Binds the dialog's annotated fields and click handlers to views in its inflated layout, in the
 * shape of a ButterKnife binding class. The constructor finds each required view by id, assigns
 * the four view fields on the target, and gives each clickable view a DebouncingOnClickListener
 * that forwards to the matching dialog method. unbind undoes all of this. Each clickable view is
 * also kept in a field here so that its listener can be removed later. The five preset buttons are
 * looked up twice, once for their click handler and once for listRadioButton.
 */
package com.obralix.music.ui.settings;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nicatsoft.music.R;

public class ChooseTimeToHideSongDialog_ViewBinding implements Unbinder {
    /**
     * Set only between construction and unbind. Once it is null, a further unbind throws.
     */
    private ChooseTimeToHideSongDialog target;

    /**
     * These references are kept only so unbind can remove their listeners; the fields on the
     * target are released separately.
     */
    private View etOtherView;
    private View rdOtherView;
    private View option1View;
    private View option2View;
    private View option3View;
    private View option4View;
    private View option5View;
    private View okView;
    private View cancelView;

    public ChooseTimeToHideSongDialog_ViewBinding(final ChooseTimeToHideSongDialog target, View source) {
        this.target = target;

        // The quoted text names the field or method in the exception that ButterKnife throws when
        // a required view is missing or has the wrong type.
        View view;
        target.radioGroupOption = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroupOption'", RadioGroup.class);
        view = Utils.findRequiredView(source, R.id.rd_other, "field 'rd_other' and method 'onOptionOther'");
        target.rd_other = Utils.castView(view, R.id.rd_other, "field 'rd_other'", RadioButton.class);
        rdOtherView = view;
        // The debouncing listener ignores a click that arrives while an earlier one is still
        // pending, so a quick double tap runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOptionOther();
            }
        });
        view = Utils.findRequiredView(source, R.id.et_orther, "field 'et_other' and method 'onClickEdit'");
        target.et_other = Utils.castView(view, R.id.et_orther, "field 'et_other'", EditText.class);
        etOtherView = view;
        // The text field gets its own click handler, so tapping it selects the "other" option.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickEdit();
            }
        });
        // All five presets go to the same onOptionChoose, which tells them apart by the id of the
        // clicked view passed in as v.
        view = Utils.findRequiredView(source, R.id.rd_option_1, "method 'onOptionChoose'");
        option1View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOptionChoose(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rd_option_2, "method 'onOptionChoose'");
        option2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOptionChoose(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rd_option_3, "method 'onOptionChoose'");
        option3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOptionChoose(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rd_option_4, "method 'onOptionChoose'");
        option4View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOptionChoose(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rd_option_5, "method 'onOptionChoose'");
        option5View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOptionChoose(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onClickFinish'");
        okView = view;
        // OK and Cancel share onClickFinish, which branches on the view's id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickFinish(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClickFinish'");
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickFinish(v);
            }
        });
        // The list order sets the indexes that updateSelection uses: index 0 is rd_option_1 (3000
        // ms) and index 4 is rd_option_5 (30000 ms).
        target.listRadioButton = Utils.listOf(
                Utils.findRequiredViewAsType(source, R.id.rd_option_1, "field 'listRadioButton'", RadioButton.class),
                Utils.findRequiredViewAsType(source, R.id.rd_option_2, "field 'listRadioButton'", RadioButton.class),
                Utils.findRequiredViewAsType(source, R.id.rd_option_3, "field 'listRadioButton'", RadioButton.class),
                Utils.findRequiredViewAsType(source, R.id.rd_option_4, "field 'listRadioButton'", RadioButton.class),
                Utils.findRequiredViewAsType(source, R.id.rd_option_5, "field 'listRadioButton'", RadioButton.class));
    }

    @Override
    public void unbind() {
        // Taking a local copy and nulling the field first makes a second call fail with the
        // exception before it can touch views that are already cleared.
        ChooseTimeToHideSongDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only the bound fields are nulled, and clickListener and hideDelay on the dialog are left
        // as they were.
        target.radioGroupOption = null;
        target.rd_other = null;
        target.et_other = null;
        target.listRadioButton = null;

        // Removing each listener stops a late click from calling into a dialog whose view fields
        // are now null.
        rdOtherView.setOnClickListener(null);
        rdOtherView = null;
        etOtherView.setOnClickListener(null);
        etOtherView = null;
        option1View.setOnClickListener(null);
        option1View = null;
        option2View.setOnClickListener(null);
        option2View = null;
        option3View.setOnClickListener(null);
        option3View = null;
        option4View.setOnClickListener(null);
        option4View = null;
        option5View.setOnClickListener(null);
        option5View = null;
        okView.setOnClickListener(null);
        okView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
    }
}
