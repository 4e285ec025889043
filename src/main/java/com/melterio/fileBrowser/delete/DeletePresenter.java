/*
 * Drives delete and restore. A request is sent through the Requester, its callback passes the
 * returned task metadata to trackTask, and DeleteTaskListener reports the task outcome back to the
 * view. confirmDelete only asks the view to show the confirmation dialog.
 */
package com.melterio.fileBrowser.delete;

import app.fetch.FetchQuery.FetchRequest;
import app.action.submit.SubmitAction;
import app.action.submit.SubmitItem;
import app.request.RequestHandler;
import app.session.FileMetadata;
import app.session.FilePaths;
import app.session.ServiceRegistry;
import app.session.SharedItem;
import app.session.StringUtils;
import app.transport.Requester;
import app.transport.Task;

import com.melterio.fileBrowser.create.PresenterBase;

import java.util.LinkedList;
import java.util.List;

public class DeletePresenter extends PresenterBase<DeleteView> implements DeleteActions {

	private Task task;

	public DeletePresenter(ServiceRegistry context, DeleteView view, RequestHandler task) {
		super(context, view);
		this.task = task;
	}

	private void submitDelete(String path, String... names) {
		// false selects the delete progress text rather than the restore one.
		view.showProgress(false);

		List<FilePaths> items = new LinkedList<FilePaths>();
		// The path itself is sent as the first item, followed by one item per name; for example,
		// one path and two names give three items.
		items.add(new SubmitItem(path, StringUtils.getFileName(path)));

		for (String name : names) {
			items.add(new SubmitItem(name, StringUtils.getFileName(name)));
		}

		SubmitAction.SubmitRequest submitRequest = new SubmitAction.SubmitRequest();
		submitRequest.pages = items;

		api.execute(submitRequest, this.context, new DeleteFailedCallback(this, path));
	}

	public void trackTask(final FileMetadata taskMetaData) {
		task.init(this.context, taskMetaData, 500, new DeleteTaskListener(this));
		task.execute();
	}

	@Override
	public void delete(String path, String... names) {
		submitDelete(path, names);
	}

	@Override
	public void restore(SharedItem... items) {
		// Looks up Requester from the registry again instead of using the inherited api field.
		Requester apiRequester = this.context.get(Requester.class);
		FetchRequest fetchRequest = new FetchRequest(items);
		apiRequester.execute(fetchRequest, this.context, new DeleteRestoreCallback(this));
		view.showProgress(true);
	}

	@Override
	public void confirmDelete(String path, String... names) {
		this.view.showConfirm(path, names);
	}

}
