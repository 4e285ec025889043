/*
 * Shares the app's files with other apps through a FileProvider. openFile resolves the URI to a
 * storage path, refuses any path that has a ".." segment, and then picks a provider by access mode
 * and MIME type. Reads of media, pdf or unknown types get a descriptor over a temporary copy, and
 * every other request gets a pipe fed by a channel.
 */
package com.melterio.storage;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import app.session.StringUtils;

import com.melterio.core.application.MelterioApplication;

import pt.ptempresas.android.dvirtual360.R;

public class MelterioFileProvider extends android.support.v4.content.FileProvider {
    public static ParcelFileDescriptor createDescriptor(Uri uri, String s, Context context) {
        var app = (MelterioApplication) context.getApplicationContext();
        var serviceRegistry = app.getContainer();
        var filePath = resolveFilePath(uri, app);
        // The check runs on the decoded path and splits on both "/" and "\", so an encoded
        // "%2E%2E" segment or a backslash-separated one is refused as well.
        if (hasParentSegment(filePath)) {
            return null;
        }
        // The extension is taken from the whole URI string and lower-cased for the lookup, so
        // "A.PDF" matches "pdf"; an unknown extension gives a null type and is served from a copy.
        var extension = StringUtils.getFileExtension(uri.toString());
        var mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        FileDescriptorProvider pipe;
        // Reads of unknown types, images, video, audio and pdf are served from a temporary copy;
        // writes always go through the pipe, since the copy cannot be written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && s.equals("r") &&
                (mimeType == null ||
                mimeType.contains("image") ||
                mimeType.contains("video") ||
                mimeType.contains("audio") ||
                mimeType.contains("pdf"))) {
            pipe = new CopyFileDescriptorProvider(context);
        } else {
            pipe = new PipeFileDescriptorProvider();
        }

        // Any mode other than exactly "r", such as "w" or "rw", is sent to openForWrite.
        return s.equals("r") ?
                pipe.openForRead(filePath, serviceRegistry) :
                pipe.openForWrite(filePath, serviceRegistry);
    }

    /**
     * Strips the cloud folders prefix from the URI path and decodes the rest.
     */
    private static String resolveFilePath(Uri uri, MelterioApplication app) {
        var path = uri.getPath();
        var key = "/" + app.getString(R.string.fileProviderCloudFoldersPathKey);
        // For a key resource of "files", "/files/Personal/a%20b.txt" becomes "/Personal/a b.txt";
        // a path without the prefix is only decoded, and the leading "/" is kept either way.
        return StringUtils.urlDecode(path.startsWith(key) ? path.substring(key.length()) : path);
    }

    private static boolean hasParentSegment(String path) {
        for (var segment : path.split("[/\\\\]")) {
            if (segment.equals("..")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String s) {
        return createDescriptor(uri, s, getContext());
    }
}
