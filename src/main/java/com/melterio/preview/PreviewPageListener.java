package com.melterio.preview;

import android.support.v4.view.ViewPager;

class PreviewPageListener implements ViewPager.f {
        final PreviewActivity activity;

        PreviewPageListener(PreviewActivity previewActivity) {
            this.activity = previewActivity;
        }

        @Override
        public void a(int state) {}
        @Override
        public void a(int position, float positionOffset, int positionOffsetPixels) {}

        /**
         * Keeps currentHref and the title in sync with the page at position; click listeners read
         * currentHref when clicked.
         */
        @Override
        public void b(int position) {
            activity.currentHref = activity.pagerAdapter.a(position).toString();
            activity.showFileTitle(activity.currentHref);
        }
    }
