/*
 * Shows a PDF preview for one file href and switches to a "no preview" layout that links to the
 * offline files list. The href comes in through the arguments and is read in onCreate. The preview
 * loader is taken from the host activity in onActivityCreated, so it is ready before onResume
 * starts a load with this fragment as the callback. Start and progress events are posted to the UI
 * thread, while a load result or an error switches the layout. onStop returns to the no-preview
 * layout and either discards or cancels the pending load.
 */
package com.melterio.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.session.ApiException;

import com.melterio.preview.pdfviewpager.PDFViewPager;
import com.melterio.views.ActionToast;

import pt.ptempresas.android.dvirtual360.R;

public class PreviewFragment extends Fragment implements PreviewLoader.PreviewCallback {
	/**
	 * Set only when the host is a PreviewActivity. The load, error and progress callbacks all use
	 * it.
	 */
	PreviewActivity activity;
	ProgressBar spinner;
	ProgressBar progressBar;
	int progress;
	Handler handler;
	
	private String fileHref;
	private PreviewLoader presenter;
	private PDFViewPager pdfView;
	

	public static PreviewFragment newInstance(String href) {
		PreviewFragment f = new PreviewFragment();
		Bundle args = new Bundle();
		// Read back in onCreate() under the same key, with "" as the default.
		args.putString("fileHref", href);
		f.setArguments(args);
		return f;
	}

	// A null file name shows the "no preview" layout instead of the PDF.
	private void showPreview(String fileName) {
		if (fileName != null) {
		
			
			// Drops every callback and message queued on the main-thread handler once a file is
			// ready to show.
			handler.removeCallbacksAndMessages(null);
			spinner.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			
			// Back from the no-preview layout that onStop left.
			getView().findViewById(R.id.no_preview).setVisibility(View.GONE);
			getView().findViewById(R.id.normal_preview).setVisibility(View.VISIBLE);
			// Taps on the PDF are passed to an ActivityClickListener bound to this fragment.
			pdfView.setTapListener(new ActivityClickListener(this));
			try {
				pdfView.load(fileName, activity.getServiceLocator());
				pdfView.setVisibility(View.VISIBLE);
			} catch (SecurityException e) {
				new ActionToast(activity, getString(R.string.encryptedPdfError), 1).show();
			}
		} else {
			LinearLayout noPreview = (LinearLayout) getView().findViewById(R.id.no_preview);
			noPreview.setVisibility(View.VISIBLE);
			LinearLayout normalPreview = (LinearLayout) getView().findViewById(R.id.normal_preview);
			normalPreview.setVisibility(View.GONE);
			
			Button btn = (Button) noPreview.findViewById(R.id.open_offline_activity_button);
			btn.setOnClickListener(new OpenOfflineClickListener(this));
			
    	}
			
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.preview_image, container, false);
		pdfView = (PDFViewPager) v.findViewById(R.id.previewPdfView);
		spinner = (ProgressBar) v.findViewById(R.id.previewSpinner);
		spinner.setVisibility(View.GONE);
		handler = new Handler(Looper.getMainLooper());
		progressBar = (ProgressBar)v.findViewById(R.id.previewProgressBar);
		progressBar.setVisibility(View.VISIBLE);
		// Restores the progress value that onCreate read from the saved state, or 0 for a new
		// fragment.
		progressBar.setProgress(progress);
		return v;
	}
	
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// Below API 23 this overload does the attaching. From API 23 the Context overload does it.
		if(Build.VERSION.SDK_INT < 23)
			attachHost(activity);
	}
	
	@Override
	@TargetApi(23)
	public void onAttach(final Context context) {
		super.onAttach(context);
		attachHost(context);
	}

	@Override
	public void onError(ApiException.ErrorCode err, String msg) {
		showPreview(null);
		activity.showError2(err, msg);
	}

	@Override
	public void onLoaded(Object result, String file, PreviewLoader.LoadStatus status) {
			// A null result shows the no-preview layout even when a file name is given.
			showPreview(result == null ? null : file);
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		pdfView.destroyAdapter();
	}

	protected void attachHost(Context context) {
		if (context instanceof PreviewActivity) {
			activity = (PreviewActivity) context;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The presenter is only set here, and onResume and onStop both use it.
		presenter = activity.getPreviewLoader();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		fileHref = getArguments().getString("fileHref", "");
		// Brings back the value that onSaveInstanceState stored under "progress".
		if(savedInstanceState != null)
			progress = savedInstanceState.getInt("progress");
		else
			progress = 0;
	}

	@Override
	public void onStop() {
		super.onStop();
		showPreview(null);
		// Depending on isRemoving(), the pending load is either discarded with the bar reset to 0, or
		// cancelled.
		if(isRemoving()) {
			presenter.discardLoad(fileHref);
			progressBar.setProgress(0);
		}
		else
			presenter.cancelLoad(fileHref);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("progress", progress);
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// A load starts on every resume, which pairs with the cancel or discard in onStop.
		presenter.loadPreview(fileHref, this);
	}

	@Override
	public void onLoadStart() {
		// The loader may call back off the UI thread, so view changes are posted to it.
		activity.runOnUiThread(new SpinnerHideRunnable(this));
    }

	@Override
	public void onProgress(int percent) {
		activity.runOnUiThread(new ProgressUpdateRunnable(this, percent));
	}
	
}
