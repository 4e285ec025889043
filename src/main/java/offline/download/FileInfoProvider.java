/*
 * Supplies display data for the progress dialog from the folder state. It looks up the item for a
 * path to give the icon, the label taken from token, the size taken from expiresAt, and a
 * formatted progress line. getFileName encodes the path before the lookup, while the other lookups
 * use the path as given.
 */
package offline.download;

import android.content.Context;

import app.session.FolderState;
import app.session.ServiceRegistry;
import app.session.SharedItem;
import app.session.StringUtils;

import com.melterio.fileBrowser.FileBrowserAdapter2;
import com.melterio.fileBrowser.FileBrowserModel;

import pt.ptempresas.android.dvirtual360.R;

public class FileInfoProvider {
  final private Context context;
  private final FolderState fileStore;

  public FileInfoProvider(Context ctx, ServiceRegistry services) {
    context = ctx;
    fileStore = services.get(FolderState.class);
  }

  public int getIconResId(String filePath) {
    SharedItem si = fileStore.findByName(filePath);
    return FileBrowserAdapter2.iconResourceFor(context, si);
  }

  public String formatProgress(long workDone, long workTotal) {
    String done = FileBrowserModel.formatSizeFixed((long) workDone, (long) workTotal);
    String total = FileBrowserModel.formatSizeLocalized((long) workTotal, context);
    String prefix = context.getString(R.string.downloaded) + " ";
    // The float division is truncated to int; for example, 512 of 2048 gives 25.
    int percent = (int)(((float)workDone * 100) / ((float)workTotal));
    return prefix + done + " " + context.getString(R.string.of) + " " + total +
            " (" + percent + "%)";
  }

  public String getFileName(String path) {
    SharedItem item = fileStore.findByName(StringUtils.toEncodedUri(path));
    // A null return means the file is unknown, and ProgressDialog then shows an error toast and
    // dismisses.
    if (item == null) {
      return null;
    }
    return item.token;
  }

  public long getFileSize(String path) {
      SharedItem item = fileStore.findByName(path);
      return item.expiresAt;
  }
}
