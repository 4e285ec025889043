/*
 * Tracks active transfers keyed by href and hands download, cancel and resume work to the upload
 * queue and request sender taken from the service registry. startTransfer stores an entry holding
 * an internal TransferCallback and subscribes that callback on the listener registry. setCallback
 * then attaches a caller's callback to that entry, and TransferCallback forwards events to it. An
 * entry is removed when the transfer reports an update or an error, or when stopTransfer runs, and
 * the listener is notified whenever a removal leaves the map empty.
 */
package com.melterio.fileTransfer;

import android.content.Context;

import app.session.ListenerRegistry;
import app.session.ServiceRegistry;
import app.session.UploadManager;
import app.transport.RequestSender;
import app.usecase.items.ItemRenameUseCase;

import com.melterio.upload.uploadManager.UploadNotificationManager;

import java.util.concurrent.ConcurrentHashMap;

public class FileTransferManager {
	/**
	 * Package-private so TransferCallback can look entries up by href; there is one entry per
	 * href, and a second startTransfer for the same href replaces the earlier entry.
	 */
	final ConcurrentHashMap<String, TransferEntry> transfers = new ConcurrentHashMap<String, TransferEntry>();
	private ServiceRegistry container;
	private ListenerRegistry uploader;
	private Context context;
	private UploadManager queue;
	private final TransferListener listener;

	/**
	 * Pairs the callback subscribed on the registry with the optional caller callback that
	 * receives forwarded progress, update and error events.
	 */
	static class TransferEntry {
		ListenerRegistry.Callback internalCallback;
		ListenerRegistry.Callback userCallback;

		private TransferEntry() {}
	}

	public interface TransferListener {
		void onAllTransfersFinished();
	}

  public FileTransferManager(ServiceRegistry container,
                             TransferListener listener,
                             Context context) {
    this.container = container;
    this.uploader = container.get(ListenerRegistry.class);
    this.queue = container.get(UploadManager.class);
    // The context is kept only when this constructor installs the notification observer; if the
    // queue already had one, context stays null and the later observer checks in this class are
    // skipped.
    if (null != context && !queue.hasObserver()) {
      queue.setObserver(new UploadNotificationManager(context, container));
      this.context = context;
    }
    this.listener = listener;
  }

  private ListenerRegistry.Callback createCallback(final String href) {
    return new TransferCallback(this, href);
  }

	
	/**
	 * Called by TransferCallback on terminal events and by stopTransfer; the listener fires
	 * whenever the map is empty afterwards, even if the href was not present.
	 */
	final void removeTransfer(String href) {
        transfers.remove(href);
        if (transfers.size() == 0) {
            listener.onAllTransfersFinished();
        }
    }
	
	/**
	 * Reinstalls the notification observer if the queue has lost it, so the retried upload still
	 * reports progress.
	 */
	public void resumeTransfer(int id) {
	  if (null != context && !queue.hasObserver()) {
	    queue.setObserver(new UploadNotificationManager(context, container));
	  }
    queue.retryUpload(id, true);
	}
	
	/**
	 * Swaps the registry and refetches the uploader and queue from it; the context and entries
	 * already in the map are left as they are.
	 */
	public void setContainer(ServiceRegistry container) {
	  this.container = container;
	  this.uploader = container.get(ListenerRegistry.class);
	  queue = container.get(UploadManager.class);
	}

	public void startTransfer(String href) {
    ListenerRegistry.Callback internalCallback = createCallback(href);
    TransferEntry te = new TransferEntry();
    
    te.internalCallback = internalCallback;
    // The entry is stored before subscribing, so a callback event that arrives right away finds
    // its entry instead of being dropped.
    transfers.put(href, te);
    uploader.subscribe(href, internalCallback, true);
	}

    public void setCallback(String href, ListenerRegistry.Callback cb) {
      TransferEntry te = transfers.get(href);
      // it has been removed
      if (te == null)
      {
          // A late caller callback for a transfer that already finished or was stopped is ignored.
          return;
      }

      te.userCallback = cb;
    }

    public void scheduleDownload(String href, String targetPath) {
      if (null != context && !queue.hasObserver()) {
        queue.setObserver(new UploadNotificationManager(context, container));
      }
      RequestSender sender = container.get(RequestSender.class);

      // ItemRenameUseCaseImpl uploads name (local source) to path (remote destination).
      ItemRenameUseCase.ItemRenameRequest req = new ItemRenameUseCase.ItemRenameRequest();
      req.path = targetPath;
      req.name = href;
      // Unlike startTransfer, this adds no entry to the transfers map, so it never leads to
      // onAllTransfersFinished.
      sender.execute(req, container, null);
    }

    public void cancelTransfer(int uploadId) {
      if (null != context && !queue.hasObserver()) {
        queue.setObserver(new UploadNotificationManager(context, container));
      }
      queue.cancel(uploadId);
    }

    public void stopTransfer(String href) {
        // The entry is read before removeTransfer discards it, because its internal callback is
        // needed to unsubscribe from the registry.
        TransferEntry te = transfers.get(href);
        removeTransfer(href);
        if (te != null) {
            uploader.unsubscribe(href, te.internalCallback);
        }
    }
}
