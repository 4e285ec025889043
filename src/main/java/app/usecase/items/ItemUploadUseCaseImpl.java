/*
 * Moves a file from a chosen file system into the file system at index 0 as a background use case.
 * The steps run in fixed order: copy the bytes, save metadata read from the source file, hand the
 * destination to the view controller, and delete the source last, so an exception in any earlier
 * step leaves the source in place.
 */
package app.usecase.items;

import android.util.Log;

import app.session.ApiException;
import app.session.ApiException.ErrorCode;
import app.session.Logger;
import app.session.ServiceRegistry;
import app.session.SharedItem;
import app.session.StringUtils;
import storage.file.BaseFileSystem;
import storage.file.FileSystemManager;
import storage.file.SerializedFileSystem;
import app.transport.StreamSource;
import app.transport.ViewController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class ItemUploadUseCaseImpl implements ItemUploadUseCase {

    /**
     * Returns the destination path, built from destinationFolder, a '/' and the name
     * StringUtils.getFileName takes from sourcePath; for folder 'Docs' it is 'Docs/' plus that
     * name.
     */
    private String copyFile(ItemUploadRequest request, BaseFileSystem source, SerializedFileSystem target) throws ApiException {
        InputStream is = source.openInput(request.sourcePath);
        String destination = request.destinationFolder + "/" + StringUtils.getFileName(request.sourcePath);
        OutputStream os = null;
        // If openOutput throws, os stays null, the finally block closes the input stream, and the
        // exception propagates out of this method.
        try {
            os = target.openOutput(destination);
        } finally {
            // The input stream is closed here when the output stream could not be opened.
            if (os == null) {
                try {
                    is.close();
                } catch (IOException ie) {
                    Logger.log(Log.INFO, "UploadFromExternalFileSytemUseCase", "Failed close external file system input stream");
                }
            }
        }
        try {
            // Copies in 32768-byte chunks; the loop ends when read returns 0 or -1.
            byte[] buf = new byte[32 * 1024];
            int bytesRead;
            while ((bytesRead = is.read(buf)) > 0) {
                os.write(buf, 0, bytesRead);
            }
        } catch (IOException ie) {
            // A read or write failure becomes UPLOAD_ERROR, and the finally block below still
            // closes both streams.
            throw new ApiException(ErrorCode.UPLOAD_ERROR);
        } finally {
            // The close, the flush and the final close each have their own catch, so a failure in
            // one is only logged and does not skip the others.
            try {
                is.close();
            } catch (IOException ie) {
                Logger.log(Log.INFO, "UploadFromExternalFileSytemUseCase", "Failed close external file system input stream");
            }
            try {
                os.flush();
            } catch (IOException ie) {
                Logger.log(Log.INFO, "UploadFromExternalFileSytemUseCase", "Failed flush cloud file system output stream");
            }
            try {
                os.close();
            } catch (IOException ie) {
                Logger.log(Log.INFO, "UploadFromExternalFileSytemUseCase", "Failed close cloud file system output stream");
            }
        }

        return destination;
    }

    private void deleteSource(ItemUploadRequest request, BaseFileSystem source) {
        source.deleteFile(request.sourcePath);
    }

    /**
     * Must run before deleteSource: java.io.File reports a length and lastModified of 0 for a file
     * that no longer exists. The file length is stored in expiresAt, and href is the destination
     * path.
     */
    private void addCloudMetadata(ItemUploadRequest request, BaseFileSystem source, SerializedFileSystem target, String destinationPath) throws ApiException {
        File sourceFile = source.resolveFile(request.sourcePath);
        SharedItem meta = new SharedItem();
        meta.token = sourceFile.getName();
        meta.extension = StringUtils.getFileExtension(meta.token);
        meta.isPublic = false;
        meta.href = destinationPath;
        meta.expiresAt = sourceFile.length();
        meta.lastModified = new Date(sourceFile.lastModified());
        target.saveMetaData(destinationPath, meta);
    }

    private void updateIndex(ItemUploadRequest request, ServiceRegistry sr, String destinationPath) {
        StreamSource streamSource = sr.get(StreamSource.StreamFactory.class).create(destinationPath);
        final ViewController controller = sr.get(ViewController.class);

        // The second argument joins the folder as returned by StringUtils.urlDecode with the name
        // the stream source reports for the destination.
        controller.startUpload(destinationPath, StringUtils.urlDecode(request.destinationFolder) + "/" + streamSource.getName());
    }

    @Override
    public UseCaseType getType() {
        return UseCaseType.BACKGROUND_USE_CASE_TYPE;
    }

    @Override
    public ItemUploadResponse execute(ItemUploadRequest request, ServiceRegistry sr) throws ApiException {
        ItemUploadResponse res = new ItemUploadResponse();
        FileSystemManager manager = sr.get(FileSystemManager.class);
        BaseFileSystem source = manager.getFileSystem(request.fileSystemIndex);
        // The cast throws ClassCastException when the file system at index 0 is not a
        // SerializedFileSystem.
        SerializedFileSystem target = (SerializedFileSystem) manager.getFileSystem(0);
        String destinationPath = copyFile(request, source, target);
        addCloudMetadata(request, source, target, destinationPath);
        updateIndex(request, sr, destinationPath);

        deleteSource(request, source);

        return res;
    }
}
