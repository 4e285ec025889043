package com.melterio.previousVersions;

import com.melterio.fileBrowser.itemInfo.ItemInfoSheet;

/**
 * Action sheet of an item that has previous versions. The base sheet already offers the
 * versions row for such items (settings.versioning), so it adds nothing of its own.
 */
public class VersionItemInfo extends ItemInfoSheet {
}
