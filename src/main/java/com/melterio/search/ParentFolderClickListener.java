/*
 * Opens the file browser at the parent folder of the search result the sheet shows. It clears the
 * search store and finishes the search screen.
 */
package com.melterio.search;

import android.content.Intent;
import android.view.View;

import app.session.SharedItem;
import app.session.StringUtils;
import com.melterio.fileBrowser.FileBrowserActivity;

class ParentFolderClickListener
  implements View.OnClickListener
{
  final SearchItemFragment fragment;

  ParentFolderClickListener(SearchItemFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view)
  {
    // The item is read before clearSearchStore runs, because its href is needed for the start
    // path.
    SharedItem item = this.fragment.searchStore.getItem(this.fragment.itemPosition);
    this.fragment.clearSearchStore();
    Intent intent = new Intent(this.fragment.hostActivity, FileBrowserActivity.class);
    intent.setFlags(67108864);
    // The file browser gets the parent of the item's href as its startHref extra.
    intent.putExtra("startHref", StringUtils.getParentPath(item.href));
    this.fragment.hostActivity.startActivity(intent);
    this.fragment.hostActivity.finish();
  }
}
