/*
 * Turns a finished media operation into a page callback. Errors pass through unchanged. A result
 * is reported as OK only when its converted flag is set, otherwise as CANT_DISPLAY; the content
 * and path are passed either way.
 */
package com.melterio.preview;

import app.media.MediaOp;
import app.session.ApiException;
import app.transport.Requester;

class PreviewLoadListener extends Requester.ResponseCallback<MediaOp.MediaResult> {
        final ProgressLoadListener parent;

        PreviewLoadListener(ProgressLoadListener progressLoadListener) {
            this.parent = progressLoadListener;
        }

        @Override
        public void onError(ApiException.ErrorCode errorCode, String message) {
            this.parent.listener.onError(errorCode, message);
        }

        @Override
        public void onResult(MediaOp.MediaResult response) {
            parent.listener.onLoaded(response.content, response.path, response.converted ? PreviewLoader.LoadStatus.OK : PreviewLoader.LoadStatus.CANT_DISPLAY);
        }
    }
