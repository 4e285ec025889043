/*
 * Android service that accepts intents to schedule a transfer, or to cancel or resume one by
 * upload id. It also hands a local binder to in-process clients, which use it to start, observe
 * and stop href transfers. onCreate initializes the application injector and builds a
 * FileTransferManager with the service as its listener. The service stops itself when the manager
 * reports that no transfers are left. An intent is processed only when its direction extra equals
 * DOWNLOAD, and both intent builders here set that extra.
 */
package com.melterio.fileTransfer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import app.session.ListenerRegistry;
import app.session.ServiceRegistry;

import com.melterio.core.application.MelterioApplication;

import pt.ptempresas.android.dvirtual360.R;

public class FileTransferService extends Service implements FileTransferManager.TransferListener {

	/**
	 * onStartCommand ignores any intent whose direction extra is missing (read as 0) or is not
	 * this value.
	 */
	private final static int DOWNLOAD = 2;
	private ServiceRegistry container;
	private IBinder binder;
	private FileTransferManager transferManager;
	private long lastToastTime = -1;

	public class LocalBinder extends Binder {
		public FileTransferService getService() {
			return FileTransferService.this;
		}
	}

	/**
	 * Action 0 is what handleIntent treats as cancel.
	 */
	public static Intent createCancelIntent(Context context, int uploadId) {
		Intent intent = buildIntent(context, uploadId, 0);
		return intent;
	}

	private static Intent buildIntent(Context context, int uploadId, int action) {
		Intent intent = new Intent(context, FileTransferService.class);
		intent.putExtra("uploadId", uploadId);
		intent.putExtra("direction", DOWNLOAD);
		intent.putExtra("action", action);
		return intent;
	}

	/**
	 * Carries no action extra; the presence of href is what sends handleIntent down the scheduling
	 * branch.
	 */
	public static Intent createUploadIntent(Context context, String href, String targetPath) {
		Intent intent = new Intent(context, FileTransferService.class);
		intent.putExtra("href", href);
		intent.putExtra("targetPath", targetPath);
		intent.putExtra("direction", DOWNLOAD);
		return intent;
	}

	private void handleIntent(Intent intent, String href) {
		if (href != null) {
			String msg = getResources().getString(R.string.uploadWasStartedMessage);
			// The toast is throttled: it shows on the first intent (lastToastTime is -1) or when
			// more than 3000 ms have passed. With two intents 2000 ms apart, only one toast shows,
			// but both transfers are scheduled.
			if (lastToastTime < 0 || 
					System.currentTimeMillis() - lastToastTime > 3000) {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
				lastToastTime = System.currentTimeMillis();
			}
			String targetPath = intent.getStringExtra("targetPath");
			transferManager.scheduleDownload(href, targetPath);
		}
		else {
			// cancel or resume
			int uploadId = intent.getIntExtra("uploadId", -1);
			int action = intent.getIntExtra("action", -1);
			if (0 == action) {
				transferManager.cancelTransfer(uploadId);
			}
			else if (1 == action) {
				transferManager.resumeTransfer(uploadId);
			}
		}
	}

	/**
	 * Action 1 is what handleIntent treats as resume.
	 */
	public static Intent createResumeIntent(Context context, int uploadId) {
		Intent intent = buildIntent(context, uploadId, 1);
		return intent;
	}

	@Override
	public void onAllTransfersFinished() {
		// Reached through the manager when a removal empties its transfers map.
		stopSelf();
	}

	public void setContainer(ServiceRegistry container) {
		this.container = container;
		// The manager is given the new registry as well, so its uploader and queue come from the
		// same container.
		transferManager.setContainer(container);
	}

	public void startTransfer(String href) {
		transferManager.startTransfer(href);
	}

	public void setTransferCallback(String href, ListenerRegistry.Callback cb) {
		transferManager.setCallback(href, cb);
	}

	public void cancelTransfer(String href) {
		transferManager.stopTransfer(href);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The LocalBinder from onCreate returns this instance directly, so binding works only
		// within the same process.
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		binder = new LocalBinder();
		MelterioApplication application = ((MelterioApplication) getApplication());
		// The injector is initialized before the container is read, so the manager's registry is
		// populated even when the service starts in a fresh process.
		application.initInjector();
		container = application.getContainer();
		transferManager = new FileTransferManager(container, this, application.getApplicationContext());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String href = null;
		if (intent != null) {
			href = intent.getStringExtra("href");
			if (DOWNLOAD == intent.getIntExtra("direction", 0)) {
				handleIntent(intent, href);
			}	    
		}
		// After the system kills the service, it is not recreated to redeliver an intent; the null
		// check above still covers a null intent.
		return START_NOT_STICKY;
	}


}
