/*
 * Picks an upload source for a string by its URI scheme and wraps it as a StreamSource that gives
 * a size, a name and an input stream. Strings with no scheme are read from file system 0 of the
 * registry, content URIs through the content resolver, and file URIs from file system 5. Each
 * source either fixes its size and name up front or computes them lazily. openStream hands back
 * null rather than throwing when the content cannot be opened.
 */
package app.platform;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.util.Log;

import app.session.ApiException;
import app.session.Logger;
import app.session.ServiceRegistry;
import app.session.SharedItem;
import app.session.StringUtils;
import storage.file.BaseFileSystem;
import storage.file.FileSystemManager;
import storage.file.SerializedFileSystem;
import app.transport.StreamSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class UploadContentSourceFactory implements StreamSource.StreamFactory
{

    private final Context context;
    private final ServiceRegistry container;

    public UploadContentSourceFactory(Context context, ServiceRegistry container) {
        this.context = context;
        this.container = container;
    }

    @Override
    public StreamSource create(String uriOrPath) {
        Uri sourceUri = Uri.parse(uriOrPath);
        String scheme = sourceUri.getScheme();
        // No scheme means a plain path such as docs/a.pdf. Schemes are compared case-sensitively,
        // and any other scheme, such as http, gives null, so callers must handle a null source.
        if (scheme == null) {
            // Content in remote fs
            return new RemoteUploadContent(sourceUri, container);
        }
        if (scheme.equals("content")) {
            // try to get length from content resolver
            return new ContentUriUploadContent(context, sourceUri);
        }
        else if (scheme.equals("file")) {
            return new FileUploadContent(sourceUri, container);
        }
        else {
            return null;
        }
    }

    private static class FileUploadContent implements StreamSource
    {

        private final File file;
        private BaseFileSystem storage;

        public FileUploadContent(Uri fileUri, ServiceRegistry container) {
            storage = container.get(FileSystemManager.class).getFileSystem(5);
            this.file = storage.resolveFile(fileUri.toString().contains("#") ? getFilePath(fileUri) : fileUri.getEncodedPath());
        }

        private String getFilePath(Uri fileUri) {
            String filePath = fileUri.toString();
            return filePath.replace("file://", "");
        }

        @Override
        public long getSize() {
            return file.length();
        }

        @Override
        public String getName() {
            return file.getName();
        }

        @Override
        public InputStream openStream() {
            InputStream stream = null;
            try {
                // The content is opened through the storage layer rather than the File directly.
                // An ApiException is logged and null is returned.
                stream = storage.openInput(file.getPath());
            } catch (ApiException e) {
                Logger.log(Log.INFO, "UploadContentParamsRetriever", "Failed to get content input stream " + e.toString());
            }
            return stream;
        }
    }

    private static class ContentUriUploadContent implements StreamSource
    {

        private final Uri uri;
        private String name;
        private long size;
        private final Context context;

        public ContentUriUploadContent(Context context, Uri sourceUri) {
            this.context = context;
            this.uri = sourceUri;
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            // -1 marks the size as unknown. It stays -1 when the query returns no cursor, no row,
            // no size column or a null size, and getSize then computes it.
            size = -1;
            if (cursor != null) {
                try {
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    if (cursor.moveToFirst()) {
                        if (nameIndex != -1)
                            name = cursor.getString(nameIndex);
                        if (sizeIndex != -1 && !cursor.isNull(sizeIndex))
                            size = cursor.getLong(sizeIndex);
                    }

                    // Prefer the size reported by the file descriptor
                    try {
                        // When a descriptor opens, its stat size replaces the cursor size whenever
                        // the two differ, so the descriptor wins; if it cannot be opened, the
                        // cursor value stays. This check runs only when the query returned a
                        // cursor, and a -1 stat size also sends getSize to its fallback.
                        ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
                        long parcelFileDescriptorSize = parcelFileDescriptor.getStatSize();

                        if (size != parcelFileDescriptorSize) {
                            Logger.log(Log.INFO, "UploadContentParamsRetriever", "sizes were different. orig: " + size + " parcel: " + parcelFileDescriptorSize);
                            size = parcelFileDescriptorSize;
                        }
                        parcelFileDescriptor.close();

                    } catch (FileNotFoundException e) {
                        Logger.log(Log.INFO, "UploadContentParamsRetriever", "Failed to get parcelFileDescriptor for uploaded file: " + e.getMessage());
                    } catch (IOException e) {
                        Logger.log(Log.INFO, "UploadContentParamsRetriever", "Failed to close parcelFileDescriptor: " + e.getMessage());
                    }
                } finally {
                    // Closing in finally frees the cursor even when reading its columns throws.
                    cursor.close();
                }
            }
        }

        @Override
        public long getSize() {
            // Computed once: available() on a freshly opened stream gives the bytes readable
            // without blocking, which can be less than the full length. A null stream or an
            // IOException stores 0, so no retry happens.
            if (-1 == size) {
                InputStream in = null;
                try {
                    in = openStream();
                    size = in == null ? 0 : in.available();
                } catch (IOException e) {
                    Logger.log(Log.INFO, "UploadContentParamsRetriever", "Failed to get content input stream available" + e.toString());
                    size = 0;
                } finally {
                    BaseFileSystem.closeRead(in);
                }
            }
            return size;
        }

        @Override
        public String getName() {
            // Without a display name from the query, the name is derived from the URI string on
            // first use and kept.
            if (name == null)
                name = StringUtils.getFileName(uri.toString());
            return name;
        }

        @Override
        public InputStream openStream() {
            InputStream stream = null;
            try {
                // Each call opens a new stream, which the caller must close. A missing target
                // gives null after logging.
                stream = context.getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e) {
                Logger.log(Log.INFO, "UploadContentParamsRetriever", "Failed to get content input stream " + e.toString());
            }
            return stream;
        }
    }

    private static class RemoteUploadContent implements StreamSource
    {

        private final long length;
        private final String name;
        private InputStream stream;

        /**
         * The stream is opened once here and metadata is loaded from file system 0, which must be
         * a SerializedFileSystem or the cast fails. If opening throws, metadata is not loaded; if
         * only loading throws, the stream stays open. Without metadata the size is 0 and the name
         * comes from the path.
         */
        public RemoteUploadContent(Uri sourceUri, ServiceRegistry container) {
            SerializedFileSystem fileSystem = (SerializedFileSystem) container.get(FileSystemManager.class).getFileSystem(0);
            String filePath = sourceUri.toString();
            this.stream = null;
            SharedItem metadata = null;
            try {
                stream = fileSystem.openInput(filePath);
                metadata = fileSystem.loadMetaData(filePath);
            } catch (ApiException e) {
                Logger.log(Log.INFO, "UploadContentParamsRetriever", "Failed to get content input stream " + e.toString());
            }
            this.length = metadata == null ? 0 : metadata.expiresAt;
            this.name = metadata == null ? StringUtils.getFileName(filePath) : metadata.token;
        }

        @Override
        public long getSize() {
            return length;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public InputStream openStream() {
            // Returns the one stream opened in the constructor on every call, or null if opening
            // failed.
            return stream;
        }
    }
}
