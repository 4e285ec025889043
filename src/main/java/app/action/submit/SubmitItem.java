package app.action.submit;

import app.session.FilePaths;

public class SubmitItem extends FilePaths {

    /**
     * An empty target falls back to the source path; a null targetPath throws
     * NullPointerException.
     */
    public SubmitItem(String targetPath, String sourcePath) {
        super(targetPath.isEmpty() ? sourcePath : targetPath, "");
    }

}
