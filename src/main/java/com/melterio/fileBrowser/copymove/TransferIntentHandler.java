package com.melterio.fileBrowser.copymove;

import android.content.Intent;

import app.action.transfer.TransferAction.TransferMode;
import app.platform.PlainActivity;
import app.request.RequestHandler;
import app.session.FolderState;
import app.session.ServiceRegistry;

/**
 * Starts the copy, move or restore described by a folder picker result intent.
 */
public class TransferIntentHandler {

    private final PlainActivity app;

    public TransferIntentHandler(PlainActivity app) {
        this.app = app;
    }

    /**
     * Runs the transfer of the item named in the intent into the chosen folder.
     */
    public void handleIntent(Intent intent) {
        String href = intent.getStringExtra("folderHref");
        String itemHref = intent.getStringExtra("resultParamItemHref");
        String itemName = intent.getStringExtra("resultParamItemName");
        // When the intent has no mode extra, the code falls back to 0. TransferMode.fromCode
        // decides what that code means.
        TransferMode mode = TransferMode.fromCode(intent.getIntExtra("resultParamCmdType", 0));
        ServiceRegistry context = app.getServiceLocator();
        FolderState settings = context.get(FolderState.class);
        ProgressHost notifier = new ProgressHost(app);
        TransferPresenter presenter = new TransferPresenter(context, new TransferViewImpl(notifier, settings), new RequestHandler());
        // The destination folder is already in the intent, so the callback is resolved at once and
        // the picker is never opened.
        presenter.createSingleTargetCallback(mode, itemName, itemHref).onHrefResolved(href);
    }
}
