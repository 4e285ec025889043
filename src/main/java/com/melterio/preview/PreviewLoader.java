/*
 * Builds the page list for the preview pager and loads the content of single pages.
 * loadPreviewList picks one of three lists by MIME type: a single UNKNOWN page, a single PDF page,
 * or every non-public image in FolderState. It reports the list and the start position through
 * ListCallback. loadPreview answers from the Cache first, falls back to Store content when
 * offline, and otherwise subscribes a ProgressLoadListener for the href. That listener runs the
 * media operation and reports back through PreviewCallback. pendingLoads is shared with
 * ProgressLoadListener, cancelLoad and discardLoad.
 */
package com.melterio.preview;

import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.session.ApiException;
import app.session.FolderState;
import app.session.ListenerRegistry;
import app.session.ServiceRegistry;
import app.session.SharedItem;
import app.session.StringUtils;
import app.transport.Cache;
import app.transport.Lifecycle;
import app.transport.Normalizer;
import app.transport.Requester;
import app.transport.Store;

public class PreviewLoader {

    public interface PreviewCallback {
        void onLoaded(Object data, String href, LoadStatus status);
        void onProgress(int progress);
        void onError(ApiException.ErrorCode errorCode, String errorMessage);
        void onLoadStart();
    }

    public interface ListCallback {
        void onPreviewListReady(List<PreviewType> previewTypes, List<String> items, int currentItem);
    }

    enum LoadStatus {OK, NO_CONNECTIVITY, CANT_DISPLAY, UNKNOWN}

    final Requester contentCache;
    final ServiceRegistry services;
    private final ListenerRegistry previewService;

    /**
     * Subscribed listeners, keyed by URL-decoded href. An entry is removed when its load updates
     * or fails, or when it is cancelled or discarded.
     */
    final HashMap<String, ListenerRegistry.Callback> pendingLoads;
    private final Normalizer userPrefs;
    private final Cache offlineStore;


    public PreviewLoader(ServiceRegistry serviceLocator) {
        services = serviceLocator;
        contentCache = serviceLocator.get(Requester.class);
        userPrefs = serviceLocator.get(Normalizer.class);
        offlineStore = serviceLocator.get(Cache.class);
        previewService = serviceLocator.get(ListenerRegistry.class);
        pendingLoads = new HashMap<>();
    }

    /**
     * Walks FolderState in order and adds each non-public image, as IMAGE or TOO_LARGE, together
     * with its href. It returns the current item's position in that list. The position is read
     * after the add, so for an image it is that image's own index. For example, with images a, b,
     * c and current b it returns 1. If the current item is never matched, 0 is returned.
     */
    private int collectPreviewItems(String currentItemFullPath, ArrayList<PreviewType> outSources, ArrayList<String> outPaths) {
        FolderState items = services.get(FolderState.class);
        int itemsCount = items.getSize();

        int currentItemPagerID = 0;
        for (int i = 0; i < itemsCount; i++) {
            SharedItem item = items.getItem(i);
            if (!item.isPublic) {
                String type = getMimeType(item.href);

                if (type != null && isImageMime(type)) {
                    // files above 20 MB are shown as too large
                    outSources.add(item.expiresAt > 20971520 ? PreviewType.TOO_LARGE : PreviewType.IMAGE);
                    outPaths.add(item.href);
                }

                if (currentItemFullPath.equals(item.href))
                    currentItemPagerID = outSources.size() - 1;
            }
        }
        return currentItemPagerID;
    }

    private ListenerRegistry.Callback createLoadListener(PreviewCallback listener, String path) {
        return new ProgressLoadListener(this, path, listener);
    }

    /**
     * Fallback for a current file that cannot be previewed: one UNKNOWN page at position 0.
     */
    private void notifyUnknownType(String currentHref, ListCallback notify, ArrayList<PreviewType> outSources, ArrayList<String> outPaths) {
        outSources.add(PreviewType.UNKNOWN);
        outPaths.add(currentHref);
        notify.onPreviewListReady(outSources, outPaths, 0);
    }

    /**
     * A PDF opens alone, as one page at position 0, without its neighbours.
     */
    private int collectSinglePdf(String currentItem, ArrayList<PreviewType> outSources, ArrayList<String> outPaths) {
        FolderState items = services.get(FolderState.class);
        SharedItem currentItem_ = items.findByName(currentItem);
        outSources.add(currentItem_.expiresAt > 20971520 ? PreviewType.TOO_LARGE : PreviewType.PDF);
        outPaths.add(currentItem);
        return 0;
    }

    private boolean isImageMime(String type) {
        return type.startsWith("image");
    }

    final boolean isPdfSupported(String mimeType) {
        // Needs API level 21 (PdfRenderer) or higher as well as a pdf MIME type.
        return mimeType.contains("pdf") && Build.VERSION.SDK_INT >= 21;
    }

    /**
     * Hrefs that can't be previewed get the UNKNOWN page; previewable ones are split by whether
     * the MIME type contains pdf. Below API level 21 a PDF fails isPreviewable, so it gets the
     * UNKNOWN page.
     */
    public void loadPreviewList(String currentHref, ListCallback notify) {
        ArrayList<PreviewType> outSources = new ArrayList<>();
        ArrayList<String> outPaths = new ArrayList<>();
        int result;
        if (!isPreviewable(currentHref)) {
            notifyUnknownType(currentHref, notify, outSources, outPaths);
            return;
        }
        result = getMimeType(currentHref).contains("pdf") ?
                collectSinglePdf(currentHref, outSources, outPaths) : collectPreviewItems(currentHref, outSources, outPaths);
        notify.onPreviewListReady(outSources, outPaths, result);
    }

    /**
     * An entry in the Cache, looked up by the decoded href, is returned straight away. Otherwise
     * Store supplies a thumbnail for an ImagePreviewFragment listener or the whole file for a
     * PreviewFragment listener. That Store value is used only when offline, where it is reported
     * as NO_CONNECTIVITY and may be null. When connected, a ProgressLoadListener is subscribed and
     * recorded in pendingLoads.
     */
    public void loadPreview(String href, final PreviewCallback listener) {
        String urlHref = StringUtils.urlDecode(href);
        Object content = offlineStore.get(urlHref);
        if (content != null) {
            listener.onLoaded(content, href, LoadStatus.OK);
            return;
        }
        Store fileCache = services.get(Store.class);

        if (listener instanceof ImagePreviewFragment) {
            content = fileCache.getThumbnail(StringUtils.urlDecode(href));
        } else if (listener instanceof PreviewFragment) {
            content = fileCache.getFile(StringUtils.urlDecode(href));
        }

        Lifecycle connectivity = services.get(Lifecycle.class);
        if (!connectivity.isConnected()) {
            listener.onLoaded(content, href, LoadStatus.NO_CONNECTIVITY);
            return;
        }
        ListenerRegistry.Callback loadListener = createLoadListener(listener, urlHref);
        previewService.subscribe(urlHref, loadListener, false);
        pendingLoads.put(urlHref, loadListener);
    }

    /**
     * True for image MIME types, and for pdf only on API 21 or higher. A null type is never
     * previewable.
     */
    public boolean isPreviewable(String href) {
        String type = getMimeType(href);
        if (type == null) return false;
        return isImageMime(type) || isPdfSupported(type);
    }

    /**
     * Takes the text after the last dot of the last path segment, lowercased, and maps it through
     * the Normalizer. For example, "/a/Photo.JPG" looks up "jpg". A name with no dot looks up the
     * empty string.
     */
    public String getMimeType(String href) {
        String mimeFile[] = href.split("/");
        String mimeToDecode = mimeFile[mimeFile.length - 1];
        int mimeDot = mimeToDecode.lastIndexOf(".");
        String mimeTo = -1 != mimeDot ? mimeToDecode.substring(mimeDot + 1).toLowerCase() : "";
        return userPrefs.getMimeType(mimeTo);
    }

    /**
     * Both this method and discardLoad drop the pending entry and do nothing when there is none.
     * This one calls removeListener; discardLoad calls unsubscribe.
     */
    public void cancelLoad(String href) {
        String urlDecodedHref = StringUtils.urlDecode(href);
        ListenerRegistry.Callback listener = pendingLoads.remove(urlDecodedHref);
        if (listener != null) previewService.removeListener(urlDecodedHref, listener);
    }

    public void discardLoad(String href) {
        String urlDecodedHref = StringUtils.urlDecode(href);
        ListenerRegistry.Callback listener = pendingLoads.remove(urlDecodedHref);
        if (listener != null) previewService.unsubscribe(urlDecodedHref, listener);
    }

    public enum PreviewType {IMAGE, PDF, UNKNOWN, TOO_LARGE}
}
