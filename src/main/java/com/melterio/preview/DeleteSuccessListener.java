/*
 * Updates the preview pager after a successful delete. When the last page goes, the activity
 * closes. Otherwise the page is removed and the current href and title are brought in line with
 * the page now shown.
 */
package com.melterio.preview;

import com.melterio.fileBrowser.delete.DeleteDialogHost;

class DeleteSuccessListener implements DeleteDialogHost.ActionSuccessListener {
        final DeleteClickListener deleteClickListener;
        final int index;

        DeleteSuccessListener(DeleteClickListener deleteClickListener, int index) {
            this.deleteClickListener = deleteClickListener;
            this.index = index;
        }

        @Override
        public void onSuccess() {
            int oldItemsCount = deleteClickListener.activity.pagerAdapter.getCount();
            if (1 == oldItemsCount) {
                deleteClickListener.activity.finish();
            } else {
                // When the deleted page is the last one, the pager steps back first. For example,
                // with 3 pages and index 2 it moves to 1, then page 2 is removed. For a middle
                // page such as index 1 the pager stays at 1, and the following page slides into
                // that position.
                if (index >= oldItemsCount - 1)
                    deleteClickListener.activity.pager.setCurrentItem(index - 1);
                deleteClickListener.activity.pagerAdapter.removeItem(index);
                // Force refresh is on only for the notifyDataSetChanged() call and reset straight after.
                deleteClickListener.activity.pagerAdapter.setForceRefresh(true);
                deleteClickListener.activity.pagerAdapter.notifyDataSetChanged();
                deleteClickListener.activity.pagerAdapter.setForceRefresh(false);
                // Read after the refresh, so the href comes from the page that is now at the
                // pager's position.
                deleteClickListener.activity.currentHref = deleteClickListener.activity.pagerAdapter.getPageTitle(deleteClickListener.activity.pager.getCurrentItem()).toString();
                deleteClickListener.activity.showFileTitle(deleteClickListener.activity.currentHref);
            }
        }
    }
