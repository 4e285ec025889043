/*
 * Creates a new public link for a resource, or edits an existing one when the PUBLIC_LINK_DATA
 * extra is present. onCreate reads the extras and builds a PublicLinkPresenter and a
 * DatePickerHelper for the expiration. It then works out which access modes the popup may offer,
 * from the folder flag, the resource permission, the preview flag and the server version. A new
 * link is sent only when the send action calls createLink with the chosen mode and date. An
 * existing link is resent through loadItemLink each time its mode or date changes. The presenter
 * answers through the PublicLinkView methods, and a Handler delays the progress dialog by 500 ms
 * so that hideLoading can cancel it.
 */
package com.melterio.publicLink;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.feed.SharedLink;
import app.platform.BaseActivity;
import app.platform.PlainActivity;
import app.session.ServiceRegistry;
import app.session.SharedItem;
import app.session.StringUtils;
import app.share.PublicLinkBuilder;
import app.share.PublicLinkSender;
import app.transport.UserSettings;
import app.usecase.api.model.LinkPermission;

import com.melterio.fileBrowser.FileBrowserAdapter2;
import com.melterio.views.AlertDialogFragment;
import com.melterio.views.ActionToast;
import com.melterio.views.DatePickerHelper;
import com.melterio.views.DeleteLinkDialog;
import com.melterio.views.PopupMenuHelper;
import com.melterio.views.ProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import pt.ptempresas.android.dvirtual360.R;

public class NewLinkActivity extends PlainActivity implements PublicLinkView
{
	/**
	 * These are the menu ids whose icons tintMenuIcons recolours. Each id must exist in the
	 * inflated menu, because findItem is dereferenced without a null check.
	 */
	private static final int[] accessModeIds = new int[]
		{
			R.id.access_mode_read_write,
			R.id.access_mode_read_only,
			R.id.access_mode_preview_only,
		};

	/**
	 * Both flags start true. updatePermissionFlags can only clear readWriteAllowed, and it
	 * overwrites previewAllowed with previewSupported.
	 */
	private boolean previewAllowed = true;
	private boolean readWriteAllowed = true;
	private boolean previewSupported;
	private boolean isFolder;

	private TextView accessModeLabel;
	private TextView accessModeAnchor;
	private ImageView accessModeIcon;

	/**
	 * These fields are package-private so the listener classes in this package can reach the
	 * picker, dialog, link, presenter and services.
	 */
	DatePickerHelper expirationPicker;
	private String resourceName;
	private String resourceHref;
	private SharedItem.Access resourcePermission;
	ProgressDialog progressDialog;
	private Calendar calendar;
	private String linkUrl;
	private String linkId;
	/**
	 * Null while a new link is being created. In edit mode it is set in onCreate from
	 * PUBLIC_LINK_DATA, and the listeners change it in place before resending it.
	 */
	SharedLink existingLink;
	PublicLinkRequests linkPresenter;
	ServiceRegistry services;
	private Handler handler;
	/**
	 * Starts as read-only, matching the label onCreate sets. Only applyAccessMode and
	 * bindExistingLink change it.
	 */
	private LinkPermission accessMode = LinkPermission.READONLY;

	//region Intent helpers

	public static Intent createLinkIntent(Context context, SharedLink link)
	{
		// No RESOURCE_PREVIEW_PERMITTED or RESOURCE_PERMISSION extra is added. onCreate then takes
		// the preview flag and the resource permission from the link.
		Intent intent = new Intent(context, NewLinkActivity.class);
		// onCreate and onCreateOptionsMenu check for this key to choose edit mode.
		intent.putExtra("PUBLIC_LINK_DATA", link);
		intent.putExtra("RESOURCE_IS_FOLDER", link.isDirectory);
		return intent;
	}

	/**
	 * Each resource detail is passed as its own extra. Without PUBLIC_LINK_DATA, onCreate treats
	 * the activity as creating a new link.
	 */
	public static Intent createResourceIntent(Context context, String name, String href, boolean isFolder, boolean isPreviewAllowed, SharedItem.Access permission)
	{
		Intent intent = new Intent(context, NewLinkActivity.class);
		intent.putExtra("RESOURCE_NAME", name);
		intent.putExtra("RESOURCE_HREF", href);
		intent.putExtra("RESOURCE_IS_FOLDER", isFolder);
		intent.putExtra("RESOURCE_PERMISSION", permission);
		intent.putExtra("RESOURCE_PREVIEW_PERMITTED", isPreviewAllowed);
		return intent;
	}

	//endregion

	//region Menu helpers

	private void tintMenuIcons(Menu menu)
	{
		if (menu == null)
		{
			return;
		}

		for (int id : accessModeIds)
		{
			// DrawableCompat.wrap may return a different drawable, so the tinted result is set
			// back on the item.
			Drawable drawable = menu.findItem(id).getIcon();
			if (drawable != null)
			{
				drawable = DrawableCompat.wrap(drawable);
				DrawableCompat.setTint(drawable, ContextCompat.getColor(this, R.color.iconsColor));
				menu.findItem(id).setIcon(drawable);
			}
		}
	}

	/**
	 * Shows the icon and label for the mode. For an existing link whose mode actually changes, it
	 * also stores the mode on the link and resends it. For a new link the mode is only kept in
	 * accessMode until createLink uses it.
	 */
	void applyAccessMode(LinkPermission newAccessMode)
	{
		// The check compares against the previous accessMode, so the assignment below must come
		// after it.
		if (newAccessMode != accessMode && existingLink != null)
		{
			existingLink.accessMode = newAccessMode;
			linkPresenter.loadItemLink(existingLink);
		}

		accessMode = newAccessMode;

		// A mode outside these three cases leaves the icon and label unchanged.
		switch (accessMode) {
			case PREVIEWONLY:
				accessModeIcon.setImageResource(R.drawable.preview_only);
				accessModeLabel.setText(getString(R.string.permissionPreviewOnly));
				break;
			case READONLY:
				accessModeIcon.setImageResource(R.drawable.read_only);
				accessModeLabel.setText(getString(R.string.permissionReadOnly));
				break;
			case READWRITE:
				accessModeIcon.setImageResource(R.drawable.editor);
				accessModeLabel.setText(getString(R.string.permissionReadWrite));
				break;
		}
	}

	/**
	 * Runs once in onCreate, after resourcePermission and previewSupported have their final
	 * values.
	 */
	private void updatePermissionFlags()
	{
		// Read/write links are only offered for folders that are not read-only.
		if (!isFolder || resourcePermission == SharedItem.Access.ReadOnly)
		{
			readWriteAllowed = false;
		}

		previewAllowed = previewSupported;
	}

	/**
	 * Returns now plus the configured maximum validity in days, or null when that setting is zero
	 * or below. For example, a setting of 30 gives the moment thirty days from now, at the current
	 * time of day.
	 */
	final Date getExpirationDate()
	{
		UserSettings settings = (UserSettings) services.getService(UserSettings.class);
		int expirationDays = settings.getInvitationMaxValidityDuration();
		Date expirationDate = null;
		if(expirationDays > 0) {
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DAY_OF_MONTH, expirationDays);
			expirationDate = calendar.getTime();
		}
		return expirationDate;
	}

	//region Progress dialog

	private void createProgressDialog()
	{
		// Created once, with the generating title. ProgressDialogRunnable replaces its arguments
		// before each show.
		progressDialog = new ProgressDialog();
		Bundle data = new Bundle();
		data.putString("PROGRESS_DIALOG_TITLE", getString(R.string.generatingLink));
		progressDialog.setArguments(data);
	}

	//endregion

	private void bindExistingLink()
	{
		// Parses the stored expiration with the pattern DateSelectedListener writes. An empty or
		// malformed value throws ParseException, which is ignored and leaves date null.
		String dateFormat = "yyyy-MM-dd";
		String calendarDate = existingLink.expiration;
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		Date date = null;
		try
		{
			date = sdf.parse(calendarDate);
		}
		catch (ParseException ignored)
		{
		}
		// Edit mode passes index 0 together with the parsed date, whereas setDefaultExpiration
		// passes a settings index with no date.
		expirationPicker.setDate(0, date);
		// accessMode starts as the link's own, so applyAccessMode only shows it and sends nothing.
		accessMode = existingLink.accessMode;
		applyAccessMode(existingLink.accessMode);
		((TextView) this.findViewById(R.id.publicLinkAction)).setText(getString(R.string.publicLinkSettings));

		((TextView) this.findViewById(R.id.itemName)).setText(StringUtils.getFileName(existingLink.resourceName));
		// Edit mode hides the new-link warning and shows the reshare and delete buttons.
		this.findViewById(R.id.publicLinkInformation).setVisibility(View.GONE);
		this.findViewById(R.id.editButtons).setVisibility(View.VISIBLE);

		((Button) this.findViewById(R.id.reshareLinkButton)).setOnClickListener(new ReshareLinkClickListener(this));

		((Button) this.findViewById(R.id.deleteLinkButton)).setOnClickListener(new DeleteLinkClickListener(this));
	}

	/**
	 * For a new link, the picker starts at the index returned by getInviteLifetime, with no
	 * explicit date.
	 */
	private void setDefaultExpiration()
	{
		UserSettings settings = (UserSettings) services.getService(UserSettings.class);
		int defaultExpirationIndex = settings.getInviteLifetime();
		expirationPicker.setDate(defaultExpirationIndex, null);
	}

	//endregion

	//region User interaction

	final void showAccessModeMenu()
	{
		// A new popup is built on each click, so the entries shown follow the permission flags at
		// that moment.
		PopupMenuHelper menuHelper = new PopupMenuHelper(this, accessModeAnchor);
		MenuInflater menuInflater = menuHelper.getMenuInflater();

		menuHelper.setOnMenuItemClickListener(new AccessModeMenuItemListener(this));

		menuInflater.inflate(R.menu.public_link_permissions_menu, menuHelper.getMenu());

		// The read/write and preview-only entries are hidden when not allowed. The read-only entry
		// keeps the visibility the menu resource gives it.
		menuHelper.getMenu().findItem(R.id.access_mode_read_write).setVisible(readWriteAllowed);
		menuHelper.getMenu().findItem(R.id.access_mode_preview_only).setVisible(previewAllowed);

		tintMenuIcons(menuHelper.getMenu());

		menuHelper.showMenu();
	}

	final void showDeleteConfirmation()
	{
		// The dialog receives the link as the link_data argument and the presenter through
		// setPublicLink.
		DeleteLinkDialog deleteLinkDialog = new DeleteLinkDialog();
		Bundle data = new Bundle();
		data.putSerializable("link_data", existingLink);
		data.putInt("layoutId", R.layout.alert_dialog_with_header);
		data.putString("alertTitle", getString(R.string.confirmDeleteLinkTitle));
		data.putString("leftButtonText", getString(R.string.alertDialogCancel));
		data.putString("rightButtonText", getString(R.string.confirmDeleteButton));
		deleteLinkDialog.setArguments(data);
		deleteLinkDialog.setPublicLink(linkPresenter);
		deleteLinkDialog.show(getFragmentManager(), DeleteLinkDialog.class.getName());
	}

	//endregion

	//region PublicLinkView implementation

	@Override
	public void hideLoading()
	{
		// All pending Handler work is removed first, so a delayed ProgressDialogRunnable that has
		// not yet run never shows the dialog. The dialog is then dismissed only if it is actually
		// on screen.
		handler.removeCallbacksAndMessages(null);
		if(progressDialog != null && progressDialog.getDialog() != null && progressDialog.isVisible()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void showLinkError(LinkError error, String message)
	{
		// A not-found error shows a modal alert after removing the progress dialog. Permission and
		// invalid-expiration errors show the given message. Other error values produce no message
		// here.
		if (error == LinkError.RESOURCE_NOT_FOUND)
		{
			DialogFragment dlg = AlertDialogFragment.newInstance(getString(R.string.publicLinkNotFoundErrorTitle), getString(R.string.publicLinkNotFoundErrorMessage), getString(R.string.alertDialogOK), null);
			hideLoading();
			dlg.show(getFragmentManager(), NewLinkActivity.class.getName());
		}
		else if(error == LinkError.PERMISSION_DENIED || error == LinkError.EXPIRATION_DATE_INVALID) {
			showErrorMessage(message);
		}
	}

	@Override
	public void showLink(String id, String link)
	{
		// The id and URL are stored for onActivityResult, which builds its share intents from
		// them.
		hideLoading();
		this.linkId = id;
		this.linkUrl = link;
		new PublicLinkSender(this, services, link, id).shareLink();
	}

	@Override
	public void setLoadingVisible(boolean isVisible)
	{
		// After 500 ms the runnable shows the dialog whatever the flag is. The flag only picks the
		// title: true gives the generating-link text and false the saving text.
		handler.postDelayed(new ProgressDialogRunnable(this, isVisible), 500);
	}

	public DatePickerHelper.DateSelectionCallback dateSelectionCallback()
	{
		return new DateSelectedListener(this);
	}

	public void createLink()
	{
		// Used for new links only, since the send action is hidden in edit mode. The date is read
		// from the picker at this moment.
		linkPresenter.createLink(this.resourceName, this.resourceHref, this.accessMode, this.expirationPicker.getSelectedDate());
	}

	//endregion

	//region Activity lifecycle

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Uses the URL and name from the last showLink, else the existing link's.
		String url = (linkUrl == null ? existingLink.publicLink : linkUrl);
		// When no link was created in this session, the existing link's file name stands in as the
		// identifier.
		PublicLinkBuilder builder = new PublicLinkSender(this, services, url, (linkId == null ? StringUtils.getFileName(existingLink.resourceName) : linkId));

		switch (requestCode)
		{
			// Code 1 is the share intent started below, so its return closes the activity.
			case 1:
				finish();
				break;

			case 2:
				// No data comes back when no app was chosen, and then nothing is sent.
				if (data == null)
				{
					return;
				}

				// The chosen app's package decides the share intent. A package in the
				// email_clients array gets createShareIntent(1), and any other app gets
				// createShareIntent(2).
				String clientPackage = data.getComponent().getPackageName();
				List<String> emailClients = Arrays.asList(getResources().getStringArray(R.array.email_clients));
				Intent intent;

				if (emailClients.contains(clientPackage))
				{
					intent = builder.createShareIntent(1);
				}
				else
				{
					intent = builder.createShareIntent(2);
				}

				// Limiting the intent to that package sends it straight to the chosen app.
				// Starting it with code 1 makes its return finish the activity.
				intent.setPackage(clientPackage);

				startActivityForResult(intent, 1);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_link_activity);
		Intent data = getIntent();
		// The Handler is created before anything can call hideLoading or setLoadingVisible, since
		// both use it.
		handler = new Handler();

		// Edit intents carry no resource name or href, so both stay null there and only the
		// existing link's data is used.
		resourceName = data.getStringExtra("RESOURCE_NAME");
		resourceHref = data.getStringExtra("RESOURCE_HREF");
		resourcePermission = (SharedItem.Access) data.getSerializableExtra("RESOURCE_PERMISSION");
		isFolder = data.getBooleanExtra("RESOURCE_IS_FOLDER", false);
		services = getServiceLocator();
		linkPresenter = new PublicLinkPresenter(services, this);

		LinearLayout expirationPickerLayout = (LinearLayout) findViewById(R.id.linkExpirationDateLayout);
		TextView expirationDatePickerTitle = (TextView) expirationPickerLayout.findViewById(R.id.linkExpirationDateTitle);
		TextView expirationDateText = (TextView) expirationPickerLayout.findViewById(R.id.linkExpirationDate);
		((TextView) this.findViewById(R.id.itemName)).setText(resourceName);
		Switch expireSwitch = (Switch) this.findViewById(R.id.linkExpireLinkSwitch);
		accessModeAnchor = (TextView) this.findViewById(R.id.access_mode_switch_anchor);
		accessModeLabel = (TextView) this.findViewById(R.id.accessModeTextView);
		// This default read-only label is replaced by bindExistingLink in edit mode.
		accessModeLabel.setText(getString(R.string.accessModeReadOnly));
		accessModeIcon = (ImageView) this.findViewById(R.id.access_mode_icon);
		expirationPickerLayout.setOnClickListener(new OpenDatePickerListener(this));
		LinearLayout accessModeContainer = (LinearLayout) this.findViewById(R.id.publicLinkAccessModeSelector);
		accessModeContainer.setOnClickListener(new AccessModeClickListener(this));
		String serverVersion = ((UserSettings) getServiceLocator().getService(UserSettings.class)).getServerVersion();

		// helper that manages the expiration date views
		expirationPicker = new DatePickerHelper(expirationPickerLayout, expirationDatePickerTitle, expirationDateText, expireSwitch, dateSelectionCallback());

		// get toolbar so we can customize it
		setSupportActionBar((Toolbar) this.findViewById(R.id.newPublicLinksToolbar));
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.close);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		calendar = Calendar.getInstance();
		createProgressDialog();

		// In edit mode, the link's own access replaces any RESOURCE_PERMISSION extra before
		// updatePermissionFlags reads it.
		if (getIntent().hasExtra("PUBLIC_LINK_DATA"))
		{
			existingLink = (SharedLink) getIntent().getSerializableExtra("PUBLIC_LINK_DATA");
			resourcePermission = existingLink.access;
			bindExistingLink();
		}
		else
		{
			setDefaultExpiration();
		}

		// Resource intents carry the preview flag. Edit intents do not, so the link's
		// previewPermitted is used instead, which EditPublicLinksActivity sets before launching.
		boolean resourcePreviewPermitted = this.getIntent().hasExtra("RESOURCE_PREVIEW_PERMITTED")
			? this.getIntent().getBooleanExtra("RESOURCE_PREVIEW_PERMITTED", false) : existingLink.previewPermitted;

		// Versions are compared number by number: "5.5.1", "6.0" and "10.0" pass,
		// "5.5.0" does not. Folders count as previewable without the flag.
		previewSupported = StringUtils.compareVersions(serverVersion, "5.5.0") > 0 && (resourcePreviewPermitted || isFolder);

		updatePermissionFlags();

		// When neither extra mode is allowed, only read-only remains, so the selector is disabled
		// and its icons are greyed out.
		if (!previewAllowed && !readWriteAllowed)
		{
			accessModeContainer.setEnabled(false);
			accessModeIcon.setEnabled(false);
			accessModeIcon.setImageResource(R.drawable.read_only);
			FileBrowserAdapter2.desaturate(accessModeIcon);
			FileBrowserAdapter2.desaturate((ImageView) this.findViewById(R.id.dropdownArrow));
		}

		TextView publicLinkInformation = (TextView) findViewById(R.id.publicLinkInformation);
		String warning = getString(R.string.publicLinkWarning);
		String type = getString(isFolder ? R.string.folder : R.string.file);
		// The warning format takes the item type twice, and the same word for file or folder fills
		// both places.
		publicLinkInformation.setText(String.format(warning, type, type));

		// When the settings limit link lifetime, the expiration switch is forced on and locked, so
		// no link can be made without an expiry.
		if (getExpirationDate() != null){
			expireSwitch.setChecked(true);
			expireSwitch.setEnabled(false);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = this.getMenuInflater();
		menuInflater.inflate(R.menu.new_link_menu, menu);

		MenuItem sendMenuItem = menu.findItem(R.id.action_send);

		// Edit mode has no send action, because its changes are sent as they are made.
		if (this.getIntent().hasExtra("PUBLIC_LINK_DATA"))
		{
			sendMenuItem.setVisible(false);
		}
		else
		{
			boolean isRtl = BaseActivity.isRightToLeft();
			// In right-to-left layouts, the send icon's layout direction is changed to match.
			if (isRtl)
			{
				DrawableCompat.setLayoutDirection(sendMenuItem.getIcon(), 1);
			}
		}

		return true;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// This cancels a pending progress runnable so it cannot try to show the dialog after the
		// activity is gone.
		this.hideLoading();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		switch (itemId)
		{
			case R.id.action_send:
				createLink();
				return true;
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void showLinkDisabled() {
		// Shows the link-deleted toast and then closes the editor.
		showToast(new ActionToast(this, getString(R.string.linkDeletedMsg), 0));
		this.finish();
	}

	//endregion

	@Override
	protected void onResume()
	{
		super.onResume();
		// On each return to the foreground, any pending or visible progress dialog is removed.
		hideLoading();
	}
}
