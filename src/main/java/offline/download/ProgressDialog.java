/*
 * Dialog fragment that shows download progress for one file, identified by the fileHref argument.
 * onCreate reads fileHref, and onCreateDialog builds the views and restores the saved bar value.
 * onActivityCreated takes the registry from the host, builds a FileInfoProvider and looks up the
 * tracker. onStart fills in the name, size text and icon and attaches to the tracker, or dismisses
 * if the file is unknown, and onStop detaches. Updates arrive through updateProgress and are
 * posted to the UI thread as ProgressUpdater, which writes the package-visible view fields.
 */
package offline.download;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.platform.BaseActivity;
import app.platform.PlainActivity;
import app.session.ServiceRegistry;

import com.melterio.views.ActionToast;

import pt.ptempresas.android.dvirtual360.R;

public class ProgressDialog extends DialogFragment {
  ProgressBar progressBar;
  TextView detailText;
  String fileHref;
  DownloadTracker tracker;
  FileInfoProvider infoProvider;
  private TextView nameView;
  private ImageView iconView;
  private ServiceRegistry components;

  private Dialog createDialog() {
    Dialog dialog = new Dialog(getActivity());
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // The dialog can be cancelled by an outside touch or by Back, and either way leads to onCancel
    // below.
    dialog.setCanceledOnTouchOutside(true);
    dialog.setCancelable(true);
    return dialog;
  }

  /**
   * The dialog's own cancel listener is this fragment, which the base class sets up in
   * onActivityCreated.
   */
  @Override
  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
    // Cancellation cancels the transfer through the tracker and dismisses this fragment.
    new DialogCancelListener(this).onCancel(dialog);
  }

  public static ProgressDialog newInstance(String fileName) {
    ProgressDialog instance = new ProgressDialog();
    Bundle args = new Bundle();
    args.putString("fileHref", fileName);
    instance.setArguments(args);
    return instance;
  }

  public void updateProgress(Long progressUnits, Long totalUnits) {
    Activity ui = getActivity();
    if (ui != null) {
      // This may be called off the main thread; once the fragment is detached, getActivity is null
      // and the update is dropped.
      ui.runOnUiThread(new ProgressUpdater(this, progressUnits, totalUnits));
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The host must be a PlainActivity, or the cast throws.
    BaseActivity ui = (PlainActivity) getActivity();
    components = ui.getServiceLocator();
    infoProvider = new FileInfoProvider(ui, components);

    // The tracker may be null if it was discarded or never registered; onStart and onStop both
    // check for this.
    tracker = DownloadTracker.getTracker(fileHref);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    fileHref = args.getString("fileHref");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = createDialog();
    dialog.setContentView(R.layout.progress_dialog);

    int progress = 0;
    if (savedInstanceState != null) {
      // The restored value is the bar percentage written in onSaveInstanceState.
      progress = savedInstanceState.getInt("fileProgress");
    }
    progressBar = (ProgressBar) dialog.findViewById(R.id.progressDialogProgressBar);
    progressBar.setProgress(progress);
    Drawable progressDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.quota_progress);
    progressBar.setProgressDrawable(progressDrawable);

    nameView = (TextView) dialog.findViewById(R.id.progressDialogFileName);
    detailText = (TextView) dialog.findViewById(R.id.progressDialogDetail);
    iconView = (ImageView) dialog.findViewById(R.id.progressDialogIcon);
    return dialog;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    int progress = progressBar.getProgress();
    outState.putInt("fileProgress", progress);
  }

  @Override
  public void onStart() {
    super.onStart();
    String name = infoProvider.getFileName(fileHref);
    if (name == null) {
      ActionToast error = new ActionToast(getActivity(), getString(R.string.fileNotFoundErrorMessage), Toast.LENGTH_LONG);
      error.show();
      dismiss();
    } else {
      nameView.setText(name);
      // The detail text starts at 0 of the item's size until the first progress update.
      detailText.setText(infoProvider.formatProgress(0, infoProvider.getFileSize(fileHref)));
      iconView.setImageResource(infoProvider.getIconResId(fileHref));
      if (tracker != null) {
        // The dialog attaches after its views are filled; if the tracker is already cancelled, it
        // dismisses this dialog at once.
        tracker.attachDialog(this);
      }
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    if (tracker != null) {
      tracker.clearDialog();
    }
  }
}
