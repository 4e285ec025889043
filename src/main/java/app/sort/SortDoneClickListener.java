/*
 * Handles the done button: reads both groups, converts the method to its code, reports it and
 * dismisses the dialog.
 */
package app.sort;

import android.view.View;

import pt.ptempresas.android.dvirtual360.R;

class SortDoneClickListener implements View.OnClickListener {
    final SortDialog dialog;

    SortDoneClickListener(SortDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Without a notifier the click does nothing and the dialog stays open.
        if (dialog.resultNotifier == null) {
            return;
        }
        int checkedAsc = dialog.sortOrderGroup.getCheckedRadioButtonId();
        int checked = dialog.sortMethodGroup.getCheckedRadioButtonId();
        // Anything but the ascending button, including no selection, counts as descending.
        boolean ascending = R.id.sortAscending == checkedAsc;
        int method = dialog.sortMethodCode(checked, ascending);
        dialog.resultNotifier.onSortChanged(method, ascending);
        dialog.dismiss();
    }
}
