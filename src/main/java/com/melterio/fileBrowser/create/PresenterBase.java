/*
 * Shared presenter state: the service registry, a Requester looked up from it once in the
 * constructor, and the view to call back.
 */
package com.melterio.fileBrowser.create;

import app.session.ServiceRegistry;
import app.transport.Requester;

public class PresenterBase<UIHandlerType> {

	public final ServiceRegistry context;
	protected Requester api;
	public UIHandlerType view;

	public PresenterBase(ServiceRegistry context, UIHandlerType view) {
		this.context = context;
		api = context.get(Requester.class);
		this.view = view;
	}

}
