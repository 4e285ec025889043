package app.platform;

import android.content.Context;

import app.init.AppInitializer;
import app.net.cache.ResponseCache;
import app.session.ServiceRegistry;
import app.session.UploadManager;
import storage.file.FileSystemManager;
import app.transport.CertificateVerifier;
import app.transport.Cache;
import app.transport.FileStorage;
import app.transport.KeyHolder;
import app.transport.RemoteService;
import app.transport.Session;
import app.transport.StreamWrapper;
import app.transport.SyncState;
import app.transport.Transformer;
import app.transport.UserSettings;

/**
 * Builds a fresh registry but reuses selected instances from the old one under the same keys.
 */
public class ComponentRegistrar implements Transformer
{
    private final Context context;

    public ComponentRegistrar(Context context) {
        this.context = context;
    }

    @Override
    public ServiceRegistry transform(ServiceRegistry input) {
        AppInitializer ai = new AppInitializer();
        // The new registry comes from the initializer first; the old entries are put into it
        // afterwards.
        ServiceRegistry newRegistry = ai.createComponents(context, true);
        copyCoreComponents(input, newRegistry);
        copyExtraComponents(input, ai, newRegistry);
        return newRegistry;
    }

    /**
     * The core entries run before initComponents, so the key holder, stream wrapper, sync state,
     * storage, file system manager and settings are already in the new registry when it runs.
     */
    public void copyCoreComponents(ServiceRegistry oldRegistry, ServiceRegistry newRegistry) {
                newRegistry.put(KeyHolder.class, (KeyHolder)oldRegistry.get(KeyHolder.class));
        newRegistry.put(StreamWrapper.class, (StreamWrapper)oldRegistry.get(StreamWrapper.class));
        newRegistry.put(SyncState.class, (SyncState)oldRegistry.get(SyncState.class));
        newRegistry.put(FileStorage.class, (FileStorage)oldRegistry.get(FileStorage.class));
        newRegistry.put(FileSystemManager.class, (FileSystemManager)oldRegistry.get(FileSystemManager.class));
        newRegistry.put(UserSettings.class, (UserSettings)oldRegistry.get(UserSettings.class));

    }

    public void copyExtraComponents(ServiceRegistry oldRegistry, AppInitializer ai, ServiceRegistry newRegistry) {
        // initComponents sits between the two copy steps; everything put below it comes from the
        // old registry.
        ai.initComponents(context, newRegistry);

        newRegistry.put(CertificateVerifier.class, (CertificateVerifier)oldRegistry.get(CertificateVerifier.class));
        newRegistry.put(ResponseCache.class, (ResponseCache)oldRegistry.get(ResponseCache.class));
        newRegistry.put(Session.SessionFactory.class, (Session.SessionFactory)oldRegistry.get(Session.SessionFactory.class));
        newRegistry.put(Session.class, (Session)oldRegistry.get(Session.class));
        newRegistry.put(RemoteService.class, (RemoteService)oldRegistry.get(RemoteService.class));
        newRegistry.put(Cache.class, (Cache)oldRegistry.get(Cache.class));
        newRegistry.put(UploadManager.class, (UploadManager)oldRegistry.get(UploadManager.class));
    }

}
