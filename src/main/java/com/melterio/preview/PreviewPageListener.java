package com.melterio.preview;

import android.support.v4.view.ViewPager;

class PreviewPageListener implements ViewPager.OnPageChangeListener {
        final PreviewActivity activity;

        PreviewPageListener(PreviewActivity previewActivity) {
            this.activity = previewActivity;
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        /**
         * Keeps currentHref, the title and the action buttons in sync with the page at position;
         * click listeners read currentHref when clicked.
         */
        @Override
        public void onPageSelected(int position) {
            activity.currentHref = activity.pagerAdapter.getPageTitle(position).toString();
            activity.showFileTitle(activity.currentHref);
            activity.updateActionVisibility(activity.isOffline());
            // The delete (or versions) and undelete buttons follow the page's item too.
            activity.setupDeleteButton();
            activity.setupUndeleteButton();
        }
    }
