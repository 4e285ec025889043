package app.net.cache;

import android.util.Log;

import app.refcount.ReferenceTracker;
import app.session.ApiException;
import app.session.DefaultFolderInfo;
import app.session.FolderInfo;
import app.session.Logger;
import app.session.ServiceRegistry;
import app.session.SharedItem;
import app.transport.ContentSubmitter;
import app.transport.RemoteService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// A caching handler for requesting and retrieving folders 
// responses, either from the network or the cache
public class CachingRequestHandler implements ContentSubmitter {
  private final ResponseCache cache;
  ContentSubmitter network;
  RemoteService.ChangeObserver listener;
  // The background refresh of each cache key that may still answer: a later request for the same
  // key makes it stale, so an older listing never replaces a newer one
  final Map<String, AsyncRequestTask> pendingRefreshes = new ConcurrentHashMap<>();
  private ContentSubmitter.TaskQueue dispatcher;

  // Construct a new RequestHandler with a given task queue and cache
  public CachingRequestHandler(ContentSubmitter network, ContentSubmitter.TaskQueue dispatcher, 
      ResponseCache cache) {
    this.network = network;
    this.dispatcher = dispatcher;
    this.cache = cache;
  }

  // Get a response from the cache
  private FolderInfo getCachedResponse(String cacheKey) {
    return cache.get(cacheKey);
  }

  // Build a compound URL and query string as a cache key
  String buildCacheKey(String url, int sortMethod, boolean sortOrder,
      String search) {
    // Example: url "/docs", sort 2, order true and search "x" give
    // "/docs#sortMethod=2,sortOrder=true,searchQuery=x". A null search appends nothing.
    StringBuilder cacheKeyBuilder = new StringBuilder(url);
    cacheKeyBuilder.append("#sortMethod=")
        .append(sortMethod)
        .append(",sortOrder=")
        .append(sortOrder);
    if (search != null) {
      cacheKeyBuilder.append(",searchQuery=")
          .append(search);
    }
    return cacheKeyBuilder.toString();
  }

  // Dispatch a refresh task to prefetch child pages
  private void dispatchRefresh(FolderInfo response, String url, String folder,
      String filter, int sort, boolean method, ServiceRegistry params, boolean cacheOnly, boolean allowStale) {
    RefreshTask refresh = new RefreshTask(this, response, url,
        folder, filter, sort, method, params, cacheOnly, allowStale);
    dispatcher.enqueue(refresh);
  }

  // Cache the response into the response cache
  final void cacheResponse(String cacheKey, FolderInfo response, Integer offset) { 
    // An empty page removes the entry. A non-empty page at offset 0 replaces it. A page at a
    // non-zero offset replaces the cached children from that offset on, and is appended only if an
    // entry exists, otherwise it is dropped. The appended entry is a new one: the cached one may
    // already be in a caller's or listener's hands.
    boolean emptyResult = response.children.size() == 0;
    if (emptyResult) {  // Invalidate the existing cached request
      cache.remove(cacheKey);
    }
    if (offset == 0 && !emptyResult) { // Replace existing cached request
      cache.put(cacheKey, response);
    } else if (offset != 0) {  // Append result to existing cached request
      FolderInfo cached = cache.get(cacheKey);
      if (cached != null) {
        cached = cached.copy();
        if (offset < cached.children.size()) {
          cached.children.subList(offset, cached.children.size()).clear();
        }
        cached.children.addAll(response.children);
        // The merged entry takes the shared state of the latest page.
        cached.shared = response.shared;
        cache.put(cacheKey, cached);
      }
    }
  }

  // Dispatch an asynchronous request and cache the result
  private void dispatchAsyncRequest(String url, Integer offset,
      Integer limit, String folder, String filter, String timeout,
      int sort, boolean method, String search, 
      ServiceRegistry params, boolean cacheOnly, boolean allowStale) {
    ReferenceTracker tracker = params.get(ReferenceTracker.class);
    // Must be paired with the release in AsyncRequestTask's finally block.
    tracker.acquire("sendAsyncRequest:" + url);
    AsyncRequestTask task = new AsyncRequestTask(this, url,
        offset, limit, folder, filter, timeout, sort, method, search, params, cacheOnly, allowStale, tracker);
    pendingRefreshes.put(buildCacheKey(url, sort, method, search), task);
    dispatcher.enqueue(task);
  }

  // Prefetch the leading public child pages of the given folder
  final void prefetchPages(FolderInfo response, String url, String folder,
      String filter, int sort, boolean method, ServiceRegistry params, boolean cacheOnly, boolean allowStale) {
    try {
      List<SharedItem> children = response.children;
      // At most ten children are prefetched, each with offset 0 and limit 200.
      int size = Math.min(10, children.size()); // First 10 children
      long currentTime = System.currentTimeMillis();
      for (int i = 0; i < size; i++) {
        SharedItem child = children.get(i);
        // Stops at the first non-public child, so later children are not checked.
        if (!child.isPublic) return;
        String key = buildCacheKey(child.href, sort, method, null);
        FolderInfo cached = cache.get(key);
        // Refetch when the entry is missing or at least 20 seconds old (20000 ms), measured
        // against one time taken before the loop.
        if (cached == null || currentTime - cached.modified >= 20000L) {
          cached = network.loadFolder(child.href, 0, 200, // Start, limit
              url, true, folder, filter, sort, method,
              null, false, params, cacheOnly, null, allowStale); 
          String childCacheKey = buildCacheKey(cached.path, sort, method, null);
          cacheResponse(childCacheKey, cached, 0);
        }
      }
      return;
    } catch (ApiException e) {
      // A failed child fetch ends prefetching for the remaining children and is only logged.
      Logger.log(Log.DEBUG, CachingRequestHandler.class.getSimpleName(), e.getErrorMessage());
    }
  }

  // If the response is not cached, forceRefresh is enabled or the offset lies
  // beyond the cached children, fetch from the network, cache the result and
  // prefetch child pages in the background; otherwise return the cached
  // response and refresh it asynchronously on the thread pool.
  // With cacheOnly set, only the cache is consulted.
  @Override
  public FolderInfo loadFolder(String url, Integer offset, Integer limit,
      String folder, boolean forceRefresh, String filter, 
      String timeout, int sort, boolean method, String search, 
      boolean cacheOnly, ServiceRegistry params, boolean ignoreCache, String queryString, boolean allowStale) throws ApiException {
    FolderInfo response;
    String cacheKey = buildCacheKey(url, sort, method, search);
    pendingRefreshes.remove(cacheKey);
    // With allowStale the cache is never read, so the network is used unless cacheOnly is set.
    if (allowStale) {
      response = null;
    } else {
      response = getCachedResponse(cacheKey);
    }
    if (!cacheOnly && (response == null || forceRefresh
        || offset > 0 && offset >= response.children.size())) {
      response = network.loadFolder(url, offset, limit, folder, forceRefresh, filter,
          timeout, sort, method, search, cacheOnly, params, ignoreCache, queryString, allowStale);
      cacheResponse(cacheKey, response, offset);
      dispatchRefresh(response, folder, filter, timeout, sort, method, params, ignoreCache, allowStale);
    } else if (!cacheOnly) {
      int size = response.children.size();
      if (limit != null) {
        // The async refresh asks for at least as many children as are cached: 30 cached with limit
        // 20 requests 30.
        size = Math.max(size, limit);
      }
      int max = size;
      dispatchAsyncRequest(url, offset, max, folder,
          filter, timeout, sort, method, search, params, ignoreCache, allowStale);
    }
    // Never returns null; a miss with cacheOnly yields a DefaultFolderInfo for the url.
    return response == null ? new DefaultFolderInfo(url) : response;
  }

  // load folder by path
  @Override
  public FolderInfo loadFolderByPath(String path, String url, String filter, boolean cacheOnly) throws ApiException {
    return network.loadFolderByPath(path, url, filter, cacheOnly);
  }

  // Set the listener for async content changed events
  @Override
  public void setChangeObserver(RemoteService.ChangeObserver listener) {
    // AsyncRequestTask takes the one set when its refresh is dispatched, and calls its
    // onFolderChanged and onError from a pool thread.
    this.listener = listener;
  }
}
