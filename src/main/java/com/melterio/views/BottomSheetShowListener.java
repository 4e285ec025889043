/*
 * When the LayoutDialog is shown, sets the bottom sheet's state to 4 through the
 * BottomSheetBehavior of the parent of the dialog's inflated layout.
 */
package com.melterio.views;

import android.content.DialogInterface;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;

class BottomSheetShowListener implements DialogInterface.OnShowListener {
    final LayoutDialog layoutDialog;

    BottomSheetShowListener(LayoutDialog layoutDialog) {
        this.layoutDialog = layoutDialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // BottomSheetBehavior.from throws unless the view's CoordinatorLayout params hold a
        // BottomSheetBehavior, so the lookup goes through layoutView's parent and needs layoutView
        // to be set already.
        BottomSheetBehavior.from((View) this.layoutDialog.layoutView.getParent()).setState(4);
    }
}
