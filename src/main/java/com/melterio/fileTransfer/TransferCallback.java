/*
 * Per-href callback that the manager subscribes on the listener registry; it forwards progress,
 * update and error events to the entry's caller callback, and treats update and error as terminal
 * by removing the entry.
 */
package com.melterio.fileTransfer;

import app.session.ApiException;
import app.session.ListenerRegistry;
import app.transport.ProgressCallback;

import java.util.Date;

class TransferCallback implements ListenerRegistry.Callback {
		final FileTransferManager manager;
		final String href;
		
		TransferCallback(FileTransferManager manager, String href) {
			this.manager = manager;
			this.href = href;
		}
		
    @Override
    public void onError(ApiException.ErrorCode errorCode, String errorMsg) {
        FileTransferManager.TransferEntry entry = manager.transfers.get(href);
        // A missing entry means the transfer was already stopped or finished, so the event is
        // dropped and removeTransfer is not run twice.
        if (entry == null) return;
        if (entry.userCallback != null) {
            entry.userCallback.onError(errorCode, errorMsg);
        }
        // Removal comes after forwarding, so the caller sees the error before the listener may
        // stop the service.
        manager.removeTransfer(href);
    }

    @Override
    public void onProgress(Long current, Long total) {
        // Progress never removes the entry; it is simply passed to the caller callback, if one is
        // set.
        ProgressCallback callback = null;
        FileTransferManager.TransferEntry entry = manager.transfers.get(href);
        if (entry != null) {
        	callback = entry.userCallback;
        }    
        if (null != callback) {
        	callback.onProgress(current, total);
        }
    }

    @Override
    public void onUpdate(String s, Date date) {
        // at this point the transfer is over
        FileTransferManager.TransferEntry entry = manager.transfers.get(href);
        if (entry == null) return;
        if (entry.userCallback != null) {
            entry.userCallback.onUpdate(s, date);
        }
        // Like onError, this forwards first and then removes, which can trigger
        // onAllTransfersFinished.
        manager.removeTransfer(href);
    }
}
