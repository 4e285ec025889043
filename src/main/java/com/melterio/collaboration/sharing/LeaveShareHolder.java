/*
 * Holds a row with one button tied to the SharedItem given at construction. Each press hands that
 * same item to the listener's onFolderChanged. The item is fixed for the life of the holder, so a
 * recycled row keeps reporting the item it was built with.
 */
package com.melterio.collaboration.sharing;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import app.session.SharedItem;
import com.melterio.collaboration.CollaborationListener;
import pt.ptempresas.android.dvirtual360.R;

public class LeaveShareHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Button leaveButton;
    private CollaborationListener listener;
    private SharedItem item;

    public LeaveShareHolder(View itemView, CollaborationListener listener, SharedItem item) {
        super(itemView);
        this.item = item;
        this.listener = listener;
        leaveButton = (Button) itemView.findViewById(R.id.leave_share_collaborator);
        leaveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        listener.onFolderChanged(this.item);
    }
}
