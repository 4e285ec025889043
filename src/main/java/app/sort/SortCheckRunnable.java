/*
 * Checks one radio button in a group when run; SortDialog posts it to the UI thread so the check
 * happens there.
 */
package app.sort;

import android.widget.RadioGroup;

class SortCheckRunnable implements Runnable {
    final SortDialog dialog;
    final RadioGroup group;
    final int checkId;

    SortCheckRunnable(SortDialog dialog, RadioGroup group, int checkId) {
        this.dialog = dialog;
        this.group = group;
        this.checkId = checkId;
    }

    @Override
    public void run() {
        group.check(checkId);
    }
}
