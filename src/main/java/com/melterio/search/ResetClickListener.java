package com.melterio.search;

import android.view.View;

class ResetClickListener implements View.OnClickListener {
    final SearchItemFragment fragment;

    ResetClickListener(SearchItemFragment f) {
        fragment = f;
    }

    @Override
	public void onClick(View v) {
        // The selection is reset before the move starts.
        fragment.resetSelection();
        fragment.fileMover.move(fragment.fileItem);
	}
}
