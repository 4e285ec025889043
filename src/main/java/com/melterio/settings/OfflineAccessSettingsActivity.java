/*
 * Screen for offline-file options: automatic updates, the update interval, cellular use, the
 * low-battery option and its threshold, and removal of all offline files. onResume fetches the
 * storage manager and the ChunkState settings from the service locator before it binds views, so
 * settings is null until the first resume. Small listener classes hold this activity and call its
 * package-visible fields and methods. File removal runs on a worker thread, which refreshes the
 * storage total through updateHandler and hides the delayed progress dialog through mainHandler.
 */
package com.melterio.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Switch;
import android.widget.TextView;

import app.platform.BaseActivity;
import app.platform.PlainActivity;
import app.transport.Registry;
import app.transport.ChunkState;

import com.melterio.fileBrowser.FileBrowserModel;
import com.melterio.fileBrowser.delete.DeleteActions;
import com.melterio.storage.OfflineItemsManager;
import com.melterio.views.AlertDialogFragment;
import com.melterio.views.DeleteConfirmDialog;
import com.melterio.views.ProgressDialog;
import com.melterio.views.SortOptionsDialog;

import java.util.ArrayList;

import pt.ptempresas.android.dvirtual360.R;

public class OfflineAccessSettingsActivity extends PlainActivity {
	/**
	 * Created fresh by showProgressDialog, shown by ProgressDialogRunnable and dismissed by
	 * RemoveOfflineFilesRunnable.
	 */
	ProgressDialog progressDialog;
	/**
	 * Holds an UpdateHandler built on the UI thread in onCreate, so the worker's message is
	 * handled on that thread.
	 */
	Handler updateHandler;
	/**
	 * Bound to the main looper. It carries the delayed progress-dialog show and the dismissal, and
	 * the remover clears every pending callback on it.
	 */
	Handler mainHandler;
	OfflineItemsManager offlineStorage;
	/**
	 * Set to this in onCreate and used as the context for formatting and for view lookups by
	 * UpdateOnSwitchListener.
	 */
	PlainActivity activity;
	private TextView offlineStorageText;
	ChunkState settings;
	TextView lowBatteryText, updateIntervalText;

	/**
	 * Update interval choices in minutes, in dialog order, so a dialog position is an index here.
	 */
	static final Long[] intervalValues = { 10L, 20L, 30L, 40L, 60L, 120L };
	static final Long[] batteryPercentValues = { 10L, 20L, 30L, 40L, 50L };

	/**
	 * Linear search that returns the first index whose value matches, or -1 when none does. With
	 * intervalValues and 30 it returns 2.
	 */
	private int indexOfValue(Long[] values, Long value) {
		int indexOfValue = -1;

		for (int i = 0; i < values.length; i++) {
			if (values[i].intValue() == value.intValue())
			{
				indexOfValue = i;
				break;
			}
		}
		return indexOfValue;
	}
	/**
	 * Values under 60 print as minutes and exactly 60 as "1 hour". Larger values print as whole
	 * hours by integer division, so 120 prints "2 hours".
	 */
	private String formatInterval(Long updateIntervalMinutes) {
		String result;
		if (updateIntervalMinutes < 60)
		{
			result = updateIntervalMinutes + " " + getString(R.string.minutes);
		}
		else if (updateIntervalMinutes == 60L)
		{

			result = "1 " + getString(R.string.hour);
		}
		else
		{

			result = updateIntervalMinutes / 60 + " " + getString(R.string.hours);
		}
		return result;
	}

	/**
	 * Shared by the dialog options and UpdateIntervalListener, so the list and the label show the
	 * same text.
	 */
	final String formatIntervalAt(int position) {
		return formatInterval(intervalValues[position]);
	}

	/**
	 * Runs the removal off the UI thread, and the runnable reports back through both handlers.
	 */
	final void startRemovingOfflineFiles() {
		Thread thread = new Thread(new RemoveOfflineFilesRunnable(this));
		thread.start();
	}
	private DeleteActions createFileBrowserCallback()
	{
		return new FileBrowserCallback(this);
	}

	private void setupToolbar()
	{
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Done after setSupportActionBar so that the home item reaches onOptionsItemSelected.
		BaseActivity.setDelegateFlag(this, true);
	}
	/**
	 * Must run after onResume assigns settings. Each resume reloads the stored values into the
	 * views and attaches new listener instances.
	 */
	private void bindViews()
	{
		offlineStorageText = (TextView) findViewById(R.id.offline_storage_text);
		updateIntervalText = (TextView) findViewById(R.id.fileUpdateIntervalText);
		updateIntervalText.setText(formatInterval(Long.valueOf(settings.getUpdateIntervalMinutes())));
		lowBatteryText = (TextView) findViewById(R.id.lowBatteryTextPercentage);
		lowBatteryText.setText(settings.getLowBatteryThreshold() + "%");
		((Switch) findViewById(R.id.cellular_network_switch)).setChecked(settings.isCellularNetworkEnabled());
		((Switch) findViewById(R.id.low_battery_switch)).setChecked(settings.isLowBatteryEnabled());
		((Switch) findViewById(R.id.update_on_switch)).setChecked(settings.isUpdateEnabled());

		// Click listeners, not checked-change listeners, so the setChecked calls above write
		// nothing back to settings.
		findViewById(R.id.cellular_network_switch).setOnClickListener(new CellularSwitchListener(this));

		findViewById(R.id.low_battery_switch).setOnClickListener(new LowBatterySwitchListener(this));

		findViewById(R.id.remove_all_offline_files_button)
				.setOnClickListener(new RemoveOfflineFilesClickListener(this));

		findViewById(R.id.updateIntervalLayout).setOnClickListener(new UpdateIntervalLayoutClickListener(this));

		findViewById(R.id.updateIntervalTextView).setOnClickListener(new UpdateIntervalTextClickListener(this));

		findViewById(R.id.updateBatteryLayout).setOnClickListener(new UpdateBatteryLayoutClickListener(this));

		findViewById(R.id.lowBatteryText).setOnClickListener(new LowBatteryTextClickListener(this));

		findViewById(R.id.update_on_switch).setOnClickListener(new UpdateOnSwitchListener(this));

	}
	/**
	 * Reads the total size and shows it in localized units. This sets a view, so it is called on
	 * the UI thread from onResume and UpdateHandler.
	 */
	final void updateStorageInfo()
	{
		long total = offlineStorage.totalSize();

		offlineStorageText.setText(FileBrowserModel.formatSizeLocalized(total, activity));
	}
	final void showRemoveOfflineFilesDialog()
	{
		Bundle bundle = new Bundle();
		bundle.putInt("layoutId", R.layout.alert_dialog_with_header);
		DeleteConfirmDialog dialog = new DeleteConfirmDialog();
		// The dialog's delete callback shows the progress dialog and starts removal, and its other
		// callbacks do nothing.
		dialog.setTarget(createFileBrowserCallback());
		dialog.setArguments(bundle);
		dialog.show(getFragmentManager(), AlertDialogFragment.class.getName());
	}


	/**
	 * Lists "10%" to "50%" and preselects the saved threshold. A stored value missing from the
	 * list, such as 25, falls back to index 0, which is 10%.
	 */
	final void showBatteryThresholdDialog()
	{
		ArrayList<String> options = new ArrayList<>();
		int i = 0;
		while (i < batteryPercentValues.length)
		{
			options.add(batteryPercentValues[i] + "%");
			i = i + 1;
		}
		SortOptionsDialog dialog = new SortOptionsDialog();
		Bundle args = new Bundle();
		args.putInt("layoutId", R.layout.radio_buttons_dialog);
		args.putString(SortOptionsDialog.titleKey, this.getString(R.string.updateFilesBatteryTitle));
		int value = indexOfValue(batteryPercentValues, Long.valueOf(settings.getLowBatteryThreshold()));
		if (value == -1)
			value = 0;
		args.putInt(SortOptionsDialog.valueKey, value);
		dialog.setArguments(args);
		dialog.setOptionListener(new BatteryThresholdListener(this));
		dialog.setOptions(options);
		dialog.show(getFragmentManager(), AlertDialogFragment.class.getName());
	}
	/**
	 * Labels come from formatIntervalAt, and a stored interval missing from the list preselects
	 * index 0, which is 10 minutes.
	 */
	final void showUpdateIntervalDialog()
	{
		int i = 0;
		ArrayList<String> options = new ArrayList<>();
		while (i <  intervalValues.length)
		{
			options.add(formatIntervalAt(i));
			i = i + 1;
		}
		SortOptionsDialog dialog = new SortOptionsDialog();
		Bundle args = new Bundle();
		args.putInt("layoutId", R.layout.radio_buttons_dialog);
		args.putString(SortOptionsDialog.titleKey, this.getString(R.string.updateFilesIntervalTitle));
		int value = indexOfValue(intervalValues, Long.valueOf(this.settings.getUpdateIntervalMinutes()));
		if (value == -1)
			value = 0;
		args.putInt(SortOptionsDialog.valueKey, value);
		dialog.setArguments(args);
		dialog.setOptionListener(new UpdateIntervalListener(this));
		dialog.setOptions(options);
		dialog.show(getFragmentManager(), AlertDialogFragment.class.getName());
	}
	@  Override
	protected void onCreate(Bundle activityState)
	{
		super.onCreate(activityState);

		setContentView(R.layout.offline_access_setting_activity);

		setupToolbar();
		// Bound to the main looper, so work posted from the removal thread still runs on the UI
		// thread.
		this.mainHandler = new Handler(Looper.getMainLooper());
		this.updateHandler = new UpdateHandler(this);
		this.activity = this;
	}
	@  Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Only the home/up item is handled here, and it behaves like the back button.
		if (item.getItemId() != android.R.id.home)
		{
			return super.onOptionsItemSelected(item);
		}
		onBackPressed();
		return true;
	}
	@  Override
	protected void onResume() {
		super.onResume();

		// The Registry entry is cast to OfflineItemsManager, so the locator must hold that type
		// under this key.
		offlineStorage = (OfflineItemsManager) getServiceLocator().get(Registry.class);
		settings = getServiceLocator().get(ChunkState.class);

		// settings must be set before bindViews reads it, and both services before
		// updateStorageInfo.
		bindViews();
		updateStorageInfo();
	}
	/**
	 * Prepares the dialog now but shows it 500 ms later. If removal ends first, the remover's
	 * removeCallbacksAndMessages drops the pending show, so a quick removal never flashes the
	 * dialog.
	 */
	public void showProgressDialog() {
		Bundle arguments = new Bundle();
		arguments.putString("PROGRESS_DIALOG_TITLE", getString(R.string.deleteProgress));
		progressDialog = new ProgressDialog();
		progressDialog.setArguments(arguments);

		int delay = 500;
		mainHandler.postDelayed(new ProgressDialogRunnable(this), delay);
	}
}
