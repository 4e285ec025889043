/*
 * Gives out one end of an OS pipe while a channel from the registry's ChannelFactory moves bytes
 * between the other end and file system 0. For reads, the channel copies the stored file into the
 * write end and the caller gets the read end. For writes, the channel copies from the read end
 * into the stored file and reports to an UploadContentRetriever, and the caller gets the write
 * end. On failure, both ends are closed and null is returned.
 */
package com.melterio.storage;

import android.os.ParcelFileDescriptor;
import android.util.Log;

import app.session.ApiException;
import app.session.Logger;
import app.session.ServiceRegistry;
import storage.file.BaseFileSystem;
import storage.file.FileSystemManager;
import app.transport.Channel.ChannelFactory;

import java.io.IOException;

public class PipeFileDescriptorProvider implements FileDescriptorProvider {

    private BaseFileSystem getStore(ServiceRegistry serviceRegistry) {
        var broker = serviceRegistry.get(FileSystemManager.class);
        return broker.getFileSystem(0);
    }

    /**
     * The array is null when createPipe itself failed, so there is nothing to close.
     */
    private static void closePipe(ParcelFileDescriptor[] descriptors) {
        if (descriptors == null) {
            return;
        }
        for (ParcelFileDescriptor descriptor : descriptors) {
            try {
                descriptor.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public ParcelFileDescriptor openForRead(String path, ServiceRegistry serviceRegistry) {
        var store = getStore(serviceRegistry);

        var channelFactory = serviceRegistry.get(ChannelFactory.class);
        ParcelFileDescriptor parcelFileDescriptor;
        ParcelFileDescriptor[] parcelFileDescriptors = null;
        try {
            parcelFileDescriptors = ParcelFileDescriptor.createPipe();
            // Closing this stream closes the write end, which gives the reader end-of-stream once
            // the copy is done.
            var stream = new ParcelFileDescriptor.AutoCloseOutputStream(parcelFileDescriptors[1]);
            channelFactory.create(store.openInput(path), stream).start();
            // Index 0 of createPipe is the read end, handed to the caller.
            parcelFileDescriptor = parcelFileDescriptors[0];
        } catch (IOException | ApiException exception) {
            Logger.log(Log.INFO, "getReadParcelFileDescriptor", exception.toString());
            closePipe(parcelFileDescriptors);
            parcelFileDescriptor = null;
        }

        return parcelFileDescriptor;
    }

    @Override
    public ParcelFileDescriptor openForWrite(String path, ServiceRegistry serviceRegistry) {
        var store = getStore(serviceRegistry);
        var channelFactory = serviceRegistry.get(ChannelFactory.class);

        ParcelFileDescriptor parcelFileDescriptor;
        ParcelFileDescriptor[] descriptors = null;
        try {
            descriptors = ParcelFileDescriptor.createPipe();
            // The output is opened before the read end is wrapped, so if it fails the catch closes
            // both raw ends.
            var output = store.openOutput(path);
            var stream = new ParcelFileDescriptor.AutoCloseInputStream(descriptors[0]);
            channelFactory.create(stream,
                    output,
                    new UploadContentRetriever(serviceRegistry, path)).start();
            // The caller writes into index 1, and closing it ends the channel's input.
            parcelFileDescriptor = descriptors[1];
        } catch (IOException | ApiException exception) {
            Logger.log(Log.INFO, "getWriteParcelFileDescriptor", exception.toString());
            closePipe(descriptors);
            parcelFileDescriptor = null;
        }
        return parcelFileDescriptor;
    }
}
