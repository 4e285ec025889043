/*
 * Shows one invitee candidate in a recycler row. bind picks an icon or initials and a name by
 * recipient kind, then a subtitle, and hides the subtitle layout when the subtitle is empty. A tap
 * anywhere on the row passes the last bound ShareItem to the listener's onCollaboratorLongPressed.
 */
package com.melterio.collaboration.sharing;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.usecase.api.model.ShareItem;
import com.melterio.collaboration.CollaborationListener;
import pt.ptempresas.android.dvirtual360.R;

public class InviteeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    CollaborationListener listener;
    private Context context;
    private TextView avatarView;
    private TextView nameView;
    private TextView accessModeView;
    private ShareItem collaborator;
    private LinearLayout accessLayout;
    private ImageView typeIcon;
    private LinearLayout rowLayout;

    public InviteeHolder(Context context, View itemView, CollaborationListener listener) {
        super(itemView);
        this.context = context;
        avatarView = (TextView) itemView.findViewById(R.id.inviteeAvatar);
        nameView = (TextView) itemView.findViewById(R.id.inviteeName);
        accessModeView = (TextView) itemView.findViewById(R.id.shareAccessMode);
        typeIcon = (ImageView) itemView.findViewById(R.id.inviteeTypeImg);
        this.listener = listener;

        rowLayout = (LinearLayout) itemView.findViewById(R.id.collaboratorLayoutRowView);
        accessLayout = (LinearLayout) itemView.findViewById(R.id.invitee_shared_access_layout);

        rowLayout.setOnClickListener(this);
    }

    /**
     * Enabled items get the localized recently-used label. Other items show their note, which may
     * be null or empty; bind then hides the subtitle layout.
     */
    private String getSubtitle(ShareItem item) {
        String subtitle;
        if (item.isEnabled()) {
            subtitle = context.getString(R.string.recently_used);
        } else {
            subtitle = item.getNote();
        }
        return subtitle;
    }

    public void bind(ShareItem item) {
        this.collaborator = item;

        // Both visuals are reset before the switch, so a recycled row shows only the one that
        // matches the new kind. Unlisted kinds keep both hidden and leave the previous name text
        // in place.
        typeIcon.setVisibility(View.GONE);
        avatarView.setVisibility(View.GONE);

        switch (item.getKind()) {

            case EXTERNAL:
                typeIcon.setVisibility(View.VISIBLE);
                typeIcon.setImageResource(R.drawable.email);
                nameView.setText(item.getNote());
                break;
            case LOCALGROUP:
            case ADGROUP:
                typeIcon.setVisibility(View.VISIBLE);
                typeIcon.setImageResource(R.drawable.team_icon);
                nameView.setText(item.getName());
                break;
            case LOCALUSER:
            case ADUSER:
                avatarView.setVisibility(View.VISIBLE);
                // Same initials rule as CollaboratorViews.bindTypeIcon: the first character of
                // email and of display name, upper-cased, each skipped when empty.
                String avatar = (item.getEmail().isEmpty() ? "" : item.getEmail().substring(0, 1).toUpperCase()) +
                        (item.getDisplayName().isEmpty() ? "" : item.getDisplayName().substring(0, 1).toUpperCase());
                avatarView.setText(avatar);
                nameView.setText(item.getEmail() + " " + item.getDisplayName());
        }

        accessModeView.setText(getSubtitle(item));

        // Reads back the view's text rather than the subtitle string, so a null subtitle, which
        // TextView shows as empty, also hides the layout.
        if (accessModeView.getText().length() == 0) {
            accessLayout.setVisibility(View.GONE);
        } else {
            accessLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * collaborator is null until bind runs, so a click before the first bind passes null.
     */
    @Override
    public void onClick(View view) {
        listener.onCollaboratorLongPressed(collaborator);
    }


}
