/*
 * Holds the offline-sync settings behind the ChunkState interface and stores them as a serialized
 * PreferenceValues in the private app file "offline_prefs". Every setter changes one field and
 * then rewrites the whole file through saveSettings. Several interface names map onto differently
 * named fields. The low-battery threshold is retentionDays, low-battery enabled is backgroundSync,
 * and cellular enabled is the inverse of wifiOnly. With no file, the values are: enabled, 30
 * minutes, cellular allowed, background sync on, 20 days.
 */
package com.melterio.offline;

import android.content.Context;

import app.transport.ChunkState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class OfflinePreferences implements ChunkState {

	
	private Context context;
	
	private long intervalMinutes;
	private boolean wifiOnly;
	private boolean backgroundSync;
	private boolean enabled;
	private long retentionDays;

	public OfflinePreferences(Context appContext) {
	
		context = appContext;
		
		// Two paths can end here. A null result, meaning no file, takes the hard-coded defaults
		// below. A file that fails to read leaves createDefaults' values in the result, and those
		// match the defaults below.
		PreferenceValues tmp = loadPrefs();
		
		if (tmp != null) {
			this.enabled = tmp.enabled;
			this.intervalMinutes = tmp.intervalMinutes;
			this.wifiOnly = tmp.wifiOnly;
			this.backgroundSync = tmp.backgroundSync;
			this.retentionDays = tmp.retentionDays;
		}
		else {
			this.enabled = true;
			this.intervalMinutes = 30;
			this.wifiOnly = false;
			this.backgroundSync = true;
			this.retentionDays = 20;
		}
		
	}
	
	
	/**
	 * The fields change before the write. On an IOException the stack trace is printed and the
	 * in-memory values stay changed, while the file keeps its earlier content.
	 */
	private void saveAll(boolean enabled, long intervalMinutes, boolean wifiOnly, boolean backgroundSync, long retentionDays) {
		this.enabled = enabled;
		this.intervalMinutes = intervalMinutes;
		this.wifiOnly = wifiOnly;
		this.backgroundSync = backgroundSync;
		this.retentionDays = retentionDays;
		
		PreferenceValues toSave = new PreferenceValues();
		toSave.enabled = enabled;
		toSave.intervalMinutes = intervalMinutes;
		toSave.wifiOnly = wifiOnly;
		toSave.backgroundSync = backgroundSync;
		toSave.retentionDays = retentionDays;

		FileOutputStream fos;
		ObjectOutputStream os;
		try {
			fos = context.openFileOutput("offline_prefs", Context.MODE_PRIVATE);
			try {
				// Closing the object stream flushes the object. The finally block closes the file
				// stream even when the write throws.
				os = new ObjectOutputStream(fos);
				os.writeObject(toSave);
				os.close();
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	private PreferenceValues createDefaults() {
		PreferenceValues result = new PreferenceValues();
		result.enabled = true;
		result.retentionDays = 20;
		result.backgroundSync = true;
		result.wifiOnly = false;
		result.intervalMinutes = 30;
		return result;
	}
	
	
	// Returns null when no preferences file exists yet.
	private PreferenceValues loadPrefs() {
		PreferenceValues result = createDefaults();

		try {
			// getFilesDir() is the directory that openFileOutput/openFileInput use, so this checks
			// the same file that saveAll writes.
			File config = new File(context.getFilesDir() + "/" + "offline_prefs");

			if (!config.exists()) {
				result = null;
			} else {

				FileInputStream fos = context.openFileInput("offline_prefs");
				try {
					ObjectInputStream os = new ObjectInputStream(fos);
					result = (PreferenceValues) os.readObject();
					os.close();
				} finally {
					fos.close();
				}

			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	@Override
	public void setUpdateIntervalMinutes(long minutes) {
		intervalMinutes = minutes;
		saveSettings();
	}

	@Override
	public void setUpdateEnabled(boolean value) {
		enabled = value;
		saveSettings();

	}
	
	@Override
	public boolean isUpdateEnabled() {	
		return enabled;
	}

	@Override
	public long getUpdateIntervalMinutes() {
		return intervalMinutes;
	}

	@Override
	public void setLowBatteryThreshold(long days) {
		retentionDays = days;
		saveSettings();
		
	}

	@Override
	public void setLowBatteryEnabled(boolean value) {
		backgroundSync = value;
		saveSettings();
		
	}

	@Override
	public void setCellularNetworkEnabled(boolean value) {
		// Allowing cellular is stored as wifiOnly = false, and isCellularNetworkEnabled reverses
		// it back.
		wifiOnly = !value;
		saveSettings();
		
	}
	
	@Override
	public boolean isLowBatteryEnabled() {	
		return backgroundSync;
	}
	
	@Override
	public long getLowBatteryThreshold() {
		return retentionDays;
	}
	
	@Override
	public boolean isCellularNetworkEnabled() {
		return !wifiOnly;
	}
	
	public void saveSettings() {
		saveAll(enabled, intervalMinutes, wifiOnly, backgroundSync, retentionDays);
	}

	/**
	 * Written and read with Java serialization. A stored file that no longer deserializes raises
	 * an IOException in loadPrefs, and the defaults are used instead.
	 */
	public static class PreferenceValues implements Serializable {
		public boolean enabled;
		public long intervalMinutes;
		public boolean wifiOnly;
		public boolean backgroundSync;
		public long retentionDays;
	}

}
