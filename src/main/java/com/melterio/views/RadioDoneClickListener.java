/*
 * Done button of SortOptionsDialog; it closes the dialog and reports the checked radio button's
 * position in the group to the OptionListener.
 */
package com.melterio.views;

import android.view.View;
import android.widget.RadioGroup;

class RadioDoneClickListener implements View.OnClickListener {
    final RadioGroup radioGroup;
    final SortOptionsDialog dialog;

    RadioDoneClickListener(SortOptionsDialog sortOptionsDialog, RadioGroup radioGroup) {
        this.dialog = sortOptionsDialog;
        this.radioGroup = radioGroup;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        int selectedRadioButtonId = this.radioGroup.getCheckedRadioButtonId();
        View radioButton = this.radioGroup.findViewById(selectedRadioButtonId);
        // The value reported is the child index, not the view id. It matches the position in the
        // options list when the group holds only the buttons SortOptionsDialog added; the second
        // option, for example, gives 1.
        int index = this.radioGroup.indexOfChild(radioButton);
        this.dialog.optionListener.onOptionSelected(index);
    }
}
