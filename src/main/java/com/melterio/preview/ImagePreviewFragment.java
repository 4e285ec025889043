/*
 * Shows one image preview fetched by the PreviewLoader of the host PreviewActivity. The activity
 * is captured on attach, the loader is taken from it in onActivityCreated, and each onResume asks
 * the loader for the href given to newInstance, with this fragment as the callback. Loader
 * callbacks drive the views: start and progress events are posted to the UI thread, and onLoaded
 * shows the bitmap or a no-connectivity or can't-display panel. onStop hides the indicators and
 * cancels or discards the load, and the progress value survives recreation through the saved
 * state.
 */
package com.melterio.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.session.ApiException;

import com.melterio.views.TouchImageView;

import pt.ptempresas.android.dvirtual360.R;

public class ImagePreviewFragment extends android.support.v4.app.Fragment implements PreviewLoader.PreviewCallback {

    PreviewActivity activity;
    private TouchImageView imageView;
    private PreviewLoader presenter;
    private String fileHref;
    /**
     * Last known load progress: onSaveInstanceState saves it, onCreate restores it and
     * onCreateView applies it to progressBar.
     */
    int progress;
    ProgressBar spinner;
    ProgressBar progressBar;
    /**
     * Bound to the main looper in onCreateView; showState with result true drops everything still
     * queued on it.
     */
    Handler handler;

    /**
     * With result true, the status is ignored and both indicators are hidden. Otherwise
     * NO_CONNECTIVITY swaps normal_preview for no_preview and wires its offline button,
     * CANT_DISPLAY swaps it for cant_preview, and any other status changes nothing. The false
     * branches use getView(), so they need the fragment's view to exist.
     */
    private void showState(boolean result, PreviewLoader.LoadStatus status) {
        if (result) {
            // A null token removes every pending callback and message on this handler.
            handler.removeCallbacksAndMessages(null);
            spinner.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else if (status == PreviewLoader.LoadStatus.NO_CONNECTIVITY) {
            LinearLayout noPreview = (LinearLayout) getView().findViewById(R.id.no_preview);
            noPreview.setVisibility(View.VISIBLE);
            ((LinearLayout) getView().findViewById(R.id.normal_preview)).setVisibility(View.GONE);
            Button openOfflineActivityButton = (Button) noPreview.findViewById(R.id.open_offline_activity_button);
            openOfflineActivityButton.setOnClickListener(new OfflineClickListener(this));
        } else if (status == PreviewLoader.LoadStatus.CANT_DISPLAY) {
            ((LinearLayout) getView().findViewById(R.id.cant_preview)).setVisibility(View.VISIBLE);
            ((LinearLayout) getView().findViewById(R.id.normal_preview)).setVisibility(View.GONE);
        }
    }

    public static ImagePreviewFragment newInstance(String fileHref) {
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        Bundle args = new Bundle();
        // onCreate() reads this back under the same "fileHref" key, falling back to an empty string.
        args.putString("fileHref", fileHref);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.preview_image, container, false);

        imageView = (TouchImageView) view.findViewById(R.id.previewImageView);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnViewTapListener(new ImageTapListener(this));

        spinner = (ProgressBar) view.findViewById(R.id.previewSpinner);
        // The spinner starts hidden and the determinate bar starts visible at the restored
        // progress.
        spinner.setVisibility(View.GONE);

        handler = new Handler(Looper.getMainLooper());

        progressBar = (ProgressBar) view.findViewById(R.id.previewProgressBar);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Below API 23 this overload stores the activity; from 23 on the Context overload does it,
        // so the check keeps the assignment in one place.
        if (Build.VERSION.SDK_INT < 23) {
            attachActivity(activity);
        }
    }

    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachActivity(context);
    }

    @Override
    public void onError(ApiException.ErrorCode error, String description) {
        showState(true, PreviewLoader.LoadStatus.UNKNOWN);
        // The indicators are hidden first, then the activity receives the error code and
        // description.
        activity.showError2(error, description);
    }

    @Override
    public void onLoaded(Object picture, String href, PreviewLoader.LoadStatus status) {
        // A null picture takes the status-panel branch of showState; a non-null one hides the
        // indicators. Only a Bitmap is drawn, so any other non-null object just hides them.
        showState(picture != null, status);
        if (picture instanceof Bitmap) {
            imageView.setImageBitmap((Bitmap) picture);
        }
    }

    protected void attachActivity(Context activity) {
        // Only a PreviewActivity host is stored; onActivityCreated and the loader callbacks read
        // this field without a check.
        if (activity instanceof PreviewActivity) {
            this.activity = (PreviewActivity) activity;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter = activity.getPreviewLoader();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        fileHref = getArguments().getString("fileHref", "");
        // On a fresh start there is no bundle and progress begins at 0.
        progress = bundle != null ? bundle.getInt("progress") : 0;
    }

    @Override
    public void onStop() {
        super.onStop();
        showState(true, PreviewLoader.LoadStatus.OK);
        // The indicators are hidden first either way. isRemoving() then selects between discarding the load
        // with a progress reset and only cancelling it.
        if(isRemoving()) {
            presenter.discardLoad(fileHref);
            progressBar.setProgress(0);
        } else {
            presenter.cancelLoad(fileHref);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("progress", progress);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The load restarts on every resume and pairs with the cancel or discard in onStop.
        presenter.loadPreview(fileHref, this);
    }

    @Override
    public void onLoadStart() {
        // runOnUiThread keeps the view change on the UI thread, whichever thread the loader calls
        // back on.
        activity.runOnUiThread(new HideProgressRunnable(this));
    }

    @Override
    public void onProgress(int progress) {
        // The value is handed to a runnable posted through runOnUiThread, so views are touched
        // only on the UI thread.
        activity.runOnUiThread(new ProgressUpdater(this, progress));
    }
}
