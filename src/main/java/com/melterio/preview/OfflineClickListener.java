package com.melterio.preview;

import android.content.Intent;
import android.view.View;

import com.melterio.offline.AvailableOfflineActivity;

/**
 * Opens the available-offline list.
 */
class OfflineClickListener implements View.OnClickListener {
        final ImagePreviewFragment owner;

        OfflineClickListener(ImagePreviewFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(owner.activity, AvailableOfflineActivity.class);
            // The intent targets AvailableOfflineActivity, built from the fragment's activity and
            // passed to owner.startActivity().
            owner.startActivity(intent);
        }
    }
