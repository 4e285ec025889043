package app.transport;

import app.session.ServiceRegistry;
import app.session.FolderInfo;
import app.session.ApiException;

public interface ContentSubmitter {
    /**
     * An abstract work queue.
     */
    interface TaskQueue {
        /**
         * Represents a task that can be executed by a queue.
         */
        interface QueueTask {
            /**
             * Tasks take no arguments and return nothing; results must be passed back by other
             * means.
             */
            void run();

        }
        /**
         * Enqueues a task for processing.
         */
        void enqueue(QueueTask task);

    }


    /**
     * Fifteen parameters with several adjacent booleans and Strings; swapping two of them still
     * compiles, so argument order must be checked by hand. limit and offset are boxed and may be
     * null.
     */
    FolderInfo loadFolder(String shareName, Integer limit, Integer offset, String path, boolean asc, String targetPath, String filter, int sortBy, boolean syntheticFolders, String cursor, boolean focus, ServiceRegistry serviceHeader, boolean extraFlag, String extraValue, boolean lastFlag) throws ApiException;
    /**
     * synthetic has the same meaning as syntheticFolders in loadFolder.
     */
    FolderInfo loadFolderByPath(String shareName, String nameInShare, String parentId, boolean synthetic) throws ApiException;
    void setChangeObserver(RemoteService.ChangeObserver observer);

}
