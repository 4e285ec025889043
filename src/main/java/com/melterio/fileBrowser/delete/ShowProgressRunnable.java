/*
 * Posted by DeleteDialogs.showProgress to show the stored progress dialog after the delay, unless
 * hideProgress removed it first.
 */
package com.melterio.fileBrowser.delete;

import com.melterio.views.ProgressDialog;

class ShowProgressRunnable implements Runnable {
	
	final DeleteDialogs dialogs;
	
	ShowProgressRunnable(DeleteDialogs dialogs){
		this.dialogs = dialogs;
	}
	
	@Override
	public void run() {
		this.dialogs.progressDialog.show(this.dialogs.activity.getFragmentManager(), ProgressDialog.class.getName());
	}

}
