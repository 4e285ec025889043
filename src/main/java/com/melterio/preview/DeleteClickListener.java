/*
 * Starts deleting the file on the current preview page. It links a delete dialog and a presenter,
 * then asks the user to confirm. The pager index is captured when the user taps and passed to
 * DeleteSuccessListener, which updates the pager once the delete succeeds.
 */
package com.melterio.preview;

import android.view.View;

import app.request.RequestHandler;
import app.session.StringUtils;
import com.melterio.fileBrowser.delete.DeleteActions;
import com.melterio.fileBrowser.delete.DeleteDialogs;
import com.melterio.fileBrowser.delete.DeletePresenter;
import com.melterio.fileBrowser.delete.DeleteViewImpl;

class DeleteClickListener implements View.OnClickListener {
        final PreviewActivity activity;

        DeleteClickListener(PreviewActivity previewActivity) {
            this.activity = previewActivity;
        }

        @Override
        public void onClick(View v) {
            // Taken now, before the dialog opens, so that the success handler removes the page
            // that was shown when the user tapped.
            final int index = activity.pager.getCurrentItem();
            DeleteDialogs deleteDialogs = new DeleteDialogs(activity);
            deleteDialogs.setSuccessListener(new DeleteSuccessListener(this, index));
            DeleteActions deleteActions = new DeletePresenter(activity.getServiceLocator(), new DeleteViewImpl(deleteDialogs), new RequestHandler());
            // The dialog needs the presenter back for its own actions, so both are linked before
            // confirmDelete runs.
            deleteDialogs.setActions(deleteActions);
            deleteActions.confirmDelete(activity.currentHref, StringUtils.getFileName(activity.currentHref));
        }
    }
