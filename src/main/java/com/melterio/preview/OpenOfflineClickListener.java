/*
 * A click handler for the no-preview button. It opens AvailableOfflineActivity, using the preview
 * fragment's host activity as the intent context.
 */
package com.melterio.preview;

import android.content.Intent;
import android.view.View;

import com.melterio.offline.AvailableOfflineActivity;

class OpenOfflineClickListener implements View.OnClickListener {
	final PreviewFragment fragment;

	OpenOfflineClickListener(PreviewFragment frag) {
 		fragment = frag;
 	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(fragment.activity, AvailableOfflineActivity.class);
		fragment.startActivity(intent);
	}
}
