/*
 * Builds the app's storage paths under the internal files directory (secure, shared-preference and
 * cloud folders) and the external files directory, and reports free space on a path. Free space
 * comes from StatFs, using the byte-count call or blocks times block size depending on the API
 * level.
 */
package com.melterio.storage;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.StatFs;

import app.transport.StringCodec;

import pt.ptempresas.android.dvirtual360.R;

public class LocalStorage implements StringCodec {

  private final Context context;

  public LocalStorage(Context context) {
    this.context = context;
  }

  /**
   * Only reached through getFreeSpace, which calls it on JELLY_BEAN_MR2 and later.
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
  private long getAvailableBytes(StatFs statFs) {
    return statFs.getAvailableBytes();
  }

  private String getCloudRootPath() {
    var cloudPath = context.getResources().getString(R.string.localFilesCloudFolderRoot);
    return context.getFilesDir().getPath() + '/' + cloudPath;
  }

  private long getAvailableBytesLegacy(StatFs statFs) {
    // The int block size is widened to long before multiplying, so 4096-byte blocks times
    // 1,000,000 blocks gives 4,096,000,000 without overflow.
    long size = statFs.getBlockSize();
    long availableBlocks = statFs.getAvailableBlocks();
    return size * availableBlocks;
  }

  @Override
  public String getSecurePath(String suffix) {
    // For "key.bin" this gives the files directory followed by "/sec/key.bin".
    return context.getFilesDir().getPath() + '/' + "sec" + '/' + suffix;
  }

  @Override
  public long getFreeSpace(String path) {
    // 4 × 1024 × 1024 × 1024 is 4,294,967,296 bytes, returned whenever StatFs throws, for example
    // on a path that doesn't exist.
    var defaultSize = 4L * 1024 * 1024 * 1024;
    try {
      StatFs stat = new StatFs(path);
      return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ?
          getAvailableBytesLegacy(stat) :
          getAvailableBytes(stat);
    } catch (Exception e) {
      return defaultSize;
    }
  }

  @Override
  public String getExternalPath(String suffix) {
    return context.getExternalFilesDir(null).getPath() + '/' + suffix;
  }

  @Override
  public String getCloudPath(String suffix) {
    // Cloud paths come without a leading "/" (e.g. "Personal/a.txt"), while the file provider
    // passes "/Personal/a.txt"; a doubled separator is collapsed by File.
    return getCloudRootPath() + '/' + suffix;
  }

  @Override
  public String getSharedPrefPath(String suffix) {
    // Shared-preference files go under a "sharedPref" folder of the internal files directory.
    return context.getFilesDir().getPath() + '/' + "sharedPref" + '/' + suffix;
  }
}
