/*
 * Drives an optional date row: a switch turns the choice on or off, the row's texts are dimmed and
 * the row made unclickable while off, and a date picker dialog fills one shared Calendar.
 * DateSwitchListener, DateSetListener and DateCancelListener act on that Calendar and the switch
 * through package-visible fields. Changes are reported through DateSelectionCallback, where null
 * means no date. getSelectedDate reads the same state and returns null whenever the switch is off.
 */
package com.melterio.views;

import android.widget.TextView;

import app.platform.RelativeTimeFormatter;

import java.util.Calendar;

import pt.ptempresas.android.dvirtual360.R;

public class DatePickerHelper {

    public interface DateSelectionCallback {
        void onDateSelected(java.util.Date date);
    }

    private android.widget.LinearLayout layout;
    private TextView titleView;
    private TextView valueView;
    android.widget.Switch toggle;

    Calendar calendar;

    DateSelectionCallback selectionCallback;

    public DatePickerHelper(android.widget.LinearLayout layout
            , android.widget.TextView titleView
            , android.widget.TextView valueView
            , android.widget.Switch toggle
            , DateSelectionCallback callback) {
        this.layout = layout;
        this.titleView = titleView;
        this.valueView = valueView;
        this.toggle = toggle;
        this.selectionCallback = callback;

        this.calendar = Calendar.getInstance();

        this.toggle.setOnCheckedChangeListener(new DateSwitchListener(this));
    }

    /**
     * Shows the calendar's date in the value text and reports it. With null, the text keeps its
     * last value but the callback still receives null.
     */
    final void updateDisplay(Calendar calendar) {
        java.util.Date date = null;
        if (calendar != null) {
            date = calendar.getTime();
            this.valueView.setText(RelativeTimeFormatter.formatAbsoluteDate(date));
        }

        DateSelectionCallback callback = this.selectionCallback;
        if (callback != null) {
            callback.onDateSelected(date);
        }
    }

    public void clearSelection() {
        this.updateDisplay(null);
        this.layout.setClickable(false);
        this.titleView.setAlpha(0.2f);
        this.valueView.setAlpha(0.2f);
    }

    /**
     * A non-null overrideDate wins. Otherwise days of 0 or less reset the calendar to now and turn
     * the choice off, while positive days are added to whatever the calendar already holds, so two
     * calls with 7 add 14 in total.
     */
    public void setDate(int days, java.util.Date overrideDate) {
        if (overrideDate != null) {
            this.calendar.setTime(overrideDate);
        }
        else {
            if (days <= 0) {
                this.calendar.setTime(new java.util.Date());
                this.toggle.setChecked(false);
                this.clearSelection();
                return;
            }
            this.calendar.add(5, days);
        }

        // setChecked fires DateSwitchListener when the state changes, and that listener also
        // reports the date, so the callback can run twice here.
        this.toggle.setChecked(true);
        this.updateDisplay(this.calendar);
    }

    public void show(android.content.Context context, java.util.Date maxDate, boolean checked) {
        int year = this.calendar.get(1);
        int month = this.calendar.get(2);
        int day = this.calendar.get(5);

        // The picker opens on the calendar's current value, and DateSetListener writes the choice
        // back into the same calendar.
        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(context, R.style.datePickerDialog, new DateSetListener(this), year, month, day);

        long now = new java.util.Date().getTime();

        // The minimum is the current time, so past days cannot be chosen.
        dialog.getDatePicker().setMinDate(now);
        dialog.setButton(android.content.DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DateCancelListener(this, checked, dialog));

        if (maxDate != null) {
            // The caller's Date is changed in place to 23:59:59 so the whole last day stays
            // selectable.
            maxDate.setHours(23);
            maxDate.setMinutes(59);
            maxDate.setSeconds(59);
            dialog.getDatePicker().setMaxDate(maxDate.getTime());
        }

        dialog.setTitle(null);
        dialog.show();
    }

    public void enable() {
        this.layout.setClickable(true);
        this.titleView.animate().alpha(1f);
        this.valueView.animate().alpha(1f);
    }

    public java.util.Date getSelectedDate() {
        if (!this.toggle.isChecked()) {
            return null;
        }
        return this.calendar.getTime();
    }
}
