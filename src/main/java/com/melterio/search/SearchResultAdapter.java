/*
 * RecyclerView adapter that shows SearchResult items in the file browser row layout. setItems only
 * swaps the list reference and does not notify the RecyclerView, so the caller must trigger a
 * refresh; a null list gives zero rows. onBindViewHolder fills the icon, title and indicators, and
 * styleRow picks colours, strike-through and the text of both detail lines from the deleted flag
 * and the preview-only permission. Taps on a row or its info button go to ResultListener with the
 * holder's adapter position.
 */
package com.melterio.search;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import app.platform.PlainActivity;
import app.session.SharedItem;
import com.melterio.fileBrowser.FileBrowserAdapter2;
import pt.ptempresas.android.dvirtual360.R;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ResultViewHolder> {
    private final ResultListener listener;
    private List<SearchResult> items;
    private PlainActivity context;

    public interface ResultListener {
        void onItemOpen(int position);
        void onItemInfo(int position);
    }
    public SearchResultAdapter(ResultListener listener,PlainActivity context) {
        this.listener = listener;
        this.context=context;
    }
    /**
     * Sets every styled property in both branches because rows are recycled, and returns the text
     * for the main details line. Example: for a deleted item with deletedBy "X" and details "2
     * KB", the secondary line shows "2 KB" and the main line shows the deletedBy string followed
     * by "X". If deletedBy is null, the details come back unchanged.
     */
    private CharSequence styleRow(ImageView icon, TextView title, TextView subtitle, TextView resultInfo, boolean isDeleted, String deletedBy, CharSequence name2, boolean hideinfoButton) {
        // Cleared first so a recycled row keeps no text from the item bound before.
        resultInfo.setText("");

        if (isDeleted) {

            // OR adds strike-through and keeps any other paint flags already set.
            title.setPaintFlags(title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            title.setTextColor(context.getResources().getColor(R.color.disabled));
            subtitle.setTextColor(context.getResources().getColor(R.color.disabled));
            resultInfo.setTextColor(context.getResources().getColor(R.color.disabled));
            FileBrowserAdapter2.desaturate(icon);
            if (null != deletedBy) {
                if (null != name2)
                    resultInfo.setText(name2);
                // This replaces the returned value, so the original details stay only on the
                // secondary line set just above.
                name2 = context.getString(R.string.deletedBy) + deletedBy;
            }
        } else {
            // Clears only the strike-through bit, undoing what a deleted item set on this recycled
            // row.
            title.setPaintFlags(title.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
            title.setTextColor(context.getResources().getColor( android.R.color.black));
            subtitle.setTextColor(context.getResources().getColor( android.R.color.black));
            resultInfo.setTextColor(context.getResources().getColor( android.R.color.black));

            // Clearing the colour filter and restoring alpha to 255 resets any icon styling left
            // from a deleted item bound earlier.
            icon.setColorFilter(null);
            icon.setAlpha(255);

            // Preview-only rows put the permission notice on the secondary line, because their
            // info button is hidden in onBindViewHolder.
            if (hideinfoButton)
            {
                resultInfo.setText(context.getString(R.string.permissionPreviewOnly));
            }
        }

        return name2;
    }
    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(final ResultViewHolder holder, int position) {
        SearchResult item = items.get(position);
        holder.icon.setImageResource(item.iconRes);
        holder.name.setText(item.name);

        holder.infoButton.setImageResource(item.actionIconRes);

        // The preview-only test passed here and the one below that hides the info button must stay
        // in agreement.
        CharSequence name2 = styleRow(holder.icon, holder.name, holder.details, holder.secondaryDetails, item.deleted, item.deletedBy, item.details, (item.permission == SharedItem.Access.PreviewOnly) ? true : false);
        holder.details.setText(name2);

        if (item.permission == SharedItem.Access.PreviewOnly)
        {
            holder.infoButton.setVisibility(View.GONE);
        }
        else
        {
            holder.infoButton.setVisibility(View.VISIBLE);
        }

        holder.setIndicators(item.hasLink, item.shared, item.availableOffline);
    }
    public void setItems(List<SearchResult> items) {
        this.items = items;
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the root layout params from the XML, so explicit
        // params using the row height dimension are set next.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.file_browser_row, null);
        int h = (int) parent.getResources().getDimension(R.dimen.file_browser_row_height);
        v.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
        v.setClickable(true);
        return new ResultViewHolder(v);
    }
    /**
     * Looks up the row's views once per holder; the holder is also the click listener for both the
     * whole row and its info button.
     */
    public class ResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView icon;
        public TextView name;
        public TextView details;
        public TextView secondaryDetails;
        public ImageButton infoButton;
        public ImageView sharedIcon;
        public ImageView linkIcon;
        public LinearLayout offlineBadge;
        public ResultViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.fileBrowserRowIcon);
            name = (TextView) v.findViewById(R.id.fileBrowserRowName);
            details = (TextView) v.findViewById(R.id.fileBrowserRowDetails1);
            secondaryDetails = (TextView) v.findViewById(R.id.fileBrowserRowDetails2);
            infoButton = (ImageButton) v.findViewById(R.id.fileBrowserRowInfo);
            infoButton.setOnClickListener(this);
            v.setOnClickListener(this);
            sharedIcon = (ImageView) v.findViewById(R.id.fileBrowserRowIsShared);
            linkIcon = (ImageView) v.findViewById(R.id.fileBrowserRowHasLink);
            offlineBadge = (LinearLayout) v.findViewById(R.id.fileBrowserAvailableOffline);
        }
        /**
         * Each indicator uses GONE rather than INVISIBLE, so a hidden indicator takes no space in
         * the row.
         */
        public void setIndicators(boolean link, boolean shared, boolean offline) {
            linkIcon.setVisibility(link ? View.VISIBLE : View.GONE);
            sharedIcon.setVisibility(shared ? View.VISIBLE : View.GONE);
            offlineBadge.setVisibility(offline ? View.VISIBLE : View.GONE);
        }
        @Override
        public void onClick(View v) {
            // Clicks are dispatched by view id: the info button goes to onItemInfo, and any other
            // view, meaning the row itself, goes to onItemOpen. getAdapterPosition returns
            // RecyclerView.NO_POSITION (-1) while a pending adapter update hides the row, and that
            // value reaches the listener as is.
            if (R.id.fileBrowserRowInfo == v.getId()) {
                listener.onItemInfo(getAdapterPosition());
            } else {
                listener.onItemOpen(getAdapterPosition());
            }
        }
    }
}
