/*
 * Callback that PreviewLoader.loadPreview subscribes for each href. Progress is forwarded as a
 * percentage. An update clears the pending entry, signals onLoadStart, and runs a PDF or image
 * media operation chosen by MIME type, whose result goes through PreviewLoadListener. An error
 * clears the entry and is forwarded.
 */
package com.melterio.preview;

import java.util.Date;

import app.media.MediaOp;
import app.session.ApiException;
import app.session.ListenerRegistry;

class ProgressLoadListener implements ListenerRegistry.Callback {
        final PreviewLoader presenter;
        final String href;
        final PreviewLoader.PreviewCallback listener;

        ProgressLoadListener(PreviewLoader previewLoader, String href, PreviewLoader.PreviewCallback listener) {
            this.presenter = previewLoader;
            this.href = href;
            this.listener = listener;
        }

        @Override
        public void onError(ApiException.ErrorCode errorCode, String message) {
            presenter.pendingLoads.remove(href);
            listener.onError(errorCode, message);
        }

        @Override
        public void onProgress(Long totalBytes, Long bytes) {
            // For example, 512 of 2048 bytes gives 25. Because of the float division, a total of 0
            // yields infinity, which the cast turns into Integer.MAX_VALUE; when bytes is also 0
            // it yields NaN, which the cast turns into 0.
            int progress = (int) (bytes * 100.0f / totalBytes);
            listener.onProgress(progress);
        }

        @Override
        public void onUpdate(String message, Date time) {
            presenter.pendingLoads.remove(href);
            listener.onLoadStart();
            final MediaOp.MediaParams params = new MediaOp.MediaParams();
            params.source = href;
            String mime = presenter.getMimeType(params.source);
            params.kind = presenter.isPdfSupported(mime) ? MediaOp.MediaKind.PDF
                    : MediaOp.MediaKind.IMAGE;
            presenter.contentCache.execute(params, presenter.services, new PreviewLoadListener(this));
        }
    }
