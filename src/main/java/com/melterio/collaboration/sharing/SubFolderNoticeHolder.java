/*
 * Fills a static notice row once, at construction, based on the item type. Only type 9 sets text:
 * the localized sub-folder notice with the root folder name formatted into it. Other types leave
 * the inflated layout unchanged, and with no bind step a recycled holder keeps its first text.
 */
package com.melterio.collaboration.sharing;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import pt.ptempresas.android.dvirtual360.R;

public class SubFolderNoticeHolder extends RecyclerView.ViewHolder {


    public SubFolderNoticeHolder(Context context, View itemView, int itemType) {
        super(itemView);

        switch (itemType) {
            // sub folders are not synced
            case 9:
                String sSyncNotice = context.getString(R.string.no_sync_for_sub_folders);
                sSyncNotice = String.format(sSyncNotice, context.getString(R.string.root_folder_name));

                TextView notice = (TextView)itemView.findViewById(R.id.extra_details);
                notice.setText(sSyncNotice);
                break;
        }

    }

}
