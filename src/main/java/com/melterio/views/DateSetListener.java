/*
 * Stores the picked day in the helper's calendar, turns the switch on and reports the new date.
 */
package com.melterio.views;

class DateSetListener
        implements android.app.DatePickerDialog.OnDateSetListener {

    final DatePickerHelper owner;

    DateSetListener(DatePickerHelper owner) {
        this.owner = owner;
    }

    public void onDateSet(android.widget.DatePicker view,
                          int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based like Calendar's, so it passes through unchanged; the
        // time of day is kept.
        this.owner.calendar.set(year, monthOfYear, dayOfMonth);
        this.owner.toggle.setChecked(true);
        this.owner.updateDisplay(this.owner.calendar);
    }
}
