/*
 * Holds a list header row with a title label and a search field. When the search field gains
 * focus, FocusClickWrapper turns that into a call on the given click listener.
 */
package com.melterio.collaboration.sharing;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import pt.ptempresas.android.dvirtual360.R;

public class CollaborateHeaderHolder extends RecyclerView.ViewHolder {

    private Context context;
    private TextView headerView;
    private EditText searchField;


    public CollaborateHeaderHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        headerView = (TextView) itemView.findViewById(R.id.collaborateHeader);
        searchField = (EditText) itemView.findViewById(R.id.dummySearchCollaborator);
    }

    /**
     * The field is null-checked because findViewById returns null when the inflated layout lacks
     * that id; in that case no listener is attached and the call does nothing.
     */
    public void setSearchListener(View.OnClickListener clickListener) {
        if (searchField != null) {
            searchField.setOnFocusChangeListener(new FocusClickWrapper(this, clickListener));
        }
    }

    /**
     * Only the title label changes here; the search field is left as it is.
     */
    public void setHeaderText(String label) {
        headerView.setText(label);
    }
}
