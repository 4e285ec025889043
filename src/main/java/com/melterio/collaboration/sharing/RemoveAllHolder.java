/*
 * Holds a row with a single button. Each press is forwarded to the CollaborationListener's onError
 * callback with no arguments, and the holder keeps no other state.
 */
package com.melterio.collaboration.sharing;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.melterio.collaboration.CollaborationListener;
import pt.ptempresas.android.dvirtual360.R;

public class RemoveAllHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Button removeAllButton;
    private CollaborationListener listener;

    public RemoveAllHolder(View itemView, CollaborationListener listener) {
        super(itemView);
        this.listener = listener;
        removeAllButton = (Button) itemView.findViewById(R.id.remove_all_collaborator);
        removeAllButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        listener.onError();
    }
}
