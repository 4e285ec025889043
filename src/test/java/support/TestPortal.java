/*
 * Shared test fixture. Starts the replacement portal server (stubs/portal) and points the app at it
 * the way the app itself stores it. API (kept stable):
 *
 *   TestPortal portal = TestPortal.start();              // HTTPS server seeded with PortalServer.seed (alice/alice123, bob/bob123)
 *   TestPortal portal = TestPortal.start(store -> {...}); // or with the caller's seed (a Consumer<portal.Store>)
 *   portal.server / portal.store()                        // the PortalServer and its Store (check what the server now holds)
 *   portal.registry()                                     // the real Application's ServiceRegistry (MelterioApplication.getContainer())
 *   portal.settings()                                     // the app's UserSettings from that registry
 *   portal.signIn("alice", "alice123");                   // registers the device through RegisterQuery + the app's Requester
 *                                                         // (EpicExecutor): the signed-in state a returning user has
 *   portal.remote()                                       // the RemoteService (PortalClient) the sign-in registered
 *   T r = portal.run(request);                            // runs any app request through the Requester and waits (idling the
 *                                                         // main looper) for its callback; returns the result or throws
 *   portal.runError(request)                              // the same, expecting an error: returns the ApiException.ErrorCode
 *   portal.await(() -> cond)                              // runs the main looper (delayed posts too, e.g. task polls) until cond
 *   portal.refreshesFirst();                              // the listing cache's refreshes run on the asking thread: each comes in
 *                                                         // before the cached list it follows, as it can when the cache's pool is quicker
 *   portal.stop();                                        // in @After
 *
 * start() first runs MelterioApplication.ensureInjected() (what the first screen's BaseActivity.onCreate does), then stores the server address as the server-address screen saves it (ServerAddressFragment: "https://" + host:port,
 * through UserSettings.setServerAddress) and the certificate's SHA-1 fingerprint as the accepted one
 * (UserSettings.setAllowedThumbprint), then hands it to the registered CertificateVerifier (PinningTrustManager) the way
 * AppInitializer does at start-up from the stored value. No trust-all: the app's own pinning path accepts the certificate.
 * It also registers free space (1 GB) for the app's storage volumes with ShadowStatFs: Robolectric's StatFs reports
 * none, and downloads check it. Call it from a Robolectric test (the Application must be up).
 */
package support;

import android.os.Looper;

import com.melterio.core.application.MelterioApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowStatFs;

import app.register.RegisterQuery;
import app.session.ApiException;
import app.session.ServiceRegistry;
import app.session.StringUtils;
import app.transport.CertificateVerifier;
import app.transport.RemoteService;
import app.transport.Requester;
import app.transport.UserSettings;
import portal.PortalServer;
import portal.Store;
import storage.file.FileSystemManager;

public final class TestPortal {
    public final PortalServer server;
    private final ServiceRegistry registry;

    private TestPortal(PortalServer server, ServiceRegistry registry) {
        this.server = server;
        this.registry = registry;
    }

    public static TestPortal start() throws Exception {
        return start(PortalServer::seed);
    }

    public static TestPortal start(Consumer<Store> seed) throws Exception {
        // each test is a new process: downloads tracked by an earlier test's app are not this one's
        java.lang.reflect.Field tracked = offline.download.DownloadTracker.class.getDeclaredField("instances");
        tracked.setAccessible(true);
        ((java.util.Map<?, ?>) tracked.get(null)).clear();
        // nor are the file provider's roots, which it keeps from the first app's data directory, nor the registry the
        // offline updater keeps for its alarm
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        java.lang.reflect.Field updater = com.melterio.offline.OfflineFilesUpdater.class.getDeclaredField("container");
        updater.setAccessible(true);
        updater.set(null, null);
        PortalServer server = new PortalServer();
        seed.accept(server.store());
        server.start();
        MelterioApplication app = (MelterioApplication) RuntimeEnvironment.getApplication();
        app.ensureInjected(); // what the first screen (BaseActivity.onCreate) does
        ServiceRegistry registry = app.getContainer();
        UserSettings settings = registry.get(UserSettings.class);
        settings.setServerAddress("https://" + server.getAddress());
        settings.setAllowedThumbprint(server.getSha1Fingerprint());
        registry.get(CertificateVerifier.class).setExpectedFingerprint(settings.getAllowedThumbprint());
        // Robolectric's StatFs reports 0 free bytes; give the app's storage volumes free space, as a device has
        FileSystemManager files = registry.get(FileSystemManager.class);
        for (int i = 0; i < 6; i++) {
            try {
                ShadowStatFs.registerStats(StringUtils.getParentPath(files.getFileSystem(i).resolveFile("").getPath()), 262144, 262144, 262144);
            } catch (RuntimeException e) { // a volume with no local root
            }
        }
        return new TestPortal(server, registry);
    }

    public Store store() {
        return server.store();
    }

    public void refreshesFirst() throws Exception {
        java.lang.reflect.Field queue = app.net.cache.CachingRequestHandler.class.getDeclaredField("dispatcher");
        queue.setAccessible(true);
        queue.set(registry.get(app.transport.Session.class).getCallbacks(), (app.transport.ContentSubmitter.TaskQueue) task -> task.run());
    }

    public ServiceRegistry registry() {
        return registry;
    }

    public UserSettings settings() {
        return registry.get(UserSettings.class);
    }

    public RemoteService remote() {
        return registry.get(RemoteService.class);
    }

    /** Registers this device for the user through the app's RegisterQuery; returns its result (first/last name). */
    public RegisterQuery.RegisterResult signIn(String user, String password) throws Exception {
        RegisterQuery.RegisterRequest request = new RegisterQuery.RegisterRequest();
        request.email = user;
        request.password = password;
        return run(request);
    }

    /** Runs an app request through the Requester and waits for its callback on the main looper. */
    @SuppressWarnings("unchecked")
    public <T> T run(Object request) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        AtomicReference<Object> error = new AtomicReference<>();
        boolean[] done = {false};
        Requester requester = registry.get(Requester.class);
        requester.execute(request, registry, new Requester.ResponseCallback<Object>() {
            @Override
            public void onResult(Object r) {
                result.set(r);
                done[0] = true;
            }

            @Override
            public void onError(ApiException.ErrorCode code, String message) {
                ApiException e = new ApiException(code, message);
                e.addSuppressed(new Exception(code + ": " + message)); // shows the code in a failing test's trace
                error.set(e);
                done[0] = true;
            }
        });
        await(() -> done[0]);
        if (error.get() != null) throw (ApiException) error.get();
        return (T) result.get();
    }

    /** Runs the main looper, delayed posts included (task polls), until done holds; fails after 30 s. */
    public void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the app");
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /** Runs an app request that must fail; returns the error code it failed with. */
    public ApiException.ErrorCode runError(Object request) throws Exception {
        try {
            Object r = run(request);
            throw new AssertionError("expected an error, got " + r);
        } catch (ApiException e) {
            return e.getErrorCode();
        }
    }

    public void stop() {
        registry.get(app.session.UploadManager.class).reset(); // a process ends with its test: no retry outlives it
        stop(server, registry);
    }

    /**
     * Ends the app's request pools with the test, as their late callbacks would post into the next test's main looper:
     * the pools of the services in the registries given are shut down, the server (if any) stops, and the pools finish.
     */
    public static void stop(PortalServer server, ServiceRegistry... registries) {
        List<ExecutorService> pools = new ArrayList<>();
        try {
            for (ServiceRegistry r : registries) if (r != null) pools(r, 3, pools); // the listing cache's pool lies below the session
            for (ExecutorService pool : pools) pool.shutdownNow();
            if (server != null) server.stop();
            for (ExecutorService pool : pools) pool.awaitTermination(10, TimeUnit.SECONDS);
        } catch (IllegalAccessException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean own(Object o) {
        return o.getClass().getName().matches("(app|com\\.melterio|storage|offline|security|image|net|c)\\..*");
    }

    private static void pools(Object owner, int depth, List<ExecutorService> into) throws IllegalAccessException {
        for (java.lang.reflect.Field f : owner.getClass().getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
            f.setAccessible(true);
            Object value = f.get(owner);
            if (value instanceof ExecutorService) into.add((ExecutorService) value);
            else if (depth > 0 && value instanceof java.util.Map) for (Object v : ((java.util.Map<?, ?>) value).values()) { if (v != null && own(v)) pools(v, depth - 1, into); }
            else if (depth > 0 && value != null && own(value)) pools(value, depth - 1, into);
        }
    }
}
