/*
 * Bottom-sheet dialog whose content is a layout the caller picks through the "layoutId" argument.
 * It keeps the inflated view for subclasses and for BottomSheetShowListener.
 */
package com.melterio.views;

import android.app.Dialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.View;

public class LayoutDialog extends BottomSheetDialogFragment {
    View layoutView;

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // getInt yields 0 when the key is absent, and 0 is not a layout resource to inflate.
        int layoutId = getArguments().getInt("layoutId");
        this.layoutView = View.inflate(getContext(), layoutId, null);
        dialog.setContentView(this.layoutView);
        dialog.setOnShowListener(new BottomSheetShowListener(this));
    }

    public View getLayoutView() {
        return this.layoutView;
    }
}
