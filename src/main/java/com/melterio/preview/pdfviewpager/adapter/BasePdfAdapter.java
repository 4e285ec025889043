/*
 * PagerAdapter base that opens a PDF from storage with PdfRenderer and prepares a page bitmap
 * cache sized from the first page. The constructor stores path and session, and openRenderer then
 * opens a read descriptor through CopyFileDescriptorProvider, creates the renderer and builds a
 * PdfRenderConfig from page 0 for a PdfBitmapCache. If opening fails, renderer and cache stay null
 * and getCount reports 0 pages. Subclasses render the pages, and destroy clears the cache and
 * closes the renderer.
 */
package com.melterio.preview.pdfviewpager.adapter;

import android.content.Context;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.session.Logger;
import app.session.ServiceRegistry;
import app.session.StringUtils;

import com.melterio.storage.CopyFileDescriptorProvider;

import java.io.IOException;

public class BasePdfAdapter extends PagerAdapter {

    Context context;
    String path;
    PdfRenderer renderer;
    PdfPageCache cache;
    LayoutInflater inflater;
    protected float scale;
    protected int sampleSize;
    private ServiceRegistry session;

    public BasePdfAdapter(Context context, String path, ServiceRegistry session) {
        this.path = path;
        this.context = context;
        this.scale = 2f;
        this.sampleSize = 1;
        this.session = session;

        // Runs inside the constructor, so the cache is sized with scale 2 and sampleSize 1 as set
        // just above.
        openRenderer();
    }

    /**
     * Opens page 0 only to read its size: a 612 by 792 page at scale 2 gives a 1224 by 1584
     * config. The page is closed before returning because PdfRenderer allows one open page at a
     * time.
     */
    private PdfRenderConfig createConfig(PdfRenderer renderer, float scale) {
        PdfRenderConfig config = new PdfRenderConfig();
        PdfRenderer.Page page = openPage(renderer, 0);

        config.setScale(scale);
        config.setSampleSize(sampleSize);
        config.setWidth((int) (page.getWidth() * scale));
        config.setHeight((int) (page.getHeight() * scale));

        page.close();
        return config;
    }

    @Override
    public int getCount() { return renderer != null ? renderer.getPageCount() : 0; }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) { container.removeView((View) object); }

    @Override
    public boolean isViewFromObject(View view, Object object) { return view == object; }

    protected PdfRenderer.Page openPage(PdfRenderer renderer, int position) {
        return renderer.openPage(position);
    }

    /**
     * Adds a leading slash when it is missing, so "docs/x.pdf" becomes "/docs/x.pdf", and passes
     * the URL-decoded path with the session to the provider.
     */
    protected ParcelFileDescriptor openFile(String path) {
        CopyFileDescriptorProvider provider = new CopyFileDescriptorProvider(context);
        if (!path.startsWith("/"))
            path = "/" + path;
        return provider.openForRead(StringUtils.urlDecode(path), session);
    }

    public void destroy() {
        clearCache();
        // The null check covers a renderer that never opened.
        if (renderer != null) {
            renderer.close();
        }
    }

    protected void openRenderer() {
        ParcelFileDescriptor fd = null;
        try {
            fd = openFile(path);
            // A null descriptor is turned into an IOException so it ends in the same catch and log
            // as an open failure.
            if (fd == null) {
                throw new IOException("can't open " + path);
            }
            renderer = new PdfRenderer(fd);
            // Once the renderer owns the descriptor it is nulled, so the catch closes only a
            // descriptor the renderer never took.
            fd = null;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            PdfRenderConfig config = createConfig(renderer, scale);
            cache = new PdfBitmapCache(config);
        } catch (IOException e) {
            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException ignored) {
                }
            }
            // On failure the adapter stays with a null renderer and cache instead of throwing.
            Logger.log(1, "Acme", "can't display pdf");
        }
    }

    protected void clearCache() { if (cache != null) cache.clear(); }
}
