/*
 * Builds one toggle row for a sharing option chosen by position. The constructor wires the switch
 * first, then fills title and details for positions 6, 7, 8 and 10; for 10, the title is greyed
 * and the switch disabled when enabled is false. Each toggle reports the stored position and the
 * switch's new checked state to the listener's onPermissionChanged.
 */
package com.melterio.collaboration.sharing;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import app.session.SharedItem;
import com.melterio.collaboration.CollaborationListener;
import pt.ptempresas.android.dvirtual360.R;

public class SharingOptionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Switch sharingSwitch;
    /**
     * Set by bindSwitch and sent back with every toggle.
     */
    private int position;
    private SharedItem item;
    private boolean enabled;
    private CollaborationListener listener;

    public SharingOptionHolder(Context context, View itemView, CollaborationListener listener,
                               boolean checked, SharedItem item, int position, boolean enabled) {
        super(itemView);
        this.item = item;
        this.enabled = enabled;
        this.listener = listener;

        // Order matters: bindText may disable sharingSwitch, which bindSwitch assigns. Swapping
        // these two calls would throw NullPointerException at position 10 when enabled is false.
        bindSwitch(itemView, checked, position);
        bindText(context, position);
    }

    private void bindText(Context context, int position) {

        // The type word inserted into the details text depends on item.isPublic: true gives the
        // folder string, false the file string.
        String sRecipientType = item.isPublic ?
                context.getString(R.string.folder) :
                context.getString(R.string.file);

        TextView title = (TextView) itemView.findViewById(R.id.sharing_option_title);
        TextView details = (TextView) itemView.findViewById(R.id.sharing_option_details);
        String sTitle = "";
        String sDetails  = "";

        // Any other position returns before setting text, so title and details keep whatever the
        // layout holds.
        switch (position) {

            // allow reshare
            case 7:
                sTitle = context.getString(R.string.allow_reshare);
                sDetails = String.format(context.getString(R.string.allow_reshare_details), sRecipientType);
                break;
            // team project
            case 6:
                sTitle = context.getString(R.string.this_is_a_team_project);
                sDetails = context.getString(R.string.joint_ownership_of_the_folder_by_all_the_team);
                break;
            // allow sync
            case 8:
                sTitle = context.getString(R.string.allow_sync);
                sDetails = String.format(context.getString(R.string.allow_sync_details), sRecipientType);
                break;
            // windows ACL
            case 10:
                sTitle = context.getString(R.string.enable_win_acl);
                // Only the disabled case changes the colour and the switch state; with enabled
                // true the row keeps its layout defaults. This case sets no details, so sDetails
                // stays empty.
                if (!enabled) {
                    title.setTextColor(ContextCompat.getColor(context, R.color.textGentleColor));
                    sharingSwitch.setEnabled(false);
                }
                break;
            default:
                return;
        }

        title.setText(sTitle);
        // The details view is null-checked because findViewById returns null when the layout lacks
        // that id.
        if (details != null)
            details.setText(sDetails);
    }

    void bindSwitch(View itemView, boolean checked, int position) {
        this.position = position;
        sharingSwitch = (Switch) itemView.findViewById(R.id.sharing_option_switch);
        sharingSwitch.setChecked(checked);
        sharingSwitch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A Switch toggles itself before calling its click listener, so isChecked reports the
        // state after the tap.
        listener.onPermissionChanged(position, sharingSwitch.isChecked());
    }
}
