/*
 * Static helpers that turn share model values into row text and icons; CollaboratorHolder uses
 * them. They map a permission to a localized access label and a recipient kind to a display name
 * and a type icon or initials avatar. They also fill the added-by and details lines, switching
 * each target view's visibility as they go.
 */
package com.melterio.collaboration.sharing;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.usecase.api.model.LinkPermission;
import app.usecase.api.model.RecipientKind;
import app.usecase.api.model.ShareDetail;
import app.usecase.api.model.ShareItem;
import pt.ptempresas.android.dvirtual360.R;

public class CollaboratorViews {

    /**
     * Each of the four listed permissions maps to one string resource. Any other value returns an
     * empty string, which lets callers hide the access line. A null permission throws
     * NullPointerException from the switch.
     */
    public static String getAccessModeLabel(Context context, LinkPermission linkPermission) {

        int resourceId;

        switch (linkPermission) {
            case READONLY:
                resourceId = R.string.accessModeReadOnly;
                break;
            case READWRITE:
                resourceId = R.string.accessModeReadWrite;
                break;
            case PREVIEWONLY:
                resourceId = R.string.accessModePreviewOnly;
                break;
            case NONE:
                resourceId = R.string.accessModeNoAccess;
                break;
            default:
                return "";
        }

        return context.getString(resourceId);
    }

    public static String getCollaboratorName(ShareItem collaborator) {

        switch (collaborator.getKind()) {

            case EXTERNAL:
                return collaborator.getNote();
            case LOCALGROUP:
            case ADGROUP:
                return collaborator.getName();
            case LOCALUSER:
            case ADUSER:
                return collaborator.getEmail() + " " + collaborator.getDisplayName();
            default:
                return "";
        }
    }

    /**
     * The line is shown only when the share has a parent and that parent's name differs from the
     * item's name. The text is then the localized pattern filled with the parent's email and
     * display name, in that order. Otherwise the view is hidden and its text cleared, so a
     * recycled row keeps no old value.
     */
    public static void bindAddedBy(Context context, TextView addedByView, ShareItem item, ShareDetail share) {
        ShareItem parent = share.getParent();
        String text = "";
        if (parent != null && !item.getName().equals(parent.getName())) {
            addedByView.setVisibility(View.VISIBLE);
            text = String.format(context.getString(R.string.shareAddedBy), parent.getEmail(), parent.getDisplayName());
        } else {
            addedByView.setVisibility(View.GONE);
        }
        addedByView.setText(text);
    }

    /**
     * The icon and the avatar are both hidden first, so a recycled row never shows both; the
     * switch then reveals the one that fits the kind. Unlisted kinds leave both hidden, and the
     * name is always set last.
     */
    public static void bindTypeIcon(ShareItem item, ImageView typeIcon, TextView avatarView,
                                    TextView nameView) {
        typeIcon.setVisibility(View.GONE);
        avatarView.setVisibility(View.GONE);

        switch (item.getKind()) {

            case EXTERNAL:
                typeIcon.setVisibility(View.VISIBLE);
                typeIcon.setImageResource(R.drawable.email);
                break;
            case LOCALGROUP:
            case ADGROUP:
                typeIcon.setVisibility(View.VISIBLE);
                typeIcon.setImageResource(R.drawable.team_icon);
                break;
            case LOCALUSER:
            case ADUSER:
                avatarView.setVisibility(View.VISIBLE);
                String avatar = (item.getEmail().isEmpty() ? "" : item.getEmail().substring(0, 1).toUpperCase()) +
                        (item.getDisplayName().isEmpty() ? "" : item.getDisplayName().substring(0, 1).toUpperCase());
                avatarView.setText(avatar);
        }

        nameView.setText(getCollaboratorName(item));
    }

    /**
     * External items hide the view without touching its text. Other items show the note when it is
     * non-empty; a null or empty note hides the view and clears the text.
     */
    public static void bindDetails(ShareItem item, TextView detailsView) {
        String text;

        if (item.getKind() == RecipientKind.EXTERNAL) {
            detailsView.setVisibility(View.GONE);
        } else {
            if (item.getNote() == null || item.getNote().length() == 0) {
                detailsView.setVisibility(View.GONE);
                text = "";
            } else {
                detailsView.setVisibility(View.VISIBLE);
                text = item.getNote();
            }

            detailsView.setText(text);
        }
    }
}
