/*
 * Carries the arguments of one prefetch so that CachingRequestHandler can put it on its task
 * queue. run hands them unchanged to the handler's prefetchPages, which reads and fills the
 * handler's cache on the thread that runs the task.
 */
package app.net.cache;

import app.session.FolderInfo;
import app.session.ServiceRegistry;
import app.transport.ContentSubmitter;

// (TASK) Prefetches the child pages of a loaded folder
class RefreshTask implements ContentSubmitter.TaskQueue.QueueTask {
  final CachingRequestHandler handler;
  final FolderInfo response;
  final String url;
  final String folder;
  final String filter;
  final int sortMethod;
  final boolean sortOrder;
  final ServiceRegistry params;
  final boolean cacheOnly;
  final boolean allowStale;
  
  RefreshTask(CachingRequestHandler handler, FolderInfo response, String url, String folder, 
      String filter, int sortMethod, boolean sortOrder, ServiceRegistry params, boolean cacheOnly, boolean allowStale) {
    this.handler = handler;
    this.response = response;
    this.url = url;
    this.folder = folder;
    this.filter = filter;
    this.sortMethod = sortMethod;
    this.sortOrder = sortOrder;
    this.params = params;
    this.cacheOnly = cacheOnly;
    this.allowStale = allowStale;
  }
  
  @Override
  public void run() {
    // prefetchPages catches ApiException and logs it, so a failed child load ends the prefetch
    // without throwing out of run.
    handler.prefetchPages(response, url, folder, filter, sortMethod, sortOrder, params, cacheOnly, allowStale);
  }
}
