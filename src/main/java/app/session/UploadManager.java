package app.session;

import android.util.Log;

import app.upload.FileUploadTask;
import storage.file.BaseFileSystem;
import storage.file.FileSystemManager;
import app.transport.Dispatcher;
import app.transport.FileStorage;
import app.transport.Lifecycle;
import app.transport.Requester;
import app.transport.StreamSource;
import app.transport.TimeFormatter;
import app.transport.ViewController;
import app.usecase.items.ItemListUseCase;
import app.usecase.items.ListEntry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

public class UploadManager implements Lifecycle.Disposable {


    /**
     * Retry threads and the Timer task read and change these maps from their own threads,
     * alongside the callers.
     */
    public UploadManager(ServiceRegistry serviceRegistry) {
        this.serviceRegistry = serviceRegistry;
        activeUploads = new ConcurrentHashMap<>();
        completedUploads = new ConcurrentHashMap<>();
        failedUploads = new ConcurrentHashMap<>();
        retryCounts = new ConcurrentHashMap<>();
        nextId = 0;
    }

    final ConcurrentHashMap<Integer, UploadState> activeUploads;
    final ConcurrentHashMap<Integer, UploadState> completedUploads;
    /**
     * Uploads that failed for any reason other than cancellation, each waiting on its retry
     * thread.
     */
    final ConcurrentHashMap<Integer, UploadState> failedUploads;
    /**
     * Per-id backoff multiplier in minutes: 1 after the first failure, then 2, 4 and so on, held
     * at 128; it is cleared on success.
     */
    final ConcurrentHashMap<Integer, Integer> retryCounts;
    ItemListUseCase.ItemListListener listener;
    Dispatcher observer;
    /**
     * Ids start at 0 and are never reused; the end-of-batch marker and scanned files that are
     * skipped also consume one.
     */
    private int nextId;
    final ServiceRegistry serviceRegistry;
    /**
     * Null until restorePendingUploads runs; it then holds every file path found under the local
     * storage root.
     */
    private ArrayList<String> pendingFiles;

    /**
     * Mutable per-upload record shared by the maps, the callbacks and the list builders; the same
     * instance moves between maps as the upload changes state.
     */
    public static class UploadState {
        public Requester.Cancelable task;
        public String fileName;
        public String sourcePath;
        public String destinationPath;
        public long expectedSize;
        public long totalBytes;
        public long bytesSent;
        public int id;
        /**
         * Time the upload last failed or completed, taken from TimeFormatter.now; it becomes the
         * timestamp of status entries.
         */
        public long startTime;
        public ApiException.ErrorCode status;
        public String errorMessage;
        /**
         * True when the source is a ".uploading" file in local storage; only then does
         * deleteLocalCopy remove it.
         */
        public boolean isLocalCopy;
    }

    private int registerUpload(String sourcePath, String destinationPath, int id, UploadState state) {
        FileUploadTask.UploadParams params = prepareUploadInfo(sourcePath, destinationPath, id);
        state.id = id;
        state.fileName = params.name;
        state.sourcePath = sourcePath;
        state.destinationPath = destinationPath;
        state.expectedSize = params.size;
        // The state goes into activeUploads before the request starts, so the progress and result
        // callbacks can find it by id.
        activeUploads.put(id, state);
        startRemoteUpload(params, state);
        return id;
    }

    /**
     * Returns the number of bytes written. A read or write error stops the copy quietly, so a
     * short count is the only sign of failure, and downloadToLocal checks for it. Both streams are
     * closed either way.
     */
    private long copyStream(InputStream ins, OutputStream os){
        long copied = 0L;
        int readCount;
        byte [] buf = new byte[65536];

        try{
            while((readCount = ins.read(buf)) >= 0){
                os.write(buf, 0, readCount);
                copied += readCount;
            }
        } catch (IOException ignored) {

        } finally {
            try {ins.close();} catch (IOException ignored) {}
            try {os.flush();} catch (IOException ignored) {}
            try {os.close();} catch (IOException ignored){}
        }
        return copied;
    }


    /**
     * Failure entry for the listener: rank carries the id, key the file name, file the error code,
     * and title the message.
     */
    private ListEntry.FileListEntry buildCompletionEvent(UploadState info, ApiException.ErrorCode result) {
        ListEntry.FileListEntry event = new ListEntry.FileListEntry();
        event.rank = info.id;
        event.key = info.fileName;
        event.file = result;
        event.title = info.errorMessage;
        return event;
    }

    private FileUploadTask.UploadParams prepareUploadInfo(String url, String destination, int id) {
        StreamSource source = serviceRegistry.get(StreamSource.StreamFactory.class).create(url);
        FileUploadTask.UploadParams params = new FileUploadTask.UploadParams();
        // contentType carries the destination path; UploadTaskListener hands it to the observer
        // when the upload finishes.
        params.contentType = destination;
        params.stream = source.openStream();
        params.size = source.getSize();
        // The name is the decoded last segment of the destination, so "docs/My%20File.pdf" gives
        // "My File.pdf".
        params.name = StringUtils.getFileName(destination);
        params.listener = createProgressListener(id);
        return params;
    }

    private String downloadToLocal(String remoteUrl, String remoteDest, UploadState info) {

        // We will create a copy of the content on the device with an .uploading extension
        StreamSource source = serviceRegistry.get(StreamSource.StreamFactory.class).create(remoteUrl);
        FileSystemManager fileSystemManager = serviceRegistry.get(FileSystemManager.class);
        // File system 3 is the same store that deleteLocalCopy and restorePendingUploads use for
        // ".uploading" files.
        BaseFileSystem aasStorage = fileSystemManager.getFileSystem(3);

        try
        {
            String fileName = toUploadingName(remoteDest);
            File localFile = aasStorage.getOrCreateFile(fileName);
            String localPath = localFile.getAbsolutePath();
            OutputStream output = aasStorage.openOutput(fileName);

            // If the copy is shorter than the size the source reports, the partial file is
            // discarded and the upload falls back to reading straight from the content URL.
            if (copyStream(source.openStream(), output) != source.getSize()) {
                Logger.log(Log.INFO, "UploadManager", "copyContentToLocalFile failed");
                aasStorage.deleteFile(fileName);
                return remoteUrl;
            }

            info.isLocalCopy = true;
            return "file://" + localPath;
        }
        catch(ApiException ex) {
            // Storage errors also fall back to the original URL, leaving isLocalCopy false.
            return remoteUrl;
        }

    }

    void onUploadFailed(ApiException.ErrorCode code, String error, int id) {

        TimeFormatter timeFormatter = serviceRegistry.get(TimeFormatter.class);
        final boolean isCanceled = ApiException.ErrorCode.CANCELED == code;

        // Removing the state first means a second failure report, or a report for an upload that
        // has already completed or failed, finds nothing and returns.
        UploadState info = activeUploads.remove(id);

        if (info == null) {
            return;
        }

        // Cancellation drops the upload entirely, with no retry; every other code moves it to
        // failedUploads and schedules a retry.
        if (!isCanceled) {

            info.startTime = timeFormatter.now();
            info.status = code;
            info.errorMessage = error;
            failedUploads.put(id, info);

            // schedule a retry
            scheduleRetry(id);
            if(observer != null) {
                observer.onUploadsFailed(failedUploads);
            }

        }

        if (listener != null) {
            if (isCanceled) {
                // A cancelled upload only gets a progress note, never a failure entry.
                listener.onNoteUpdated(buildProgressInfo(info));
                return;
            }
            listener.onFileAdded(buildCompletionEvent(info, code));
        }

    }



    void deleteLocalCopy(UploadState info) {
        if (!info.isLocalCopy) {
            return;
        }
        FileSystemManager fileSystemManager = serviceRegistry.get(FileSystemManager.class);
        BaseFileSystem baseFileSystem = fileSystemManager.getFileSystem(3);
        // The name is rebuilt from destinationPath, matching the name that downloadToLocal and
        // resumeUploadsIn derive, so no separate local path is stored.
        baseFileSystem.deleteFile(toUploadingName(info.destinationPath));
    }

    private void startRemoteUpload(FileUploadTask.UploadParams params, UploadState info) {
        Requester requester = this.serviceRegistry.get(Requester.class);
        final TimeFormatter time = serviceRegistry.get(TimeFormatter.class);
        final int id = info.id;
        // The returned handle is kept on the state so that cancel can stop the request; the
        // listener is bound to this id and these params.
        info.task = requester.execute(params, this.serviceRegistry, new UploadTaskListener(this, id, time, params), true);
    }

    /**
     * Populate the pendingFiles array with the list of files that are awaiting upload in the local cache.
     */
    private void collectFiles(File fileTree) {

        // Recurses depth-first and adds every regular file; the ".uploading" filter is applied
        // later, in resumeUploadsIn.
        for (File file : fileTree.listFiles()) {
            if (file.isDirectory()) {
                collectFiles(file);
            } else {
                pendingFiles.add(file.getPath());
            }
        }
    }

    /**
     * Iterate through the files in pendingFiles. Each file that matches the uploading file type is added to the
     * active uploads list and kicks off a new upload request.
     *
     */
    private void resumeUploadsIn(String path) {
        for (String uri : pendingFiles) {
            // An id is taken for every scanned file, including files skipped below.
            int id = nextId++;
            UploadState info = new UploadState();
            info.isLocalCopy = true;

            // Remove the root path from the filename
            String sourcePath = uri.replace(path + "/", "");

            if (sourcePath.endsWith(".uploading")) {

                String resumedUrlSource = "file://" + uri;
                String destination = sourcePath.substring(0, sourcePath.length() - 10);  // ".uploading" is 10 characters
                registerUpload(resumedUrlSource, destination, id, info);
            }
        }
    }

    /**
     * Progress entry: rank is the id, key the file name, size the expected size, and count the
     * percentage done.
     */
    ListEntry.CountedListEntry buildProgressInfo(UploadState info) {
        ListEntry.CountedListEntry item = new ListEntry.CountedListEntry();
        item.rank = info.id;
        item.key = info.fileName;
        item.size = info.expectedSize;
        item.count = percentComplete(info);

        return item;
    }

    private String toUploadingName(String filename) {
        return filename + ".uploading";
    }

    /**
     * This is called when an upload request fails.
     */
    private void scheduleRetry(final int id) {

        // calculate the retry delay.
        if (retryCounts.containsKey(id)) {
            int currentRetries = retryCounts.get(id);
            // adopt an exponential backoff algorithm.
            if (currentRetries < 128) {
                retryCounts.put(id, currentRetries * 2);
            }
        } else {
            retryCounts.put(id, 1);
        }

        final Lifecycle lifo = this.serviceRegistry.get(Lifecycle.class);
        // Example: the second failure doubles the count to 2, so 2 × 60000 ms × a factor of 0.9
        // gives 108000 ms. The cap of 128 keeps the delay under 7680000 ms, well inside int.
        final int delay = (int)(retryCounts.get(id) * 1000 * 60 * randomBackoffFactor());

        // Offline, RetryDelayTask may retry as soon as the connection returns; online,
        // RetryWaitTask waits out the whole delay.
        if (!lifo.isConnected()) {
            new Thread(new RetryDelayTask(this, delay, lifo, id)).start();
        }
        else {
            new Thread(new RetryWaitTask(this, delay, id)).start();
        }
    }

    ListEntry.TimedListEntry buildStatusInfo(UploadState info) {
        ListEntry.TimedListEntry item = new ListEntry.TimedListEntry();
        item.rank = info.id;
        item.key = info.fileName;
        item.timestamp = info.startTime;
        // label carries the destination path, and timestamp the completion time set by
        // UploadTaskListener.
        item.label = info.destinationPath;
        return item;
    }

    private FileUploadTask.ProgressListener createProgressListener(int id) {
        return new ProgressListener2(this, id);
    }

    private int percentComplete(UploadState info) {
        // Example: 512 of 2048 bytes gives 25. Before the first progress report both counts are 0,
        // and 0 divided by 0 as float is NaN, which the int cast turns into 0.
        return (int)(100f * info.bytesSent / info.totalBytes);
    }

    /**
     * Return a random value in the range 0.75f -> 1.0f. This is a weighting algorithm that
     * reduces the chance that all cached uploads will retry at the same time (on the same exponential
     * schedule, because they all failed at the same time when the connection went down).
     */
    private float randomBackoffFactor() {
        // Math.random is in [0, 1), so rand lies in [75, 100) and the factor in [0.75, 1.0).
        float rand = (float) (75 + Math.random() * 25);
        return (rand / 100f); // e.g. 0.956f
    }

    public int upload(String localUrl, String remoteUrl) {
        int id = nextId++;
        // The observer hears about every call, including the end-of-batch marker, before any file
        // work begins.
        if (observer != null) observer.onUploadMessage(localUrl);
        // The end-of-batch marker is no file: telling the observer is all it does.
        if (localUrl.startsWith("multi_upload_end_batch:")) return id;
        UploadState info = new UploadState();
        info.isLocalCopy = false;
        if (localUrl.startsWith("content://")) localUrl = downloadToLocal(localUrl, remoteUrl, info);
        registerUpload(localUrl, remoteUrl, id, info);
        return id;
    }


    @Override
    public void onConnectivityChanged() {
        Lifecycle lifecycle = this.serviceRegistry.get(Lifecycle.class);
        if (!lifecycle.isConnected()) {
            // The Timer fires once after 2 seconds and fails every active upload; the task does
            // not check connectivity again first.
            new Timer().schedule(new ConnectivityCheckTask(this), 2000);
        }
    }

    public void cancel(int id) {
        // Cancelling signals the request and deletes any local copy; the state itself stays in
        // activeUploads here.
        UploadState info = activeUploads.get(id);
        if (info != null) {
            info.task.cancel();
            deleteLocalCopy(info);
        }
        if(observer != null)
            observer.onUploadRemoved(id);
    }

    /**
     * Expects id to be in failedUploads; the retry tasks check this first, and resumeFailedUploads
     * takes ids from that map.
     */
    public void retryUpload(int id, boolean resetRetries)  {

        UploadState info = this.failedUploads.remove(id);
        // The source is reopened from the start, so the byte count restarts at 0.
        info.bytesSent = 0;

        this.activeUploads.put(id, info);
        FileUploadTask.UploadParams params = prepareUploadInfo(info.sourcePath, info.destinationPath, id);
        startRemoteUpload(params, info);

        // A manual resume restarts the backoff at one minute, while automatic retries keep the
        // grown count for the next failure.
        if (resetRetries) {
            this.retryCounts.put(id, 1);
        }

        if (this.listener != null) this.listener.onNoteAdded(buildProgressInfo(info));
    }

    public void setListener(ItemListUseCase.ItemListListener listener) {
        this.listener = listener;

    }

    public void setObserver(Dispatcher observer) {
        // Only the first observer is kept; later calls are ignored while one is set.
        if(this.observer != null) return;
        this.observer = observer;
    }

    public void cancelAll() {
        for (Map.Entry<Integer, UploadState> entry : activeUploads.entrySet()) {
            UploadState info = entry.getValue();
            info.task.cancel();
            deleteLocalCopy(info);
        }
    }

    /**
     * Find local files that are uploading to the remote server and restart the upload operation using
     * the same method as the retry func.
     */
    public void restorePendingUploads() {

        // Rebuilt on every call from a fresh scan.
        pendingFiles = new ArrayList<>();

        // Resume any pending uploads that were not completed or cancelled
        FileSystemManager fileSystemManager = serviceRegistry.get(FileSystemManager.class);
        BaseFileSystem aasStorage = fileSystemManager.getFileSystem(3);

        String path = "";

        try {
            // The probe file is created only to learn the storage root. If this fails, nothing
            // is restored.
            File testFile = aasStorage.getOrCreateFile("/aas");
            path = testFile.getParent();
            aasStorage.deleteFile("/aas");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        FileStorage fileStorage = serviceRegistry.get(FileStorage.class);
        // path also serves to strip the root from each path that was found, leaving the relative
        // destination.
        File rootDir = fileStorage.getFile(path);
        collectFiles(rootDir);
        resumeUploadsIn(path);
    }

    public void reset() {
        // Active uploads are untouched; retry threads that are still waiting find their id gone
        // and stop without retrying.
        this.failedUploads.clear();
        this.retryCounts.clear();
        if (listener != null) listener.onRefresh();
    }

    public void onNoConnectivity() {
        // Each active upload is failed with NO_CONNECTIVITY, which also schedules its retry;
        // removing entries while iterating is allowed on a ConcurrentHashMap.
        for (Map.Entry<Integer, UploadState> entry : activeUploads.entrySet()) {
            onUploadFailed(ApiException.ErrorCode.NO_CONNECTIVITY, "No Connectivity", entry.getKey());
        }
    }



    public List<ListEntry.CountedListEntry> getActiveUploads() {
        int len = activeUploads.size();
        // Returns null, not an empty list, when nothing is active.
        if (len <= 0) return null;

        // create list
        List<ListEntry.CountedListEntry> items = new ArrayList<>(len);

        // populate list
        for (Map.Entry<Integer, UploadState> entry : activeUploads.entrySet()) {
            items.add(buildProgressInfo(entry.getValue()));
        }
        return items;
    }

    public List<ListEntry.FileListEntry> getFailedUploads() {
        int len = failedUploads.size();
        if (len <= 0) return null;
        List<ListEntry.FileListEntry> items = new ArrayList<>(len);
        // Fills the same fields as buildCompletionEvent, from the stored status and message.
        for (Map.Entry<Integer, UploadState> entry : failedUploads.entrySet()) {
            ListEntry.FileListEntry item = new ListEntry.FileListEntry();
            UploadState info = entry.getValue();
            item.rank = info.id;
            item.key = info.fileName;
            item.file = info.status;
            item.title = info.errorMessage;
            items.add(item);
        }
        return items;
    }

    public boolean hasObserver() {
        return observer != null;
    }

    public void resumeFailedUploads() {
        Lifecycle lifecycle = this.serviceRegistry.get(Lifecycle.class);
        // Does nothing while offline. Otherwise every failed upload restarts with its backoff
        // reset to one minute, and foreground mode is entered.
        if (!lifecycle.isConnected()) {
            return;
        }
        for (Map.Entry<Integer, UploadState> entry : failedUploads.entrySet()) {
            UploadState info = entry.getValue();
            // retryUpload removes the entry being visited, which the ConcurrentHashMap iterator
            // tolerates.
            retryUpload(info.id, true);
        }
        ViewController vc = this.serviceRegistry.get(ViewController.class);
        vc.startForeground();
    }
}
