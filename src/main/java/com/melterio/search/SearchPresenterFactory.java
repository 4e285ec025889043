/*
 * Builds the search presenter; the constructor's context is ignored, and each createPresenter call
 * returns a new SearchPresenter that takes its view through a weak reference.
 */
package com.melterio.search;

import android.content.Context;

import java.lang.ref.WeakReference;

import app.session.ServiceRegistry;

public class SearchPresenterFactory {
    public SearchPresenterFactory(Context context) {
    }
    
    public SearchPresenter2 createPresenter(Context context, WeakReference<SearchResultsView> s, ServiceRegistry r, boolean showExtension) {
        return new SearchPresenter(context,s, r, showExtension);
    }
}
