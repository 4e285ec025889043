package app.net.cache;

import app.refcount.ReferenceTracker;
import app.session.ApiException;
import app.session.FolderInfo;
import app.session.ServiceRegistry;
import app.transport.ContentSubmitter;
import app.transport.RemoteService;

// (TASK) Fetches a folder asynchronously and caches the response
class AsyncRequestTask implements ContentSubmitter.TaskQueue.QueueTask {
  final CachingRequestHandler handler; 
  final String url;
  final Integer offset;
  final Integer limit;
  final String folder;
  final String filter;
  final String sort;
  final int sortMethod;
  final boolean sortOrder;
  final String searchQuery;
  final ServiceRegistry params;
  final boolean cacheOnly;
  final boolean allowStale;
  final ReferenceTracker tracer;
  /**
   * The observer set when this refresh was dispatched: the answer goes to the request that asked
   * for it, not to one made since.
   */
  final RemoteService.ChangeObserver listener;
  
  AsyncRequestTask(CachingRequestHandler handler, String url, Integer offset, Integer limit, String folder,
      String filter, String sort, int sortMethod, 
      boolean sortOrder, String searchQuery, ServiceRegistry params, boolean cacheOnly, boolean allowStale, 
      ReferenceTracker tracer) {
    this.handler = handler;
    this.url = url;
    this.offset = offset;
    this.limit = limit;
    this.folder = folder;
    this.filter = filter;
    this.sort = sort;
    this.sortMethod = sortMethod;
    this.sortOrder = sortOrder;
    this.searchQuery = searchQuery;
    this.params = params;
    this.cacheOnly = cacheOnly;
    this.allowStale = allowStale;
    this.tracer = tracer;
    this.listener = handler.listener;
  }
  
  /**
   * Fetches from the network, caches the page, then notifies the listener, unless a later request
   * for the same key was made meanwhile: then the cache and the listener are left alone. Child
   * pages are prefetched only when no ApiException occurred.
   */
  public void run() {
    FolderInfo response = null;
    // This key must match the one loadFolder built for the same url, sort and search, or the
    // refresh lands in a different entry.
    String cacheKey = handler.buildCacheKey(url, sortMethod, sortOrder, searchQuery);
    try {
      response = handler.network.loadFolder(url, offset, limit, folder, true, filter, 
          sort, sortMethod, sortOrder, searchQuery, false, params, cacheOnly, null, allowStale);
      if (handler.pendingRefreshes.remove(cacheKey, this)) {
        handler.cacheResponse(cacheKey, response, offset);
        if (listener != null) listener.onFolderChanged(response);
      }
    } catch (ApiException e) {
      if (handler.pendingRefreshes.remove(cacheKey, this) && listener != null) {
        listener.onError(e);
      }
      // An error skips prefetching, but the finally block still releases the tracker.
      return;
    } finally {
      // Balances the acquire in dispatchAsyncRequest and runs on success, error or unchecked
      // exception. The label must match the acquired one exactly.
      tracer.release("sendAsyncRequest:"+url);
    }
    handler.prefetchPages(response, folder, filter, sort, sortMethod, sortOrder, params, cacheOnly, allowStale);
  }
}
