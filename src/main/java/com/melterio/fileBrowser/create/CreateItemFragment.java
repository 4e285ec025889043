/*
 * Dialog offering three create actions; each button gets a listener that dismisses the dialog and
 * then calls the matching presenter method.
 */
package com.melterio.fileBrowser.create;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melterio.views.LayoutDialog;

import pt.ptempresas.android.dvirtual360.R;

public class CreateItemFragment extends LayoutDialog {

	/**
	 * Must be set through setPresenter before any button is clicked, since the listeners read it
	 * at click time.
	 */
	CreatePresenter presenter;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = getLayoutView();

		rootView.findViewById(R.id.createFolder).setOnClickListener(new CreateFolderClickListener(this));
		rootView.findViewById(R.id.createUpload).setOnClickListener(new UploadClickListener(this));
		rootView.findViewById(R.id.createFromCamera).setOnClickListener(new CameraClickListener(this));

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public void setPresenter(CreatePresenter presenter) {
		this.presenter = presenter;
	}

}
