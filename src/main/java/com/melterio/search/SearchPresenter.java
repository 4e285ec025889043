/*
 * Runs searches for the search screen and turns their results into SearchResult rows. Only
 * searchIn sends a FileSyncRequest; searchPage, searchWithRefresh, setTabsVisible and searchRecent
 * first set sort, refresh or location state and then call it. Answers return through
 * SearchCallback to sendResponse, sendResult and sendError, which pass the latest search's answers
 * to onResult and onError. Those methods update the view, the shared FolderState and the two
 * refresh flags. Recent-item requests are answered by LocationListCallback and SuggestionCallback.
 */
package com.melterio.search;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.session.ApiException;
import app.session.FolderInfo;
import app.session.FolderState;
import app.session.ServiceRegistry;
import app.session.SharedItem;
import app.transport.RequestSender;
import app.transport.Registry;
import app.transport.TimeFormatter;
import app.transport.UserSettings;
import app.usecase.files.FileSyncUseCase;
import app.usecase.files.RecentItemsUseCase;
import com.melterio.fileBrowser.FileBrowserAdapter2;
import com.melterio.preview.PreviewLoader;
import com.melterio.storage.OfflineItemsManager;

import pt.ptempresas.android.dvirtual360.R;

/**
 * Drives the search screen. The view is held weakly, and most entry points return early once it is
 * gone. Every result goes through onResult, whether it comes as a direct response (sendResponse)
 * or from the change observer (sendResult), and every error through sendError; each drops the
 * answers of any search but the latest.
 */
public class SearchPresenter
  implements SearchPresenter2, RequestSender.ResponseHandler<FileSyncUseCase.FileSyncResponse>
{
  private final ServiceRegistry services;
  private final Context context;
  private final WeakReference<SearchResultsView> viewRef;
  /**
   * Starts from UserSettings and changes only through searchPage; reload pushes the sort state to
   * the view.
   */
  private int sortMode;
  private boolean sortAscending;
  /**
   * The remembered search root: empty for the cloud drive, "backups", or the shared-with-me folder
   * name. It starts empty and is set by updateLocationLabel.
   */
  private String searchLocation;
  /**
   * Copied into includeTrashed on each request.
   */
  private boolean cacheOnly;
  /**
   * Query of the latest search, reused by setTabsVisible. It is null before any search and after
   * cancelSearch.
   */
  private String lastQuery;
  /**
   * The last result passed to onResult. showMessage and selectTab index its children.
   */
  private FolderInfo currentResult;
  /**
   * Set by searchWithRefresh. The next non-empty onResult hides the refresh indicator and clears
   * the flag.
   */
  private boolean reloadPending;
  /**
   * Set by searchWithRefresh. The next onResult or onError calls finishRefresh, which shows the
   * results and clears the flag.
   */
  private boolean pendingReset;
  /**
   * The latest search sent; cancelSearch clears it. Only its answers are shown.
   */
  private SearchCallback latestSearch;
  /**
   * The search whose refresh has been shown. Its cached direct response, posted from another
   * thread, can come in after that refresh and is older than it.
   */
  private SearchCallback refreshedSearch;

  public SearchPresenter(Context context, WeakReference<SearchResultsView> viewRef, ServiceRegistry services, boolean cacheOnly)
  {
    this.reloadPending = false;
    this.context = context;
    this.viewRef = viewRef;
    this.services = services;
    UserSettings settings = this.services.get(UserSettings.class);
    this.sortMode = settings.getSortMethod();
    this.sortAscending = settings.getSortOrder();
    this.searchLocation = "";
    this.pendingReset = false;
    this.cacheOnly = cacheOnly;
  }

  void sendResult(SearchCallback search, FolderInfo result)
  {
    // Observer results of any older search are ignored outright, without the dropAnswer handling
    // that direct responses and errors get.
    if (search != this.latestSearch)
      return;
    this.refreshedSearch = search;
    FileSyncUseCase.FileSyncResponse response = new FileSyncUseCase.FileSyncResponse();
    response.result = result;
    onResult(response);
  }

  /**
   * The direct response of a search. An answer to a search the user typed over, with no newer
   * search sent, ends the spinner and leaves the recent searches, as the screen opens.
   */
  void sendResponse(SearchCallback search, FileSyncUseCase.FileSyncResponse response)
  {
    // Example: after an observer result for search S, refreshedSearch is S, so S's later direct
    // response is skipped here instead of replacing the refreshed list.
    if (search != this.latestSearch)
      dropAnswer();
    else if (search != this.refreshedSearch)
      onResult(response);
  }

  /**
   * A search's error, direct or from the observer: shown only for the latest search sent, and
   * dropped for any other, as its results are.
   */
  void sendError(SearchCallback search, ApiException.ErrorCode errorCode, String message)
  {
    if (search == this.latestSearch)
      onError(errorCode, message);
    else
      dropAnswer();
  }

  private void dropAnswer()
  {
    SearchResultsView view = this.viewRef.get();
    // The stale answer is discarded silently unless the view still exists and no search is
    // pending, that is, after cancelSearch.
    if ((view != null) && (this.latestSearch == null))
    {
      view.finishSearch();
      loadLocationList(view);
    }
  }

  private void loadLocationList(SearchResultsView view)
  {
    RecentItemsUseCase.RecentItemsRequest request = new RecentItemsUseCase.RecentItemsRequest();
    // Each call uses a new LocationListCallback bound to this view, which chooses between the
    // recent list and the keyboard.
    this.services.get(RequestSender.class).execute(request, this.services, new LocationListCallback(this, view));
  }

  private void loadSuggestions(SearchResultsView view, String oldItem)
  {
    RecentItemsUseCase.RecentItemsRequest request = new RecentItemsUseCase.RecentItemsRequest();
    // Carries the item passed to removeRecent, and SuggestionCallback handles the reply.
    request.oldItem = oldItem;
    this.services.get(RequestSender.class).execute(request, this.services, new SuggestionCallback(this, view));
  }

  private void updateTitle(String location, SearchResultsView view, String sharedWithMeName)
  {
    StringBuilder title = new StringBuilder(this.context.getString(R.string.searchQueryTitle));
    // The suffix needs an exact match: "" gets cloud drive, "backups" gets backup, the shared
    // folder name gets shared-with-me, and a subpath such as "backups/x" gets no suffix.
    if (location.isEmpty())
      title.append(" ").append(this.context.getString(R.string.searchQueryLocationTitleCloudDrive));
    else if ("backups".equals(location))
      title.append(" ").append(this.context.getString(R.string.searchQueryLocationTitleBackup));
    else if ((sharedWithMeName != null) && (location.equals(sharedWithMeName)))
      title.append(" ").append(this.context.getString(R.string.searchQueryLocationTitleSharedWithMe));
    view.showPath(title.toString());
  }

  private void finishRefresh(SearchResultsView view)
  {
    view.showResults();
    this.pendingReset = false;
  }

  private void updateLocationLabel(String location, SearchResultsView view, String sharedWithMeName)
  {
    if (location.startsWith("backups"))
    {
      this.searchLocation = "backups";
      // The info line needs a path below the root. "backups/x" shows the devices label, while
      // "backups" or "backupsX" only set the location to "backups".
      if ((location.length() > "backups".length()) && ('/' == location.charAt("backups".length())))
        view.showInfo(this.context.getString(R.string.searchLocationDevices));
    }
    else if ((sharedWithMeName != null) && (!sharedWithMeName.isEmpty()) && (location.startsWith(sharedWithMeName)))
    {
      // This branch is skipped when the shared folder name is null or empty, since every location
      // starts with an empty string.
      this.searchLocation = sharedWithMeName;
      if ((location.length() > sharedWithMeName.length()) && ('/' == location.charAt(sharedWithMeName.length())))
        view.showInfo(this.context.getString(R.string.searchLocationSharedWithMe));
    }
    else if (!location.isEmpty())
    {
      // Any other non-empty location counts as the cloud drive. An empty location changes neither
      // the info line nor searchLocation.
      view.showInfo(this.context.getString(R.string.searchLocationCloudDrive));
      this.searchLocation = "";
    }
  }

  @Override
  public void reload()
  {
    SearchResultsView view = this.viewRef.get();
    if (view == null)
      return;
    view.setActionEnabled(this.sortMode, this.sortAscending);
  }

  @Override
  public void showMessage(int position)
  {
    // Nothing happens while no result is shown, or when the position is past the end of its
    // children.
    if ((this.currentResult == null) || (this.currentResult.children.size() <= position))
      return;
    SearchResultsView view = this.viewRef.get();
    SharedItem item = this.currentResult.children.get(position);
    // Checks run in this order: public items, preview-only access, previewable files, and
    // everything else goes to showError.
    if (item.isPublic)
    {
      view.showToast(item.href);
      return;
    }
    PreviewLoader previewLoader = new PreviewLoader(this.services);
    if (item.access == SharedItem.Access.PreviewOnly)
    {
      view.showQueryHint(item.href);
      return;
    }
    if (previewLoader.isPreviewable(item.href))
    {
      view.showTitle(item.href);
      return;
    }
    view.showError(item.href);
  }

  @Override
  public void onResult(FileSyncUseCase.FileSyncResponse response)
  {
    SearchResultsView view = this.viewRef.get();
    if (view == null)
      return;
    // A pending refresh is finished first, even when the result turns out to be empty.
    if (this.pendingReset)
      finishRefresh(view);
    view.hideKeyboard();
    this.currentResult = response.result;
    if ((this.currentResult == null) || (this.currentResult.children == null) || (this.currentResult.children.size() == 0))
    {
      // Empty case: a null result, null children or no children. setRefreshing gets true only when
      // the result's path equals the search root ignoring case, for example path "BACKUPS" with
      // root "backups".
      view.setRefreshing((this.currentResult != null) && this.searchLocation.equalsIgnoreCase(this.currentResult.path));
      view.finishSearch();
      return;
    }
    // Only non-empty results are loaded into FolderState. The item sheet and selectTab read the
    // store by position, so row order follows the children order.
    this.services.get(FolderState.class).loadFrom(this.currentResult);
    view.showLoading();
    view.hideAll();
    TimeFormatter timeFormatter = this.services.get(TimeFormatter.class);
    List<SearchResult> results = new ArrayList<>(this.currentResult.children.size());
    // The Registry service is cast to OfflineItemsManager so each row can be marked as available
    // offline.
    OfflineItemsManager offlineItems = (OfflineItemsManager)this.services.get(Registry.class);
    for (SharedItem item : this.currentResult.children)
    {
      SearchResult searchResult = new SearchResult();
      searchResult.name = item.token;
      Date modified = item.lastModified;
      // A missing modification date is passed on as null rather than as zero.
      Long modifiedTime = modified != null ? Long.valueOf(modified.getTime()) : null;
      searchResult.details = FileBrowserAdapter2.folderTitle(this.context, timeFormatter, item.href, modifiedTime);
      searchResult.iconRes = FileBrowserAdapter2.iconResourceFor(this.context, item);
      searchResult.actionIconRes = R.drawable.more;
      searchResult.deleted = item.isDeleted;
      searchResult.deletedBy = item.lastActionUser;
      searchResult.permission = item.access;
      searchResult.hasLink = item.hasLinks;
      searchResult.shared = item.isShared;
      searchResult.availableOffline = offlineItems.contains(item.href);
      results.add(searchResult);
    }
    view.showResultList(results);
    // reloadPending is cleared only after a non-empty result. Empty results and errors leave it
    // set for the next answer.
    if (this.reloadPending)
    {
      view.hideRefresh();
      this.reloadPending = false;
    }
  }

  @Override
  public void onError(ApiException.ErrorCode errorCode, String message)
  {
    SearchResultsView view = this.viewRef.get();
    if (view == null)
      return;
    if (this.pendingReset)
      finishRefresh(view);
    view.hideKeyboard();
    // An error brings back the recent-items list before the error dialog is shown.
    loadLocationList(view);
    view.showDialog(errorCode, message);
  }

  @Override
  public void searchFor(String location)
  {
    SearchResultsView view = this.viewRef.get();
    if (view == null)
      return;
    loadLocationList(view);
    // The shared folder name is read from settings on every call, so a change between calls is
    // picked up.
    String sharedWithMeName = this.services.get(UserSettings.class).getSharedFolder();
    updateTitle(location, view, sharedWithMeName);
    updateLocationLabel(location, view, sharedWithMeName);
  }

  @Override
  public void searchIn(String query, String path)
  {
    SearchResultsView view = this.viewRef.get();
    if (view == null)
      return;
    FileSyncUseCase.FileSyncRequest request = new FileSyncUseCase.FileSyncRequest();
    // starred is filled from FolderState's show-deleted flag and includeTrashed from cacheOnly.
    request.starred = this.services.get(FolderState.class).isShowingDeleted();
    request.displayName = query;
    request.path = path;
    request.includeTrashed = this.cacheOnly;
    // The direct response and later results for this request both arrive through its
    // SearchCallback on the UI thread.
    SearchCallback search = new SearchCallback(this, view);
    // The same SearchCallback is stored in the request's sortMode field and also passed as the
    // response handler.
    request.sortMode = search;
    this.services.get(RequestSender.class).execute(request, this.services, search);
    // The view is put in a finished, empty state until the new answer arrives.
    view.finishSearch();
    view.showEmpty();
    this.lastQuery = query;
    // Replacing latestSearch makes the answers of every earlier search stale.
    this.latestSearch = search;
  }

  @Override
  public void searchPage(String query, String path, int sortMode, boolean sortAscending)
  {
    this.sortMode = sortMode;
    this.sortAscending = sortAscending;
    searchIn(query, path);
  }

  @Override
  public void searchWithRefresh(String query, String path, boolean useSearchLocation, boolean reloadPending)
  {
    // The flag is stored before the search is sent. With useSearchLocation the given path is
    // replaced by the remembered root, for example "backups".
    this.reloadPending = reloadPending;
    if (useSearchLocation)
      path = this.searchLocation;
    this.pendingReset = true;
    searchIn(query, path);
  }

  @Override
  public void setTabsVisible(boolean useSearchLocation, String path)
  {
    // Does nothing before the first search or after cancelSearch, because lastQuery is null then.
    if (this.lastQuery != null)
    {
      if (useSearchLocation)
        path = this.searchLocation;
      searchIn(this.lastQuery, path);
    }
  }

  @Override
  public void cancelSearch()
  {
    this.lastQuery = null;
    // Clearing latestSearch makes all outstanding answers stale and lets dropAnswer restore the
    // recent list.
    this.latestSearch = null;
  }

  @Override
  public void selectTab(int position)
  {
    // Same bounds guard as showMessage.
    if ((this.currentResult == null) || (this.currentResult.children.size() <= position))
      return;
    // The current result is loaded into FolderState again, so the store matches the rows before
    // the status is shown.
    this.services.get(FolderState.class).loadFrom(this.currentResult);
    this.viewRef.get().showStatus(position);
  }

  @Override
  public void searchRecent(String query)
  {
    // Recent searches always run in the remembered search root.
    searchIn(query, this.searchLocation);
  }

  @Override
  public void removeRecent(String item)
  {
    SearchResultsView view = this.viewRef.get();
    if (view == null)
      return;
    loadSuggestions(view, item);
  }
}
