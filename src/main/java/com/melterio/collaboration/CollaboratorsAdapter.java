/*
 * Lists collaborators in a RecyclerView, with one extra footer row after them when showTooMany is
 * set. Collaborator rows are bound through InviteeHolder with the listener, and the footer uses
 * TooManyResultsHolder. Neither setter notifies the view, so the caller must set both values and
 * then call notifyDataSetChanged.
 */
package com.melterio.collaboration;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.session.ServiceRegistry;
import app.usecase.api.model.ShareItem;

import com.melterio.collaboration.sharing.InviteeHolder;
import com.melterio.collaboration.sharing.TooManyResultsHolder;

import java.util.List;

import pt.ptempresas.android.dvirtual360.R;

public class CollaboratorsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ShareItem> collaborators;
    private boolean showTooMany = false;
    private ServiceRegistry session;
    private CollaborationListener listener;

    public CollaboratorsAdapter(ServiceRegistry session, CollaborationListener listener) {
        this.session = session;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 even when the flag is set. Five collaborators with the flag set give
        // 6 rows, and the footer sits at position 5.
        return null != collaborators ? collaborators.size() + (showTooMany ? 1: 0) : 0;
    }

    public void setCollaborators(List<ShareItem> collaborators) {
        this.collaborators = collaborators;
    }

    // Type 1 is the extra last row telling that not all collaborators are listed.
    @Override
    public int getItemViewType(int position) {
        // Position equal to the list size is the slot just after the last collaborator, which
        // exists only when the footer is counted.
        if (showTooMany && (position == collaborators.size())) {
            return 1;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case 0: {
                View v = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.collaborator_row, parent, false);
                return new InviteeHolder(parent.getContext(), v, listener);
            }
            case 1: {
                View v = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.collaboration_too_many_msg, parent, false);
                return new TooManyResultsHolder(parent.getContext(), v);
            }
        }
        // getItemViewType produces only 0 and 1, so this null return is reached only for other
        // types.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The row type is worked out again from the position, so the list and the flag must not
        // change between notifyDataSetChanged and binding, or the holder cast could fail.
        int type = getItemViewType(position);

        switch (type) {
            case 0:
                ShareItem share = collaborators.get(position);
                ((InviteeHolder)holder).bind(share);
                break;
            case 1:
                ((TooManyResultsHolder)holder).setResultsVisible(true);
                break;
        }
    }

    /**
     * Takes effect at the next notifyDataSetChanged, because getItemCount and getItemViewType read
     * this flag.
     */
    public void setShowTooMany(boolean showTooMany) {
        this.showTooMany = showTooMany;
    }
}
