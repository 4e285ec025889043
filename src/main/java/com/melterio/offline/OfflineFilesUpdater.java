/*
 * Broadcast receiver that re-downloads every stored offline item when an alarm with the update
 * action fires and the conditions allow it. Those conditions cover connectivity, network type,
 * battery level and the update setting. On boot it schedules that alarm again. onContainerReady
 * sets a repeating alarm at the configured interval, but only when offline items exist and updates
 * are enabled; it also keeps the registry in a static field, which resolveContainer prefers. Each
 * item is downloaded through its own TransferServiceConnection after its state is set.
 */
package com.melterio.offline;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.SystemClock;

import offline.download.TransferServiceConnection;
import app.platform.ConnectivityMonitor;
import app.session.ServiceRegistry;
import app.session.StringUtils;
import app.transport.ChunkState;
import app.transport.Listener;
import app.transport.Lifecycle;
import app.transport.Registry;

import com.melterio.core.application.MelterioApplication;
import com.melterio.storage.OfflineItemsManager;
import com.melterio.storage.OfflineItemsManager.OfflineItem;

import java.util.Collection;

public class OfflineFilesUpdater extends BroadcastReceiver 
  implements Listener {
	
	private Context context;
	private static ServiceRegistry container;

	/**
	 * The checks run in this order: any connection, then Wi-Fi when cellular use is disabled, then
	 * the battery threshold when that option is on, then the update setting. For example, with the
	 * battery at 15 and a threshold of 20, this returns false.
	 */
	private boolean isConditionMet(Context context) {
		ConnectivityMonitor monitor = (ConnectivityMonitor) resolveContainer(context).get(Lifecycle.class);
		ChunkState state = (ChunkState) resolveContainer(context).get(ChunkState.class);
		if (!monitor.isConnected()) {
			return false;
		}
		
		if (!state.isCellularNetworkEnabled()) {
			if (!monitor.isWifiConnected()) {
				return false;
			}
		}
		
		if (state.isLowBatteryEnabled() == true) {
			if (getBatteryLevel(context) < state.getLowBatteryThreshold()) {
				return false;
			} 
		}
		
		if (!state.isUpdateEnabled()) {
			return false;
		}
		
		return true;
	}
	
	
	private float getBatteryLevel(Context context) {
		// Registering a null receiver for the battery action returns the last sticky battery
		// broadcast without subscribing to later ones.
		Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	      int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
	      int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

		// The result is a percentage, for example level 45 on scale 50 gives 90.0.
		return level / (float)scale*100.0f;
	}
	
	/**
	 * The static container is used when set; otherwise the injector is initialized and the
	 * application's container is returned, but it is not stored. A null context gives null.
	 */
	private ServiceRegistry resolveContainer(Context context) {
		if (container != null) {
			return container;
		}
		if (context != null) {
			// As in FileTransferService: after a reboot or in a fresh process the offline items
			// are only registered once the injector has run.
			MelterioApplication application = (MelterioApplication) context.getApplicationContext();
			application.initInjector();
			return application.getContainer();
		}
		return null;
	}
	
	/**
	 * Rebuilds an intent with the same target, action and request code 0, so it resolves to the
	 * PendingIntent used for scheduling. It relies on the context field, which setContext or a
	 * boot broadcast must set first.
	 */
	public void cancelAlarm() {
		Intent updateIntent = new Intent(context, OfflineFilesUpdater.class);
		updateIntent.setAction("com.melterio.offline.update");
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		pi.cancel();
		
		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		mgr.cancel(pi);
	}
	
	public void setContext(Context context) {
    	this.context = context;
    }
	
	@Override
    public void onContainerReady(ServiceRegistry container) {
		OfflineItemsManager manager = (OfflineItemsManager) container.get(Registry.class);
		   
		if (manager == null) {
			  return;
		}  
		  
		// None of these early returns set the static container, so later broadcasts go through
		// resolveContainer.
		if (manager.getItems().size() == 0) { 
			  return; // no offline items
		}
		  
		ChunkState state = container.get(ChunkState.class);
		if (!state.isUpdateEnabled()) {
			  return; // no need auto update
		}
		
		// Kept for later alarm broadcasts, which may arrive on a new receiver instance.
		this.container = container;
		
        Intent updateIntent = new Intent(context, OfflineFilesUpdater.class);
        updateIntent.setAction("com.melterio.offline.update");
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, updateIntent, 0);
        // Converts minutes to milliseconds, for example 30 minutes gives 1,800,000.
        long interval = state.getUpdateIntervalMinutes() * 60000L;
     
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first fire is immediate, because the trigger time is now; ELAPSED_REALTIME alarms do
        // not wake a sleeping device.
        alarm.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), interval, pIntent);
    }

  /**
   * If onContainerReady returns early, the alarm stays cancelled.
   */
  public void reschedule(ServiceRegistry container) {
    cancelAlarm();
    onContainerReady(container);
  }

	@Override
	public void onReceive(final Context context, Intent intent) {
		if (intent.getAction().equals("com.melterio.offline.update")) {
			// An alarm that fires when the conditions fail is skipped; nothing runs until the next
			// interval.
			if (!isConditionMet(context)) {
				return;
			}

      OfflineItemsManager manager = (OfflineItemsManager) resolveContainer(context).get(OfflineItemsManager.class);
      if (manager == null) return;
      OfflineItemsManager store = (OfflineItemsManager) resolveContainer(context).get(OfflineItemsManager.class);
      if (store == null) return;
      Collection<OfflineItem> items = store.getItems();
      for (final OfflineItem item : items) {
        TransferServiceConnection con = new TransferServiceConnection(context);
        // Each item gets its own service connection and is marked updating before its download
        // starts; an item whose first download failed is downloaded again.
        final OfflineItem.OfflineItemState state = item.state == OfflineItem.OfflineItemState.FAILED_DOWNLOAD ? OfflineItem.OfflineItemState.DOWNLOADING : OfflineItem.OfflineItemState.UPDATING;
        manager.updateState(item.sharedItem.href, state, -1L);
        // The store state is keyed by the raw href, while the download is started with the
        // URL-decoded href.
        con.start(StringUtils.urlDecode(item.sharedItem.href), new OfflineDownloadCallback(this, manager, item, state));
      }

		}
		else if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			// The context is stored because onContainerReady builds its intent and alarm from the
			// field, not from a parameter.
			this.context = context;
			onContainerReady(resolveContainer(context));
		}	
    }

}
