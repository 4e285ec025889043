/*
 * Rebuilds a service registry in four steps: a fresh registry is created through AppInitializer,
 * selected instances are carried over from the old registry, the fresh registry is initialized,
 * and further instances are carried over afterward. transform ties these steps together, and their
 * order matters. The core entries are already present when initComponents runs, while the extra
 * entries are put in only after it has finished.
 */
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

public class ComponentRegistrar implements Transformer
{
    private final Context context;

    public ComponentRegistrar(Context context) {
        this.context = context;
    }

    @Override
    public ServiceRegistry transform(ServiceRegistry input) {
        AppInitializer ai = new AppInitializer();
        ServiceRegistry newRegistry = ai.createComponents(context, true);
        copyCoreComponents(input, newRegistry);
        copyExtraComponents(input, ai, newRegistry);
        return newRegistry;
    }

    /**
     * Puts the old registry's instances under six keys into the new one. transform calls this
     * before initComponents, so initialization runs with these carried-over instances in place.
     */
    public void copyCoreComponents(ServiceRegistry oldRegistry, ServiceRegistry newRegistry) {
                newRegistry.put(KeyHolder.class, oldRegistry.get(KeyHolder.class));
        newRegistry.put(StreamWrapper.class, oldRegistry.get(StreamWrapper.class));
        newRegistry.put(SyncState.class, oldRegistry.get(SyncState.class));
        newRegistry.put(FileStorage.class, oldRegistry.get(FileStorage.class));
        newRegistry.put(FileSystemManager.class, oldRegistry.get(FileSystemManager.class));
        newRegistry.put(UserSettings.class, oldRegistry.get(UserSettings.class));

    }

    public void copyExtraComponents(ServiceRegistry oldRegistry, AppInitializer ai, ServiceRegistry newRegistry) {
        // Initialization runs first here, so the seven old-registry entries below are put into the
        // new registry only after it has finished.
        ai.initComponents(context, newRegistry);

        newRegistry.put(CertificateVerifier.class, oldRegistry.get(CertificateVerifier.class));
        newRegistry.put(ResponseCache.class, oldRegistry.get(ResponseCache.class));
        newRegistry.put(Session.SessionFactory.class, oldRegistry.get(Session.SessionFactory.class));
        newRegistry.put(Session.class, oldRegistry.get(Session.class));
        newRegistry.put(RemoteService.class, oldRegistry.get(RemoteService.class));
        newRegistry.put(Cache.class, oldRegistry.get(Cache.class));
        newRegistry.put(UploadManager.class, oldRegistry.get(UploadManager.class));
    }

}
