/*
 * Serves reads from a temporary copy. openForRead copies the file from file system 0 into file
 * system 3 under the same path, then opens that copy read-only with a close listener that deletes
 * it. A failed copy is removed first, and any IO or API error is logged and gives null.
 * openForWrite always returns null, so this provider is only useful for reads.
 */
package com.melterio.storage;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import app.session.ApiException;
import app.session.Logger;
import app.session.ServiceRegistry;
import storage.file.BaseFileSystem;
import storage.file.FileSystemManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyFileDescriptorProvider implements FileDescriptorProvider {

    /**
     * Only used to reach the main looper for the close listener's handler.
     */
    private Context context;

    public CopyFileDescriptorProvider(Context context) {
        this.context = context;
    }

    /**
     * Copies in 64 KiB chunks until end of stream. A read or write error ends the copy and
     * -1 is returned. The input is closed, and the output is flushed before it is
     * closed.
     */
    private long copyStream(InputStream inputStream, OutputStream outputStream) {
        // With a 150,000-byte source the loop reads 65536, 65536 and 18928 bytes, then gets -1 and
        // returns 150000; a zero-length read only loops again.
        int read;
        byte[] buffer = new byte[65536];
        long total = 0;
        try {
            while ((read = inputStream.read(buffer)) >= 0) {
                outputStream.write(buffer, 0, read);
                total += read;
            }
        } catch (IOException e) {
            // Any bytes already counted are discarded, so callers see only success or -1.
            total = -1;
        } finally {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }

            try {
                outputStream.flush();
            } catch (IOException ignored) {
            }

            try {
                outputStream.close();
            } catch (IOException ignored) {
            }
        }
        return total;
    }

    private ParcelFileDescriptor openFileDescriptor(BaseFileSystem fs, String path, int mode) throws IOException {
        File file = fs.resolveFile(path);
        // The cleanup listener is called on the main looper's thread when the descriptor is
        // closed, including when the receiving process closes it.
        var handler = new Handler(context.getMainLooper());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The temporary copy is deleted once the descriptor is closed.
            return ParcelFileDescriptor.open(file, mode, handler, new CopyFileCleanupListener(this, path, fs));
        }

        // Below KitKat no descriptor is opened and the caller gets null.
        return null;
    }

    @Override
    public ParcelFileDescriptor openForRead(String path, ServiceRegistry serviceRegistry) {
        var broker = serviceRegistry.get(FileSystemManager.class);
        var sourceFs = broker.getFileSystem(0);
        var destFs = broker.getFileSystem(3);

        ParcelFileDescriptor descriptor;
        try {
            var in = sourceFs.openInput(path);
            OutputStream out;
            try {
                out = destFs.openOutput(path);
            } catch (Throwable t) {
                BaseFileSystem.closeRead(in);
                throw t;
            }
            // A failed copy is deleted, not opened.
            if (copyStream(in, out) < 0) {
                destFs.deleteFile(path);
                throw new IOException("Copy failed: " + path);
            }
            // The descriptor is opened from file system 3, so the reader sees the copy rather than
            // the stored original.
            descriptor = openFileDescriptor(destFs, path, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException | ApiException exception) {
            Logger.log(Log.INFO,
                    "ParcelFileUtilsClearCopyFile getReadParcelFileDescriptor",
                    exception.toString());
            descriptor = null;
        }
        return descriptor;
    }

    @Override
    public ParcelFileDescriptor openForWrite(String s, ServiceRegistry serviceRegistry) {
        return null;
    }
}
