/*
 * Edits one collaborator of a share. onStart reads the share detail, the owner, the policy
 * settings and a newly-added flag from the arguments, binds the collaborator's views, and sets
 * each control from the share and the policy. Later edits write straight into the same ShareDetail
 * object: the access mode sets its permission, the email switch sets its channel, and the date
 * picker callback sets its createdAt. The policy decides several controls: a maximum validity
 * hides the expiry switch and caps the picker date, the protection levels decide whether email
 * verification appears, and the server version together with the preview status decides whether
 * preview-only can be chosen. Clicks are sent to the host activity as CollaboratorEditListener
 * calls.
 */
package com.melterio.collaboration;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.platform.PlainActivity;
import app.session.SharedItem;
import app.session.StringUtils;
import app.transport.UserSettings;
import app.usecase.api.model.LinkPermission;
import app.usecase.api.model.RecipientKind;
import app.usecase.api.model.ShareChannel;
import app.usecase.api.model.ShareDetail;
import app.usecase.api.model.ShareItem;

import com.melterio.collaboration.sharing.CollaboratorViews;
import com.melterio.views.DatePickerHelper;
import com.melterio.views.PopupMenuHelper;

import java.util.Calendar;
import java.util.Date;

import pt.ptempresas.android.dvirtual360.R;

/**
 * Screen for editing one collaborator of a share: it shows who they are and lets the user change
 * access mode, email verification and link expiry. The object returned by getActivity() must implement
 * CollaboratorEditListener, or the casts in the notify, remove and resend helpers throw
 * ClassCastException.
 */
public class CollaboratorEditFragment extends android.support.v4.app.Fragment implements View.OnClickListener, DatePickerHelper.DateSelectionCallback {

    /**
     * Bundle keys written by createArguments and read back in onStart(). Both sides must use these same
     * constants.
     */
    private static String ownerKey = "OWNER_PARAMS";
    private static String shareKey = "SHARE_PARAMS";
    private static String actionsKey = "ACTIONS_ALLOWED_PARAMS";
    private static String newlyAddedKey = "NEWLY_ADDED_PARAMS";

    /**
     * Set in onCreateView; every findViewById in onStart depends on it, which the fragment
     * lifecycle guarantees by running onCreateView first.
     */
    private View rootView;

    private TextView inviteeAvatar;
    private TextView inviteeNameText;
    private TextView addedByText;
    private ImageView inviteeTypeImage;
    private TextView inviteeEmailText;
    private ImageView backButton;

    private LinearLayout accessModeSwitch;
    private TextView accessModeAnchor;
    private ImageView accessModeIcon;
    private TextView accessModeText;
    private LinearLayout protectionLayout;
    private Switch verifyByEmailSwitch;
    private TextView expirationDateText;
    private Switch expireLinkSwitch;
    private Button removeButton;
    private Button resendButton;

    private DatePickerHelper expirationController;

    /**
     * Loaded from the arguments in onStart, then changed in place by updateAccessMode,
     * updateVerificationMethod and onDateSelected.
     */
    private ShareDetail share;
    private ShareItem collaborator;
    private SharedItem.ShareSettings settings;
    private ShareItem owner;
    private boolean newlyAdded;
    private String appVersion;

    /**
     * Sets the bundle as this fragment's arguments and also returns it. It must be called before
     * onStart runs, since onStart reads these keys; a missing share makes share.getOwner() throw
     * NullPointerException. The listener parameter is not put into the bundle.
     */
    public Bundle createArguments(ShareDetail share, ShareItem owner, SharedItem.ShareSettings settings, CollaborationListener listener, boolean newlyAdded) {
        Bundle args = new Bundle();
        args.putSerializable(ownerKey, owner);
        args.putSerializable(shareKey, share);
        args.putSerializable(actionsKey, settings);
        args.putBoolean(newlyAddedKey, newlyAdded);
        setArguments(args);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.collaboration_edit_activity, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reads the server version through the host's service locator, so the host must be a
        // PlainActivity. showAccessModePopup compares this value against a minimum version.
        appVersion = ((UserSettings) ((PlainActivity) getActivity()).getServiceLocator().get(UserSettings.class))
                .getServerVersion();
        newlyAdded = getArguments().getBoolean(newlyAddedKey);

        settings = (SharedItem.ShareSettings) getArguments().getSerializable(actionsKey);
        share = (ShareDetail) getArguments().getSerializable(shareKey);
        owner = (ShareItem) getArguments().getSerializable(ownerKey);
        // The collaborator being edited is the share's owner field. The owner argument is used
        // only for the "added by" line.
        collaborator = share.getOwner();

        // onStart runs again each time the fragment returns to the foreground, so these lookups,
        // listeners and bindings are redone each time.
        inviteeAvatar = (TextView) rootView.findViewById(R.id.inviteeAvatar);
        inviteeNameText = (TextView) rootView.findViewById(R.id.inviteeName);
        addedByText = (TextView) rootView.findViewById(R.id.editInviteeAddedBy);
        inviteeTypeImage = (ImageView) rootView.findViewById(R.id.inviteeTypeImg);
        inviteeEmailText = (TextView) rootView.findViewById(R.id.inviteeEmail);
        backButton = (ImageView) rootView.findViewById(R.id.editCollaborationBackButton);

        accessModeSwitch = (LinearLayout) rootView.findViewById(R.id.access_mode_switch);
        accessModeAnchor = (TextView) rootView.findViewById(R.id.access_mode_switch_anchor);
        accessModeIcon = (ImageView) rootView.findViewById(R.id.edit_access_mode_icon);
        accessModeText = (TextView) rootView.findViewById(R.id.edit_access_mode_txt);
        protectionLayout = (LinearLayout) rootView.findViewById(R.id.collaboration_protection);
        verifyByEmailSwitch = (Switch) rootView.findViewById(R.id.verify_by_email_switch);
        LinearLayout expireDateLayout = (LinearLayout) rootView.findViewById(R.id.linkExpirationDateLayout);
        TextView expirationDateTitle = (TextView) expireDateLayout.findViewById(R.id.linkExpirationDateTitle);
        expirationDateText = (TextView) expireDateLayout.findViewById(R.id.linkExpirationDate);
        expireLinkSwitch = (Switch) rootView.findViewById(R.id.linkExpireLinkSwitch);
        // Passing this as the callback sends the picked date to onDateSelected.
        expirationController = new DatePickerHelper(
                expireDateLayout,
                expirationDateTitle,
                expirationDateText,
                expireLinkSwitch,
                this);

        removeButton = (Button) rootView.findViewById(R.id.remove_collaborator);
        resendButton = (Button) rootView.findViewById(R.id.resend_invitation);

        // All seven listeners point at this fragment, and onClick tells them apart by view id.
        expireLinkSwitch.setOnClickListener(this);
        removeButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        expireDateLayout.setOnClickListener(this);
        verifyByEmailSwitch.setOnClickListener(this);
        accessModeSwitch.setOnClickListener(this);
        backButton.setOnClickListener(this);

        CollaboratorViews.bindTypeIcon(collaborator, inviteeTypeImage, inviteeAvatar, inviteeNameText);
        CollaboratorViews.bindDetails(collaborator, inviteeEmailText);
        CollaboratorViews.bindAddedBy(getActivity(), addedByText, owner, share);

        // These steps must come after the argument reads above, because each one reads share,
        // settings or newlyAdded.
        updateVerificationMethod(share.getChannel());
        updateAccessMode(share.getPermission());
        refreshExpiration();
        updateResendButtonVisibility();
        updateRemoveButtonText();
    }

    private void refreshExpiration() {

        // A positive maximum hides the expiry switch. For example, 30 hides it and passes 30 with
        // the share's createdAt to setDate; 0 leaves the switch visible.
        int maxDays = settings.invitePermissions.limits.shareMaxValidityDuration;
        if (maxDays > 0) {
            expireLinkSwitch.setVisibility(View.GONE);
        }
        Date createdAt = share.getCreatedAt();

        expirationController.setDate(maxDays, createdAt);
    }

    private void updateRemoveButtonText() {
        // Any kind not listed here, such as EXTERNAL, keeps the button text from the layout.
        switch (share.getOwner().getKind()) {
            case LOCALGROUP:
            case ADGROUP:
                removeButton.setText(getString(R.string.remove_collaborator_group));
                return;
            case ADUSER:
            case LOCALUSER:
                removeButton.setText(getString(R.string.remove_collaborator));
                return;
        }
    }

    private void updateResendButtonVisibility() {
        // Groups never get a resend button. User and external recipients get one only when they
        // were not newly added; any other kind keeps the layout's visibility.
        switch (share.getOwner().getKind()) {
            case LOCALGROUP:
            case ADGROUP:
                resendButton.setVisibility(View.GONE);
                return;
            case ADUSER:
            case LOCALUSER:
            case EXTERNAL:
                resendButton.setVisibility(newlyAdded?View.GONE : View.VISIBLE);
                return;
        }
    }

    /**
     * The label is set for any permission, but the icon and the share's stored permission change
     * only for the four listed values. The tint at the end applies to whichever drawable the icon
     * holds afterwards.
     */
    void updateAccessMode(LinkPermission permission) {

        accessModeText.setText(CollaboratorViews.getAccessModeLabel(getActivity(), permission));

        switch (permission) {
            case READWRITE:
                this.accessModeIcon.setImageResource(R.drawable.editor);
                share.setPermission(LinkPermission.READWRITE);
                break;
            case READONLY:
                this.accessModeIcon.setImageResource(R.drawable.read_only);
                share.setPermission(LinkPermission.READONLY);
                break;
            case PREVIEWONLY:
                this.accessModeIcon.setImageResource(R.drawable.preview_only);
                share.setPermission(LinkPermission.PREVIEWONLY);
                break;
            case NONE:
                this.accessModeIcon.setImageResource(R.drawable.no_access);
                share.setPermission(LinkPermission.NONE);
                break;
            default:
                break;
        }

        // Tints the icon's current drawable after it has been replaced above, so each new image
        // takes the icon color.
        accessModeIcon.getDrawable().setTint(getResources().getColor(R.color.iconsColor));

    }

    /**
     * Each id must exist in collaborator_permission_menu, because tintMenuIcons calls getIcon on
     * findItem's result with no null check on the item.
     */
    private static final int[] accessModeIds = new int[]{
            R.id.access_mode_read_write,
            R.id.access_mode_read_only,
            R.id.access_mode_preview_only,
            R.id.access_mode_no_access};

    private void tintMenuIcons(Menu menu) {
        if (null == menu) {
            return;
        }
        for (int id : accessModeIds) {
            Drawable icon = menu.findItem(id).getIcon();
            if (null == icon) {
                continue;
            }
            // Wrapping with DrawableCompat lets setTint work across API levels; the wrapped
            // drawable is then set back on the item so the menu shows the tinted icon.
            icon = android.support.v4.graphics.drawable.DrawableCompat.wrap(icon);
            android.support.v4.graphics.drawable.DrawableCompat.setTint(icon,
                    android.support.v4.content.ContextCompat.getColor(getContext(), R.color.iconsColor));
            menu.findItem(id).setIcon(icon);
        }
    }

    private void showAccessModePopup() {

        // The popup is anchored to the access-mode anchor view, and a menu choice goes back to
        // this fragment through AccessMenuListener.
        PopupMenuHelper popup = new PopupMenuHelper(getActivity(), accessModeAnchor);
        MenuInflater inflater = popup.getMenuInflater();

        popup.setOnMenuItemClickListener(new AccessMenuListener(this));
        inflater.inflate(R.menu.collaborator_permission_menu, popup.getMenu());

        // When the policy's access level is ReadOnly, the read-write option is hidden.
        if (settings.invitePermissions.access == SharedItem.Access.ReadOnly) {
            popup.getMenu().findItem(R.id.access_mode_read_write).setVisible(false);
        }

        MenuItem mi = popup.getMenu().findItem(R.id.access_mode_preview_only);

        // The clause in brackets reduces to "preview enabled or share locked". With a non-negative
        // version comparison: locked gives true; unlocked with preview enabled gives true;
        // unlocked with preview disabled gives false. A negative comparison hides the option in
        // every case.
        boolean previewPermissionsAllowed = StringUtils.compareVersions(appVersion, "5.5.0") >= 0
                && (settings.previewStatus.enabled && !share.isLocked() || share.isLocked());

        if (previewPermissionsAllowed) {
            mi.setVisible(true);
        } else {
            mi.setVisible(false);
        }

        tintMenuIcons(popup.getMenu());

        popup.showMenu();

    }

    void updateVerificationMethod(ShareChannel method) {

        // The email switch is used only for EXTERNAL collaborators when the policy allows more
        // than email-only protection, and only in that case is the channel written to the share.
        // In every other case the whole protection layout is hidden and the channel is left as it
        // was.
        if (collaborator.getKind() == RecipientKind.EXTERNAL && !(isEmailOnly())) {
            verifyByEmailSwitch.setChecked(method == ShareChannel.EMAIL);
            share.setChannel(method);
        }
        else {
            protectionLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDateSelected(Date date) {
        // The picked date is stored as the share's createdAt, the value refreshExpiration passes
        // to setDate.
        share.setCreatedAt(date);
    }

    // Today plus the policy's maximum number of days, or null when no maximum is set.
    private Date computeExpirationDate() {

        // For example, maxDays 7 gives the moment seven calendar days from now; a value of 0 or
        // less returns null.
        Date expirationDate = null;
        int maxDays = settings.invitePermissions.limits.shareMaxValidityDuration;

        if (maxDays > 0){
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, maxDays);
            expirationDate = cal.getTime();
        }
        return expirationDate;
    }

    private void showExpirationDatePicker() {
        // The date layout always opens the picker with true. The switch path opens it with false,
        // and only once the switch is checked.
        expirationController.show(getActivity(), computeExpirationDate(), true);
    }

    private void handleExpireSwitch() {
        if (expireLinkSwitch.isChecked()) {
            expirationController.show(getActivity(), computeExpirationDate(), false);
        }
    }

    private boolean isEmailOnly() {

        SharedItem.ShareType[] allowedTypes = settings.invitePermissions.limits.protectionLevels;
        // Examples: [Email] gives true; [Email, another type] gives false; an empty array gives
        // false. protectionLevels must not be null.
        return allowedTypes.length == 1 && allowedTypes[0].equals(SharedItem.ShareType.Email);
    }

    /**
     * Every edit ends in onEditFinished on the host activity, which must implement
     * CollaboratorEditListener for this cast to succeed.
     */
    private void notifyListener(boolean modified) {
        ((CollaboratorEditListener) getActivity()).onEditFinished();
    }

    private void removeCollaborator() {
        ((CollaboratorEditListener) getActivity()).onRemoveCollaborator(collaborator);
    }

    private void resendInvitation() {
        ((CollaboratorEditListener) getActivity()).onResendInvitation(share);
    }

    @Override
    public void onClick(View view) {

        // Back, resend and remove return without notifying. The expiry switch, date layout, email
        // switch and access-mode cases break to notifyListener, which therefore runs as soon as a
        // picker or popup opens, before the user picks anything. Unknown ids return.
        switch (view.getId()) {

            case R.id.editCollaborationBackButton:
                getActivity().onBackPressed();
                return;
            case R.id.linkExpireLinkSwitch:
                handleExpireSwitch();
                break;
            case R.id.linkExpirationDateLayout:
                showExpirationDatePicker();
                break;
            case R.id.resend_invitation:
                resendInvitation();
                return;
            case R.id.remove_collaborator:
                removeCollaborator();
                return;
            case R.id.verify_by_email_switch:
                // The switch's checked state after the click picks EMAIL when on and PUBLICLINK
                // when off.
                updateVerificationMethod(((Switch) view).isChecked() ? ShareChannel.EMAIL : ShareChannel.PUBLICLINK);
                break;
            case R.id.access_mode_switch:
                showAccessModePopup();
                break;
            default:
                return;
        }

        notifyListener(true);
    }

    /**
     * This fragment calls only onEditFinished, onRemoveCollaborator and onResendInvitation.
     */
    public interface CollaboratorEditListener {
        void onEditFinished();
        void onEditFailed(String message);
        void onCollaboratorUpdated(ShareItem collaborator);
        void onRemoveCollaborator(ShareItem collaborator);
        void onResendInvitation(ShareDetail share);
    }
}
