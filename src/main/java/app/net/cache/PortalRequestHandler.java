/*
 * Loads folder listings from a portal. It builds a query through the session info in the
 * RequestContext, sends it to a fixed API path with a fresh response buffer, and parses the
 * buffered text into a FolderInfo. Paths get the WebDAV prefix before they go into a query.
 * Searches run with a ten-minute timeout, and other requests leave the timeout unset. Each call
 * runs on the caller's thread, and the handler keeps no state besides its two collaborators.
 */
package app.net.cache;

import app.http.HttpTransport.ExecuteOptions;
import app.parser.PortalSession;
import app.parser.RequestContext;
import app.parser.ResponseBuffer;
import app.session.ApiException;
import app.session.FolderInfo;
import app.session.ServiceRegistry;
import app.transport.ContentSubmitter;
import app.transport.RemoteService;

public class PortalRequestHandler implements ContentSubmitter {
  private final RequestContext cache;
  private final PortalSession sessionManager;

  public PortalRequestHandler(PortalSession sessionManager, RequestContext cache) {
    this.sessionManager = sessionManager;
    this.cache = cache;
  }

  // Execute a request created from a query and parse response into FolderInfo
  private FolderInfo executeRequest(ExecuteOptions options) throws ApiException {
    // executeWithRedirects fills options.outputStream, so the text is read only after it returns.
    sessionManager.executeWithRedirects(options);
    String string = options.outputStream.toString();
    return cache.parameters.parseFolderListing(string);
  }

  // Build the request options for a portal API call
  private ExecuteOptions buildRequest(String url, String query) {
    ExecuteOptions options = new ExecuteOptions();
    // The caller's url goes into boundary, while requestId always names the same API path.
    options.boundary = url;
    options.requestId = "/ServicesPortal/api?format=jsonext";
    options.request = this.cache.sessionInfo.fetchResources(query);
    options.outputStream = new ResponseBuffer();
    return options;
  }

  // Return the full webdav path that is built from the given path
  private String buildWebDavPath(String add) {
    return "/ServicesPortal/webdav/" + add;
  }

  // Send a request with the default timeout
  private FolderInfo sendRequest(String url, String query) throws ApiException {
    return executeRequest(buildRequest(url, query));
  }

  // Send a request with a ten minute timeout
  private FolderInfo sendRequestWithTimeout(String url, String query) throws ApiException {
    ExecuteOptions requestOptions = buildRequest(url, query);
    // 600000 ms is ten minutes.
    requestOptions.timeoutMillis = 600000;
    return executeRequest(requestOptions);
  }

  // Build the folder query and send it; searches use the longer timeout
  @Override
  public FolderInfo loadFolder(String url, Integer offset, Integer limit, String folder,
      boolean forceRefresh, String filter, String timeout, int sort, boolean method,
      String search, boolean offline, ServiceRegistry params, boolean cacheOnly, String fullUrl, boolean allowStale) throws ApiException {
    String newUrl = buildWebDavPath(url);
    String type = null;
    // The type passed to buildFolderQuery is "Infinity" when there is a search or allowStale is
    // set, and "1" otherwise.
    if (search != null || allowStale) {
      type = "Infinity";
    } else {
      type = "1";
    }
    // Each withX call below takes the query built so far and returns an extended one. Sort is
    // applied last, after the optional limit and search criteria.
    String static_query = cache.sessionInfo.buildFolderQuery(newUrl, offset, filter, timeout, type, cacheOnly, fullUrl, allowStale);
    if (limit != null) {
      static_query = cache.sessionInfo.withLimit(static_query, limit);
    }
    if (search != null) {
      static_query = cache.sessionInfo.withSearchCriteria(static_query, search);
    }
    String sort_query = cache.sessionInfo.withSort(static_query, sort, method);
    // The same search test that chose "Infinity" above also picks the longer timeout. The folder
    // argument, not url, becomes the request boundary.
    if (search != null) {
      return sendRequestWithTimeout(folder, sort_query);
    }
    return sendRequest(folder, sort_query);
  }

  // Load folder from given path
  @Override
  public FolderInfo loadFolderByPath(String path, String webDAVPrefix, String filter, boolean cacheOnly) throws ApiException {
    String newPath = buildWebDavPath(path);
    // Offset 0, an empty string, type "1", no full URL and allowStale false make a single-level
    // listing, which quick navigation then extends.
    String initial_query = cache.sessionInfo.buildFolderQuery(newPath, 0, filter, "", "1", cacheOnly, null, false);
    String query = cache.sessionInfo.withQuickNavigation(initial_query);
    return sendRequest(webDAVPrefix, query); 
  }

  /**
   * There is nothing to observe, since no work here runs in the background.
   */
  @Override
  public void setChangeObserver(RemoteService.ChangeObserver changeObserver) {
    // no-op
  }

}
