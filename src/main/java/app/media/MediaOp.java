package app.media;

import app.action.Action;

/**
 * Operation to load media content.
 * Loads image or pdf file.
 */
public interface MediaOp extends Action<MediaOp.MediaParams, MediaOp.MediaResult> {

    /**
     * Media kind.
     */
    enum MediaKind {
        IMAGE,
        PDF;
    }

    /**
     * Loaded info.
     */
    class MediaResult {
        /**
         * The loaded image or PDF object; it stays null when loading yields nothing or the kind is
         * unset.
         */
        public Object content;
        public String path;
        public boolean converted;
    }

    /**
     * Request to load media.
     */
    class MediaParams {
        public MediaKind kind;
        public String source;
    }

}
