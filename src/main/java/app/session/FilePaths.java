/*
 * Mutable holder pairing a local path with a remote path; the no-argument constructor leaves both
 * null until the setters fill them.
 */
package app.session;

public class FilePaths  {

    private String localPath;
    private String remotePath;


    public FilePaths() {

    }

    /**
     * Stores the strings as given, with no checks or normalising.
     */
    public FilePaths(String localPath, String remotePath) {
        this.localPath = localPath;
        this.remotePath = remotePath;
    }


    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
