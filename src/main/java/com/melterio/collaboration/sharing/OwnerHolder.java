/*
 * Shows the share owner in a row: always an initials avatar rather than a type icon, the owner's
 * email and display name, and a fixed localized owner label in the access line. Unlike the other
 * person rows it ignores the recipient kind and has no click handling.
 */
package com.melterio.collaboration.sharing;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.usecase.api.model.ShareItem;
import pt.ptempresas.android.dvirtual360.R;

public class OwnerHolder extends RecyclerView.ViewHolder {

    private Context context;
    private TextView avatarView;
    private TextView nameView;
    private TextView accessModeView;
    private ImageView typeIcon;


    public OwnerHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        avatarView = (TextView) itemView.findViewById(R.id.inviteeAvatar);
        nameView = (TextView) itemView.findViewById(R.id.inviteeName);
        accessModeView = (TextView) itemView.findViewById(R.id.shareAccessMode);
        typeIcon = (ImageView) itemView.findViewById(R.id.inviteeTypeImg);

    }

    public void bind(ShareItem owner) {

        typeIcon.setVisibility(View.GONE);
        avatarView.setVisibility(View.VISIBLE);
        String avatar = (owner.getEmail().isEmpty() ? "" : owner.getEmail().substring(0, 1).toUpperCase()) +
                (owner.getDisplayName().isEmpty() ? "" : owner.getDisplayName().substring(0, 1).toUpperCase());
        avatarView.setText(avatar);
        nameView.setText(owner.getEmail() + " " + owner.getDisplayName());

        accessModeView.setText(context.getString(R.string.share_owner));
    }
}
