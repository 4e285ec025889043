/*
 * Builds ACTION_VIEW intents for downloaded files, either to check that some app handles them or
 * to start one. When BaseApplication reports the wrapped mode, the intent uses a separate file
 * provider authority and carries only data and type. Otherwise it uses the normal authority with
 * read and write grants, the new-task flag and EXTRA_STREAM. canOpen and open store the context
 * first because both builders read that field.
 */
package offline.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import app.session.StringUtils;
import com.melterio.core.application.BaseApplication;

import java.io.File;

public class FileOpener implements DownloadController.FileOpenHandler {
   private Context context;

   private Intent buildViewIntent(File downloadLocation) throws Exception {
      if (BaseApplication.isMobileIronWrapped()) {
         return buildMdmIntent(downloadLocation);
      }
      Uri uri;
      try {
         uri = FileProvider.getUriForFile(context, "com.pt.melterio.fileProvider", downloadLocation);
      } catch (Exception e) {
         // Any FileProvider failure, such as a file outside the configured paths, becomes a plain
         // Exception; canOpen turns it into false and open into a silent return.
         throw new Exception();
      }
      String fileExtension = StringUtils.getFileExtension(uri.toString());
      MimeTypeMap myMimeTypeMap = MimeTypeMap.getSingleton();
      // The MIME type comes from the lowercased extension of the content URI; for example,
      // ".../Report.PDF" gives "pdf". It is null for unknown extensions.
      String mimeType = myMimeTypeMap.getMimeTypeFromExtension(fileExtension.toLowerCase());
      final Intent viewIntent = new Intent();
      viewIntent.setAction(Intent.ACTION_VIEW);
      viewIntent.setDataAndType(uri, mimeType);
      viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      viewIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the stored context is not an activity.
      viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      viewIntent.putExtra(Intent.EXTRA_STREAM, uri);
      return viewIntent;

   }

   private Intent buildMdmIntent(File downloadLocation) {
      final Intent intent = new Intent(Intent.ACTION_VIEW);
      Uri uri = FileProvider.getUriForFile(context, "com.pt.melterio.mdmFileProvider", downloadLocation);
      String fileExtension = StringUtils.getFileExtension(uri.toString());
      MimeTypeMap myMimeTypeMap = MimeTypeMap.getSingleton();
      String mimeType = myMimeTypeMap.getMimeTypeFromExtension(fileExtension.toLowerCase());
      intent.setDataAndType(uri, mimeType);
      return intent;

   }

   @Override
   public boolean canOpen(Context context, File downloadLocation) {
      this.context = context;
      Intent intent;
      try {
         intent = buildViewIntent(downloadLocation);
      } catch (Exception e) {
         return false;
      }
      // True when at least one installed activity resolves the intent.
      return (this.context.getPackageManager().queryIntentActivities(intent, 0).size() > 0);
   }

   @Override
   public void open(Context context, File downloadLocation) {
      this.context = context;
      Intent intent;
      try {
         intent = buildViewIntent(downloadLocation);
      } catch (Exception e) {
         return;
      }
      this.context.startActivity(intent);
   }
}
