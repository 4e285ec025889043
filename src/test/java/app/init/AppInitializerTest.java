/*
 * Builds the service registry in eager and in lazy mode and checks that each class in a fixed list
 * resolves to a non-null instance of that class. Missing or wrongly typed services are collected
 * by class name, so one failure reports every gap for that mode at once.
 */
package app.init;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.session.ServiceRegistry;

@RunWith(RobolectricTestRunner.class)
public class AppInitializerTest {

    /**
     * Every key any main file passes to ServiceRegistry get/getService/a. Not here: RemoteService and
     * Session (SessionFactory.openSession puts them at sign-in) and StatusProvider (each BaseActivity).
     */
    private static final Class<?>[] LOOKED_UP = {
            app.session.FolderState.class, app.session.ListenerRegistry.class, app.session.UploadManager.class,
            app.session.SessionLogin.class, app.platform.ObjectRegistry.class, app.policy.DefaultPolicy.class,
            app.refcount.ReferenceTracker.class, app.net.cache.ResponseCache.class,
            storage.file.FileSystemManager.class, com.melterio.storage.OfflineItemsManager.class,
            offline.download.DownloadController.FileOpenHandler.class,
            app.transport.AccountInfo.class, app.transport.Cache.class, app.transport.CertificateVerifier.class,
            app.transport.Channel.ChannelFactory.class, app.transport.ChunkState.class,
            app.transport.FileStorage.class, app.transport.FileStore.class, app.transport.HttpConnection.class,
            app.transport.KeyHolder.class, app.transport.Lifecycle.class, app.transport.Listener.class,
            app.transport.Normalizer.class, app.transport.Registry.class, app.transport.RequestSender.class,
            app.transport.Requester.class, app.transport.Session.SessionFactory.class, app.transport.Store.class,
            app.transport.StreamSource.StreamFactory.class, app.transport.StreamWrapper.class,
            app.transport.SyncState.class, app.transport.TimeFormatter.class, app.transport.TokenProvider.class,
            app.transport.UserSettings.class, app.transport.ViewController.class,
    };

    @Test
    public void registryHoldsEveryServiceTheCodeLooksUp() {
        // eager is the application's mode (useDefaultModules); lazy defers storage and crypto to initComponents
        for (boolean eager : new boolean[]{true, false}) {
            // A new AppInitializer on each pass keeps the registries of the two modes apart.
            ServiceRegistry registry = new AppInitializer().createAndInit(RuntimeEnvironment.getApplication(), eager);
            List<String> missing = new ArrayList<>();
            for (Class<?> key : LOOKED_UP) {
                Object service = registry.get(key);
                // isInstance also catches a service registered under the key but of another type,
                // which a null check alone would let through.
                if (service == null || !key.isInstance(service))
                    missing.add(key.getName());
            }
            // The mode goes into the message because the same list is checked twice.
            assertTrue("eager=" + eager + " missing: " + missing, missing.isEmpty());
        }
    }
}
