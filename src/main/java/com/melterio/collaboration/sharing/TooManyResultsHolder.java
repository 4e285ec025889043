/*
 * Holds a row made of a header and a hint about narrowing a search, which are shown or hidden
 * together.
 */
package com.melterio.collaboration.sharing;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import pt.ptempresas.android.dvirtual360.R;

public class TooManyResultsHolder extends RecyclerView.ViewHolder {

    private Context context;
    private TextView tooManyHeader;
    private TextView narrowHint;


    public TooManyResultsHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        tooManyHeader = (TextView) itemView.findViewById(R.id.too_many_results_header);
        narrowHint = (TextView) itemView.findViewById(R.id.narrow_your_search);
    }

    /**
     * Both views always get the same visibility: true makes them VISIBLE, false makes them GONE so
     * they take no space in the list.
     */
    public void setResultsVisible(boolean isVisible) {
        int visibility;
        visibility = isVisible ? View.VISIBLE : View.GONE;
        tooManyHeader.setVisibility(visibility);
        narrowHint.setVisibility(visibility);
    }
}
