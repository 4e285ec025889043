/*
 * Runs a transfer through the bound FileTransferService and relays its events to one callback.
 * start stores the path and callback and binds through the application context. onServiceConnected
 * starts the transfer and registers this object as the service's callback. Progress is forwarded,
 * while errors and completion are forwarded and then unbind once, guarded by bound. cancel acts
 * only while the service is connected: it cancels the transfer, reports DOWNLOAD_CANCELED with an
 * empty message and unbinds. A second start overwrites the stored path and callback.
 */
package offline.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.session.ApiException;
import app.session.ListenerRegistry;
import app.transport.ResultListener;

import com.melterio.fileTransfer.FileTransferService;

import java.util.Date;

public class TransferServiceConnection implements ListenerRegistry.Callback, ServiceConnection, ResultListener {

   final private Context context;
   private ListenerRegistry.Callback listener;
   private String filePath;
   private FileTransferService service;
   private boolean bound;
   public TransferServiceConnection(Context ctx) {
      context = ctx;
   }

   @Override
   public void onProgress(Long progress, Long total) {
      listener.onProgress(progress, total);
   }

   @Override
   public void onError(ApiException.ErrorCode code, String message) {
      listener.onError(code, message);
      unbind();
   }

   @Override
   public void onUpdate(String filePath, Date date) {
      listener.onUpdate(filePath, date);
      unbind();
   }

   private void unbind() {
      if (bound) {
         // bound is cleared before unbinding, so later terminal events skip unbindService, which
         // throws IllegalArgumentException for a connection that is no longer bound.
         bound = false;
         service = null;
         context.getApplicationContext().unbindService(this);
      }
   }

   @Override
   public void onServiceConnected(ComponentName name, IBinder iBinder) {
      service = ((FileTransferService.LocalBinder) iBinder).getService();
      // The transfer is started for the stored path before this object is registered as its
      // callback.
      service.startTransfer(filePath);
      service.setTransferCallback(filePath, this);
   }

   @Override
   public void onServiceDisconnected(ComponentName name) {
      service = null;
   }

   @Override
   public void start(String filePath, ListenerRegistry.Callback callback) {
      this.filePath = filePath;
      listener = callback;
      Intent intent = new Intent(context, FileTransferService.class);
      context.getApplicationContext().bindService(intent, this, Context.BIND_AUTO_CREATE);
      // bound is set as soon as binding is requested, and unbind relies on this flag.
      bound = true;
   }

   @Override
   public void cancel(String filePath) {
      // Before the service connects, service is null, so a cancellation at that point does
      // nothing.
      if (service != null) {
         service.cancelTransfer(filePath);
         listener.onError(ApiException.ErrorCode.DOWNLOAD_CANCELED, "");
         unbind();
      }
   }
}
