/*
 * Contract for opening a stored path as a read or write descriptor.
 */
package com.melterio.storage;

import android.os.ParcelFileDescriptor;

import app.session.ServiceRegistry;

public interface FileDescriptorProvider {
    ParcelFileDescriptor openForRead(String s, ServiceRegistry registry);

    ParcelFileDescriptor openForWrite(String s, ServiceRegistry registry);
}
