package com.melterio.search;

import android.view.View;

class ResetClickListener implements View.OnClickListener {
    final SearchItemFragment fragment;

    ResetClickListener(SearchItemFragment f) {
        fragment = f;
    }

    @Override
	public void onClick(View v) {
        // The sheet is dismissed before the restore starts.
        fragment.dismiss();
        fragment.fileMover.restore(fragment.fileItem);
	}
}
