/*
 * Plain data for one row of the uploads screen; id serves both as the row's view id and as the
 * upload id passed to the presenter.
 */
package com.melterio.upload.uploadManager;

public class UploadFileInfo {
    public String name;
    public CharSequence details;
    public int iconResId;
    public int id;
}
