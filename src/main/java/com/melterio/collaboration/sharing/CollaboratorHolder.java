/*
 * Shows one existing collaborator of a share in a recycler row and lets permitted users open it
 * for editing. The constructor fixes the collaborator, service registry and permission flags. bind
 * then supplies the ShareDetail, fills the icon, name, date, access mode and added-by text through
 * CollaboratorViews, and shows the info icon only when canEdit passes. Clicks on the row or the
 * info icon run canEdit again and, if it passes, hand the bound detail, the collaborator and
 * canShare to the CollaborationListener. bind must run before any click, since canEdit reads the
 * bound detail.
 */
package com.melterio.collaboration.sharing;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.platform.RelativeTimeFormatter;
import app.session.ServiceRegistry;
import app.transport.UserSettings;
import app.usecase.api.model.ShareDetail;
import app.usecase.api.model.ShareItem;
import com.melterio.collaboration.CollaborationListener;

import java.util.Date;

import pt.ptempresas.android.dvirtual360.R;

public class CollaboratorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    CollaborationListener listener;
    boolean canShare;
    ServiceRegistry locator;
    private Context context;
    private TextView avatarView;
    private TextView nameView;
    private TextView addedByView;
    private TextView accessModeView;
    private TextView expirationView;
    private TextView expirationSeparator;
    private ShareItem collaborator;
    private LinearLayout accessLayout;
    private ImageView typeIcon;
    private ImageView infoIcon;
    private LinearLayout rowLayout;
    /**
     * Set by bind and null until the first bind; canEdit reads it on every bind and click.
     */
    private ShareDetail item;
    private boolean isOwner;

    public CollaboratorHolder(Context context, View itemView, CollaborationListener listener,
                              ShareItem collaborator,
                              ServiceRegistry locator, boolean canShare, boolean isOwner) {
        super(itemView);
        this.context = context;
        expirationSeparator = (TextView) itemView.findViewById(R.id.shareExpirationSeparator);
        avatarView = (TextView) itemView.findViewById(R.id.inviteeAvatar);
        nameView = (TextView) itemView.findViewById(R.id.inviteeName);
        expirationView = (TextView) itemView.findViewById(R.id.shareExpiration);
        accessLayout = (LinearLayout) itemView.findViewById(R.id.invitee_shared_access_layout);
        accessModeView = (TextView) itemView.findViewById(R.id.shareAccessMode);
        addedByView = (TextView) itemView.findViewById(R.id.inviteeAddedBy);
        typeIcon = (ImageView) itemView.findViewById(R.id.inviteeTypeImg);
        infoIcon = (ImageView) itemView.findViewById(R.id.collaboratorInfo);

        this.collaborator = collaborator;
        this.locator = locator;
        this.listener = listener;
        this.canShare = canShare;
        this.isOwner = isOwner;

        rowLayout = (LinearLayout) itemView.findViewById(R.id.collaboratorLayoutRowView);
        rowLayout.setOnClickListener(this);
        infoIcon.setOnClickListener(this);
    }

    /**
     * Editing is allowed if any of four checks holds, tried in order with short-circuiting: the
     * row's collaborator is the signed-in user, the holder was built for the owner, the share has
     * no parent, or the signed-in username equals the parent's name. UserSettings is looked up
     * from the registry on each call, so a changed username is picked up on the next click.
     */
    private boolean canEdit() {
        ShareItem parent = item.getParent();

        String currentUser = locator.get(UserSettings.class).getUsername();

        return isCurrentUserCollaborator() ||
                isOwner ||
                parent == null ||
                currentUser.equals(parent.getName());
    }

    /**
     * An exact, case-sensitive String.equals between the username from UserSettings and the
     * collaborator's name.
     */
    private boolean isCurrentUserCollaborator() {
        String sUsername = locator.get(UserSettings.class).getUsername();
        String sRecipientName = collaborator.getName();

        return sUsername.equals(sRecipientName);
    }

    /**
     * A null date returns an empty label and hides the separator. Any other date shows the
     * separator and joins the localized prefix, a space and the absolute date. The separator
     * visibility is set here as a side effect, so the returned label must go to the same row.
     */
    private String formatExpiration(Date value) {

        String label = "";

        if (value != null) {
            expirationSeparator.setVisibility(View.VISIBLE);
            label = context.getString(R.string.publicLinkExpiresOn) + " " + RelativeTimeFormatter.formatAbsoluteDate(value);
        } else {
            expirationSeparator.setVisibility(View.GONE);
        }

        return label;
    }

    public void bind(ShareDetail item) {
        this.item = item;

        // Icon, avatar and name come from the detail's owner, not from the collaborator passed to
        // the constructor.
        CollaboratorViews.bindTypeIcon(this.item.getOwner(), this.typeIcon, this.avatarView, this.nameView);

        // Show icon only if user can edit the share
        infoIcon.setVisibility(canEdit() ? View.VISIBLE : View.GONE);

        expirationView.setText(formatExpiration(this.item.getCreatedAt()));

        accessModeView.setText(CollaboratorViews.getAccessModeLabel(context, this.item.getPermission()));
        // The added-by line appears only when the detail has a parent whose name differs from the
        // constructor's collaborator.
        CollaboratorViews.bindAddedBy(context, this.addedByView, this.collaborator, this.item);

        // Hides the layout when both labels are empty and shows it otherwise.
        if (accessModeView.getText().length() == 0 &&
                expirationView.getText().length() == 0) {
            accessLayout.setVisibility(View.GONE);
        } else {
            accessLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The row and the info icon both route here. The row stays clickable even when the info icon
     * is hidden, so the edit check runs again before the listener is notified.
     */
    @Override
    public void onClick(View v) {
        if (canEdit()) {
            listener.onCollaboratorUpdated(item, collaborator, canShare);
        }
    }
}
