/*
 * Reacts to the date switch: off dims the row and reports null, and on makes the row clickable and
 * reports the calendar's date.
 */
package com.melterio.views;

class DateSwitchListener
        implements android.widget.CompoundButton.OnCheckedChangeListener {

    final DatePickerHelper owner;

    DateSwitchListener(DatePickerHelper owner) {
        this.owner = owner;
    }

    public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
        if (!isChecked) {
            this.owner.clearSelection();
            this.owner.updateDisplay(null);
        }
        else {
            this.owner.enable();
        }

        // When off, the callback gets null even though the calendar keeps its value, ready for the
        // next time the switch goes on.
        DatePickerHelper.DateSelectionCallback callback = this.owner.selectionCallback;
        if (callback != null) {
            java.util.Date date = null;
            if (isChecked) {
                date = this.owner.calendar.getTime();
            }
            callback.onDateSelected(date);
        }
    }
}
