/*
 * Builds the OfflinePresenter for a view, binding it to the context given at construction and to
 * the supplied service registry.
 */
package com.melterio.offline;

import android.content.Context;

import app.session.ServiceRegistry;

import java.lang.ref.WeakReference;

public class OfflinePresenterFactory {
	private final Context context;
	
	public OfflinePresenterFactory(Context context) {
		this.context = context;
	}

	public OfflineController createPresenter(WeakReference<OfflineView> view, ServiceRegistry container) {
		return new OfflinePresenter(context, view, container);
	}
}
