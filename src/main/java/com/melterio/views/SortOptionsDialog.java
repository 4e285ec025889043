/*
 * Single-choice dialog that lists caller-supplied options as radio buttons and reports the chosen
 * index. The caller passes the title under titleKey and the preselected index under valueKey.
 * setOptions must be called before the view is created and setOptionListener before Done is
 * pressed. onCreateView adds one styled button per option, checks the preselected one and wires
 * Done to RadioDoneClickListener.
 */
package com.melterio.views;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import pt.ptempresas.android.dvirtual360.R;

public class SortOptionsDialog extends AlertDialogFragment {

    /**
     * Argument keys shared with callers; they are static but not final, so any assignment changes
     * them for every instance.
     */
    public static String titleKey = "dialog_title";
    public static String valueKey = "selected_value";
    private ArrayList<String> options;
    OptionListener optionListener;

    public void setOptionListener(OptionListener optionListener) {
        this.optionListener = optionListener;
    }

    public void setOptions(ArrayList<String> items) {
        options = items;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        TextView title = (TextView) contentView.findViewById(R.id.alertTitle);
        title.setText(getArguments().getString(titleKey));
        title.setVisibility(View.VISIBLE);

        RadioGroup radioGroup = (RadioGroup) contentView.findViewById(R.id.radio_group);
        for (String s : options) {
            // Each button gets its context wrapped with sortRadioButtonStyle so the style applies
            // to a view created in code.
            Context context = new ContextThemeWrapper(contentView.getContext(), R.style.sortRadioButtonStyle);
            RadioButton button = new RadioButton(context);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(contentView.getContext(), null);
            // setMargins takes pixels, so the top gap is 24px whatever the screen density.
            params.setMargins(0, 24, 0, 0);
            button.setLayoutParams(params);
            button.setText(s);
            radioGroup.addView(button);
        }
        // getInt gives 0 when valueKey is missing, and an index past the last button makes
        // getChildAt return null and setChecked throw. With three options and a value of 1, the
        // second button is checked.
        RadioButton selectedRadioButton = (RadioButton) radioGroup.getChildAt(getArguments().getInt(valueKey));
        selectedRadioButton.setChecked(true);

        Button rightButton = (Button) contentView.findViewById(R.id.alertRightButton);
        rightButton.setText(getString(R.string.done));
        rightButton.setEnabled(true);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new RadioDoneClickListener(this, radioGroup));

        return contentView;
    }

    public interface OptionListener {
        void onOptionSelected(int index);
    }
}
