/*
 * Turns SharedItem and offline-item data into display values for a file browser list: icon
 * resource ids, subtitles joining size, date and sharing markers, location titles with a bold
 * folder name, and per-position flags. Per-position methods fetch the item through the inherited
 * getItem and usually classify it by its recipient's container type before looking at isPublic.
 * Dates are shifted from the server time zone offset in UserSettings to the device zone, then
 * formatted by the registry's TimeFormatter. setItems supplies the list that isChecked reads.
 * setSharedWithMeMode switches getDescription to location titles for public items at the top
 * level.
 */
package com.melterio.fileBrowser;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.platform.PlainActivity;
import app.session.FolderInfo;
import app.session.FolderState;
import app.session.ServiceRegistry;
import app.session.SharedItem;
import app.session.StringUtils;
import app.transport.TimeFormatter;
import app.transport.UserSettings;
import com.melterio.storage.OfflineItemsManager.OfflineItem;

import pt.ptempresas.android.dvirtual360.R;

public class FileBrowserAdapter2 extends FileBrowserModel {

    protected final Context context;
    private final ServiceRegistry serviceLocator;
    /**
     * List given to setItems; isChecked tests membership in it. It stays null until setItems runs.
     */
    ArrayList<SharedItem> checkedItems;
    /**
     * Set by setSharedWithMeMode. When true, getDescription shows a location title for public
     * items while FolderState's title is empty.
     */
    private boolean sharedWithMeMode;

    public FileBrowserAdapter2(Context context, ServiceRegistry serviceLocator) {
        // The context must be a PlainActivity, otherwise this cast throws ClassCastException
        // before any field is set.
        super(serviceLocator, (PlainActivity) context);
        this.context = context;
        this.serviceLocator = serviceLocator;
    }

    /**
     * Container types are checked first, so a users container gets its own icon whatever its other
     * flags. Public items then get a backup, shared or plain folder icon. Other items are looked
     * up as a drawable named after their extension.
     */
    public static int iconResourceFor(Context context, SharedItem item)
    {
        if (item == null) {
            return R.drawable.no_extention;
        }
        if (containerType(item) != null) {
            if (containerType(item).equals("UsersContainer")) {
                return R.drawable.users;
            }
            if (containerType(item).equals("UsersFoldersContainer")) {
                return R.drawable.user_icon;
            }
        }
        if (item.isPublic) {
            if (containerType(item) != null && containerType(item).equals("Backup")) {
                return R.drawable.backup_folder;
            } else if (item.hasLinks || item.isShared) {
                return R.drawable.shared_folder;
            } else {

                return R.drawable.folder;
            }
        } else {
            String extension = item.extension;
            if (extension == null) {
                return R.drawable.no_extention;
            }
            try {
                // A purely numeric extension parses here and falls through to no_extention; only a
                // non-numeric one reaches the lookup in the catch block. For example, "pdf" looks
                // for a drawable named pdf.
                Integer.parseInt(extension);
            } catch (java.lang.Exception ignored) {
                int resourceId = context.getResources().getIdentifier(item.extension, "drawable", context.getPackageName());
                // getIdentifier returns 0 when no drawable has that name.
                if (resourceId != 0) {
                    return resourceId;
                } else {
                    return R.drawable.no_extention;
                }
            }
            return R.drawable.no_extention;
        }
    }

    /**
     * Builds "<in> <folder>", plus " • <time>" when itemTime is set. Example: "docs/reports/a.txt"
     * splits into three segments, so the parent segment "reports" is shown. A single-segment path
     * keeps the root folder name.
     */
    public static CharSequence folderTitle(Context context, TimeFormatter timeFormatter, String itemPath, Long itemTime)
    {
        String[] paths = StringUtils.urlDecode(itemPath).split("/");
        String folder = context.getString(R.string.root_folder_name);
        String folderName;
        // A four-segment path whose second segment is PreviousVersions names its first segment
        // instead, e.g. "docs/PreviousVersions/x/y" gives "docs".
        if (paths.length == 4 && paths[1].equals("PreviousVersions"))
            folderName = StringUtils.ellipsize(paths[0], 20, 7);
        else {
            if (paths.length >= 2) folder = paths[paths.length - 2];
            folderName = StringUtils.ellipsize(folder, 20, 7);
        }

        final String in = context.getString(R.string.in);
        String summary = in + " " + folderName;
        if (itemTime != null) {
            summary = summary + " \u2022 " + timeFormatter.format(itemTime);
        }
        // The summary begins with in, one space and folderName, which is the layout that
        // makeBoldTitle's offsets expect.
        return makeBoldTitle(folderName, in, summary);
    }

    /**
     * Bolds the characters right after in and one space, spanning folderName's length. With in
     * "in" and folderName "b", the span covers 3 to 4. summary must begin with in + " " +
     * folderName, or the wrong text is bolded, or setSpan throws if the end passes summary's
     * length.
     */
    public static CharSequence makeBoldTitle(String folderName, String in, String summary)
    {
        SpannableStringBuilder builder = new SpannableStringBuilder(summary);
        StyleSpan bold = new StyleSpan(Typeface.BOLD);
        builder.setSpan(bold, in.length() + 1, in.length() + folderName.length() + 1,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    public static void desaturate(final ImageView iconView)
    {
        final ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 renders the icon in grayscale; alpha 128 is about half of the 0–255 range.
        matrix.setSaturation(0f);
        final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        iconView.setColorFilter(filter);
        iconView.setAlpha(128);
    }

    /**
     * Container type of an item ("UsersContainer", "UsersFoldersContainer", "SharedContainer",
     * "Backup"), taken from its cloud folder info; null when the item has none.
     */
    private static String containerType(SharedItem item)
    {
        return item.recipient != null ? item.recipient.type : null;
    }

    // Shifts the item's timestamp from the configured time zone offset (in hours) to the device's time zone.
    private long getAdjustedTime(SharedItem item) {
        UserSettings settings = serviceLocator.get(UserSettings.class);
        Integer offset = settings.getServerTimeZoneOffset();
        // Device offset in milliseconds, including daylight saving, taken for the current moment.
        int currOffset = Calendar.getInstance().getTimeZone().getOffset(new Date().getTime());

        long defaultTimezoneStamp = item.lastModified.getTime();
        // Example: server offset 1 hour and device offset 2 hours give stamp + (7,200,000 -
        // 3,600,000), i.e. one hour later. The 1000L makes the product long. lastModified must be
        // non-null here.
        return defaultTimezoneStamp + (currOffset - offset * 60 * 60 * 1000L);
    }

    private String getFormattedDate(SharedItem item) {
        long convertedTimestamp = getAdjustedTime(item);
        TimeFormatter formatter = serviceLocator.get(TimeFormatter.class);
        return formatter.format(convertedTimestamp);
    }

    /**
     * Size and date come from the position, while the sharing flags come from item. Both present
     * gives "size • date" and one gives just that part. Neither gives "" with no marker. A shared
     * or linked item then gets a trailing " •".
     */
    public String getItemSubtitle(int position, SharedItem item)
    {
        StringBuilder stringBuilder = new StringBuilder();
        String size = getItemSizeText(position);
        if (size != null) {
            stringBuilder.append(size);
        }

        String date = getItemDateText(position);
        if (date != null) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(" " + "\u2022 ");
            }
            stringBuilder.append(date);
        }
        if (stringBuilder.length() == 0) {
            return "";
        }

        if (!item.isShared && !item.hasLinks) {
            return stringBuilder.toString();
        }
        stringBuilder.append(" \u2022");

        return stringBuilder.toString();
    }

    /**
     * Returns null for items that are neither shared nor linked, and getDescription passes that
     * null on to its caller.
     */
    public String getSharedLabel(SharedItem item)
    {
        if (item.isShared || item.hasLinks) {
            return this.context.getString(R.string.sharedFolder) + " " + '\u2022';
        }
        return null;
    }

    public String getOfflineStatusText(OfflineItem item)
    {
        // Each of the four download and update states maps to its own string. Any other state
        // falls back to the formatted modification date.
        OfflineItem.OfflineItemState state = item.state;
        if (state == OfflineItem.OfflineItemState.DOWNLOADING)
            return context.getResources().getString(R.string.downloading);
        if (state ==  OfflineItem.OfflineItemState.UPDATING)
            return context.getResources().getString(R.string.updating);
        if (state ==  OfflineItem.OfflineItemState.FAILED_UPDATE)
            return context.getResources().getString(R.string.updateFailed);
        if (state ==  OfflineItem.OfflineItemState.FAILED_DOWNLOAD)
            return context.getResources().getString(R.string.downloadFailed);

        return getDateLabel(item.sharedItem);
    }

    public String getOfflineSubtitle(OfflineItem item, boolean shared)
    {
        StringBuilder stringBuilder = new StringBuilder();
        String size = formatSizeLocalized(item.sharedItem.expiresAt, this.context);
        if (size != null) {
            stringBuilder.append(size);
        }

        String date = getOfflineStatusText(item);
        if (date != null) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(" " + "\u2022 ");
            }
            stringBuilder.append(date);
        }
        if (stringBuilder.length() == 0) {
            return "";
        }

        // This is evaluated as (shared && item.sharedItem.isShared) || item.sharedItem.hasLinks, so an
        // externally shared file gets the marker even when shared is false.
        if (!(shared && item.sharedItem.isShared || item.sharedItem.hasLinks)) {
            return stringBuilder.toString();
        }
        stringBuilder.append(" \u2022");

        return stringBuilder.toString();
    }

    /**
     * The list is stored as given, so the caller's later changes to it show up in isChecked.
     */
    public void setItems(ArrayList<SharedItem> mItems)
    {
        checkedItems = mItems;
    }

    public void setSharedWithMeMode(boolean sharedWithMeMode)
    {
        this.sharedWithMeMode = sharedWithMeMode;
    }

    public String getDateLabel(SharedItem item)
    {
        return getFormattedDate(item);
    }

    /**
     * Maps a path to a display name: "" to the root folder name, "backups" to the backup folder
     * name, the UserSettings shared folder path to the shared-with-me label, and any other path to
     * its last file name. The empty check comes first, so it wins if the shared folder setting is
     * also empty.
     */
    public String isServerVersionAbove(String path)
    {
        UserSettings settings = serviceLocator.get(UserSettings.class);
        String folderName;
        String name =  settings.getSharedFolder();

        if (path.equals("")) {
            folderName = context.getString(R.string.root_folder_name);
        }
        else if (path.equals("backups")) {
            folderName = context.getString(R.string.backup_folder_name);
        }
        else if (path.equals(name)){
            folderName = context.getString(R.string.fileBrowserNavigationSharedWithMe);
        } else {
            folderName = StringUtils.getFileName(path);
        }

        return folderName;
    }
    public boolean isRootFolder(String path)
    {
        return path.equals("");
    }

    /**
     * Public items show a location title when in shared-with-me mode at the top level, where
     * FolderState's title is empty, or otherwise the shared label, which may be null. Other items
     * show the size and date subtitle.
     */
    public CharSequence getDescription(int position)
    {
        SharedItem item = getItem(position);
        FolderState folderState = serviceLocator.get(FolderState.class);

        if (item.isPublic)
        {
            if (this.sharedWithMeMode && folderState.getTitle().equals(""))
                return folderTitle(context, serviceLocator.get(TimeFormatter.class),
                        item.href, item.lastModified != null ? Long.valueOf(item.lastModified.getTime()) : null);

            return getSharedLabel(item);
        }

        return getItemSubtitle(position, item);
    }
    public int getIconRes(int position)
    {
        SharedItem item = getItem(position);
        return iconResourceFor(context, item);
    }

    public String getItemDateText(int position)
    {
        SharedItem item = getItem(position);
        // Returning null when the item or its lastModified is missing keeps getAdjustedTime from
        // dereferencing a null date, and lets getItemSubtitle drop the date part.
        if (item!=null && item.lastModified!=null)
            return getDateLabel(item);
        else
            return null;
    }

    public boolean isSharedWithMe()
    {
        return sharedWithMeMode;
    }

    public boolean isItemEnabled(int position)
    {
        SharedItem item = getItem(position);
        return item.isDeleted;
    }
    public boolean isChecked(int position)
    {
        // The item comes from FolderState rather than the inherited getItem, and setItems must
        // already have run.
        SharedItem item = serviceLocator.get(FolderState.class).getItem(position);

        return checkedItems.contains(item);
    }

    /**
     * True for users containers and for any public item; false otherwise.
     */
    public boolean isExpandable(int position)
    {
        SharedItem item = getItem(position);
        if (containerType(item) != null) {
            if (containerType(item).equals("UsersContainer")) {
                return true;
            }
            if (containerType(item).equals("UsersFoldersContainer")) {
                return true;
            }
        }
        if (item.isPublic) {

            if (containerType(item) != null && containerType(item).equals("Backup")) {
                return true;
            }

            return true;
        }
        return false;
    }

    public boolean isSeparator(int position)
    {
        // No position is ever a separator.
        return false;
    }

    public boolean isPreviewOnly(int position)
    {
        SharedItem item = getItem(position);
        
        return (containerType(item) == null
        || (
                !containerType(item).equals("SharedContainer") &&
                !containerType(item).equals("UsersContainer") &&
                !containerType(item).equals("UsersFoldersContainer"))) &&
                this.getCurrentFolderInfo() != FolderInfo.Permission.PREVIEW_ONLY &&
                item.access != SharedItem.Access.PreviewOnly;
    }
}
