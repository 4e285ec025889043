/*
 * Holds the state of the folder being browsed: the folder, its settings, access, title and item
 * list, plus counts keyed by title and some display flags. loadFrom replaces the contents from a
 * FolderInfo, or resets them to empty read-only defaults on null. appendPage and addItem then grow
 * the item list. Lookups by index or href read the list under the read lock, so they can run
 * alongside each other but not alongside a write.
 */
package app.session;

import app.browse.BrowseQuery;
import app.transport.UserSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Folder contents are guarded by the read-write lock. showingDeleted, offline, config, session and
 * counts are read and written without it.
 */
public class FolderState
{

	private ReadWriteLock lock = new ReentrantReadWriteLock();
	/**
	 * Keyed by the current title, as written by putCountFor and read by getCountForKey. It is a
	 * plain HashMap with no lock.
	 */
	private Map<String, Integer> counts = new HashMap<String, Integer>();

	private String title;
	private boolean loaded;
	private SharedItem.ShareSettings settings;
	private String rootName;
	private FolderInfo.Permission access;
	/**
	 * loadFrom sets this to the folder id, and reset sets it to -1.
	 */
	private int sortOrder;
	private List<SharedItem> items;

	/** Link to the user settings. */
	private UserSettings session;

	/** This holds a reference to the current open folder. */
	private FolderInfo folder;

	/**
	 * Whether deleted items are shown; also passed to the user settings by
	 * {@link #setShowingDeletedAndNotify(boolean)}.
	 */
	private boolean showingDeleted;

	private boolean busy;

	private boolean offline;

	private BrowseQuery.BrowseEntry config;

	public FolderState() {
		reset();
	}

	/**
	 * Called from the constructor and from loadFrom(null). It installs a fresh empty list and new
	 * settings whose booleans are all false.
	 */
	private void reset() {
		settings = new SharedItem.ShareSettings();
		settings.canEdit = false;
		settings.hideFromList = false;
		settings.canDownload = false;
		settings.canShare = false;
		settings.canComment = false;
		settings.sendCopy = false;
		settings.notifyRecipients = false;
		settings.allowExpiry = false;
		settings.allowReshare = false;

		access = FolderInfo.Permission.READ_ONLY;
		rootName = "";
		title = "";
		loaded = false;
		sortOrder = -1;

		items = new ArrayList<SharedItem>();
	}

	public SharedItem getItem(int index) {
		lock.readLock().lock();
		try
		{
			// Any index outside the list, including a negative one, returns null rather than
			// throwing.
			return (index >= 0 && index < items.size() ? items.get(index) : null);
		}
		finally
		{
			lock.readLock().unlock();
		}
	}

	public SharedItem findByName(String name) {
		// Both the argument and each href are decoded, so the encoded and plain forms of the same
		// path match each other.
		name = StringUtils.urlDecode(name);
		lock.readLock().lock();
		try
		{
			// Compare against the decoded item paths (hrefs).
			for (SharedItem item : items)
			{
				if (name.equals(StringUtils.urlDecode(item.href)))
				{
					return item;
				}
			}
		}
		finally
		{
			lock.readLock().unlock();
		}

		return null;
	}

	public void appendPage(FolderInfo current)
	{
		lock.writeLock().lock();
		try
		{
			items.addAll(current.children);
			// Only the children and the shared flag are taken from the page; the title, settings
			// and access stay as loadFrom set them.
			loaded = current.shared;
		}
		finally
		{
			lock.writeLock().unlock();
		}
	}

	/**
	 * Appends an item to the current folder.
	 *
	 * @param item the item to add.
	 */
	public void addItem(SharedItem item) {
		lock.writeLock().lock();
		try {
			items.add(item);
		} finally {
			lock.writeLock().unlock();
		}
	}

	public void setSession(UserSettings session) {
		this.session = session;
	}

	public void setShowingDeleted(boolean showingDeleted) {
		this.showingDeleted = showingDeleted;
	}

	public void setSyncFlags(boolean offline, BrowseQuery.BrowseEntry config) {
		this.offline = offline;
		this.config = config;
	}

	public boolean hasTitle() {
		lock.readLock().lock();
		boolean retval = (title != null && !title.isEmpty());
		lock.readLock().unlock();
		return retval;
	}

	public int indexOf(String title)
	{
		int index = -1;
		lock.readLock().lock();
		try
		{
			// The loop stops at the first exact, undecoded href match, and -1 means no item
			// matched.
			for (int i = 0; i < items.size() && index < 0; ++i)
			{
				if (items.get(i).href.equals(title))
				{
					index = i;
				}
			}
		}
		finally
		{
			lock.readLock().unlock();
		}
		return index;
	}

	public SharedItem.ShareSettings getSettings()
	{
		lock.readLock().lock();
		try
		{
			return settings;
		}
		finally
		{
			lock.readLock().unlock();
		}
	}

	/**
	 * The count is stored under whatever title is loaded at the time, and a later count for the
	 * same title replaces the earlier one.
	 */
	public void putCountFor(int count) {
		counts.put(title, count);
	}

	public void loadFrom(FolderInfo folder) {
		lock.writeLock().lock();
		try {
			if (folder == null) {
				reset();
				this.folder = null;
			} else {
				// The folder's children list is copied, so later appends do not change the
				// FolderInfo, but settings are taken by reference.
				settings = folder.permissions;
				access = folder.kind;
				rootName = folder.name;
				title = folder.path;
				loaded = folder.shared;
				sortOrder = folder.id;
				items = new ArrayList<SharedItem>(folder.children);
				this.folder = folder;
			}
		} finally {
			lock.writeLock().unlock();
		}
	}

	public void setBusy(boolean busy)
	{
		lock.writeLock().lock();
		this.busy = busy;
		lock.writeLock().unlock();
	}

	public FolderInfo getFolder() {
		lock.readLock().lock();
		FolderInfo folder = this.folder;
		lock.readLock().unlock();
		return folder;
	}

	public String getLinkFor(String dirName) {

		String itemLink = null;
		lock.readLock().lock();
		try {
			// Only the first item whose href equals dirName exactly is used, and null is returned
			// when none does.
			for (SharedItem item : items) {
				if (dirName.equals(item.href)) {
					// Return a copy.
					String link = item.recipient.uid;
					itemLink = new String(link);
					break;
				}
			}
		} finally {
			lock.readLock().unlock();
		}
		return itemLink;
	}

	/**
	 * setSession must be called first, because the value is also written to the user settings.
	 */
	public void setShowingDeletedAndNotify(boolean showingDeleted) {
		this.showingDeleted = showingDeleted;
		this.session.setShowingDeleted(showingDeleted);
	}

	public BrowseQuery.BrowseEntry getConfig() {
		// setSyncFlags must be called first. Each call writes the current title into that same
		// stored entry and returns it rather than a copy.
		config.title = getTitle();
		return config;
	}

	public boolean isLoaded()
	{
		lock.readLock().lock();
		try
		{
			return loaded;
		}
		finally
		{
			lock.readLock().unlock();
		}
	}

	public String getTitle()
	{
		lock.readLock().lock();
		try
		{
			return title;
		}
		finally
		{
			lock.readLock().unlock();
		}
	}

	public String getRootName()
	{
		lock.readLock().lock();
		try
		{
			return rootName;
		}
		finally
		{
			lock.readLock().unlock();
		}
	}

	public int getSize()
	{
		lock.readLock().lock();
		try
		{
			return items.size();
		}
		finally
		{
			lock.readLock().unlock();
		}
	}

	public FolderInfo.Permission getAccess()
	{
		lock.readLock().lock();
		try
		{
			return access;
		}
		finally
		{
			lock.readLock().unlock();
		}
	}

	public int getCountForKey() {

		int count = 0;
		// A missing or negative count reads as 0; for example, a stored -1 returns 0.
		Integer value = counts.get(title);
		if (value != null && value >= 0) {
			count = value;
		}

		return count;
	}

	public boolean isShowingDeleted() {
		return showingDeleted;
	}

	public boolean isOffline() {
		return offline;
	}

}
