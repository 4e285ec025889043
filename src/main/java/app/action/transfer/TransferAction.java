package app.action.transfer;

import app.action.Action;
import app.session.ConflictInfo;
import app.session.FileMetadata;
import app.session.FilePaths;

import java.util.List;

public interface TransferAction extends Action<TransferAction.TransferRequest, TransferAction.TransferResult> {
    class TransferRequest {
        public List<FilePaths> items;
        public ConflictInfo target;
        public TransferMode mode;
        public String path;
    }

    enum TransferMode {
        COPY, MOVE, RESTORE;

        /**
         * Codes are COPY 0, MOVE 1, RESTORE 2; a null mode throws NullPointerException from the
         * switch.
         */
        public static int toCode(TransferMode mode) {
            switch (mode) {
                case MOVE:
                    return 1;
                case RESTORE:
                    return 2;
                default:
                    return 0;
            }
        }

        /**
         * Inverse of toCode; any code other than 0, 1 or 2 returns null, so callers must check
         * before use.
         */
        public static TransferMode fromCode(int code) {
            switch (code) {
                case 0:
                    return TransferMode.COPY;
                case 1:
                    return TransferMode.MOVE;
                case 2:
                    return TransferMode.RESTORE;
                default:
                    return null;
            }
        }
    }

    class TransferResult {
        public FileMetadata data;
    }
}
