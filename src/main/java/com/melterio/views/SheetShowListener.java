/*
 * Expands the name conflict dialog's bottom sheet as soon as the dialog is shown.
 */
package com.melterio.views;

import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;

import pt.ptempresas.android.dvirtual360.R;

class SheetShowListener
        implements android.content.DialogInterface.OnShowListener {
    final NameConflictDialog dialog;

    SheetShowListener(NameConflictDialog dialog) {
        this.dialog = dialog;
    }

    public void onShow(android.content.DialogInterface dialogInterface) {
        // The cast requires a BottomSheetDialog; design_bottom_sheet is the container the support
        // library gives that dialog, and its behavior controls the sheet state.
        View bottomSheet = ((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet);
        // Open the sheet fully expanded
        BottomSheetBehavior.from(bottomSheet).setState(3);
    }
}
