/*
 * Builds the application's service registry in two phases. createComponents adds platform-level
 * services to a registry from the base factory: logging, connectivity, executors, caches,
 * formatters and the file opener. registerServices adds the encrypted storage chain, which runs
 * from key holder to AES stream cipher, file system manager, pin controller and user settings. It
 * runs either eagerly from createComponents or later from initComponents, and the initialized flag
 * makes it run once per instance. initComponents reads the settings and FileSystemManager from
 * that chain to set up certificate pinning, the response cache, HTTP sessions and offline items,
 * and ends by restoring pending uploads.
 */
package app.init;

import android.content.Context;
import android.os.Build;

import offline.download.DownloadController;
import offline.download.FileOpener;
import net.evnodor.HttpsConnection;
import app.io.DefaultFileAccessor;
import app.io.StandardFileAccessor;
import app.logging.AndroidLogger;
import app.net.ssl.HttpCommandExecutor;
import app.net.ssl.PinningTrustManager;
import app.parser.SessionFactory;
import app.net.cache.ResponseCache;
import app.platform.BitmapMemoryCache;
import app.platform.ConnectivityMonitor;
import app.core.platform.ContextProvider;
import app.platform.DeviceInfoProvider;
import app.platform.EpicExecutor;
import app.platform.MimeTypeResolver;
import app.platform.ObjectRegistry;
import app.platform.RelativeTimeFormatter;
import app.platform.ThumbnailSource;
import app.platform.UploadContentSourceFactory;
import app.platform.UploadServiceController;
import app.platform.UseCaseExecutor;
import app.policy.DefaultPolicy;
import app.refcount.GlobalReferenceTracker;
import app.refcount.ReferenceTracker;
import app.session.ComponentFactory;
import app.session.FolderState;
import app.session.Logger;
import app.session.ServiceRegistry;
import app.session.SessionLogin;
import app.session.UploadManager;
import app.session.UseCaseRunner;
import app.crypto.AesStreamCipher;
import app.crypto.KeyStoreKeyManager;
import app.crypto.PinCodeController;
import storage.file.FileSystemManager;
import storage.file.SaltFileSystem;
import app.transport.AccountInfo;
import app.transport.Cache;
import app.transport.CertificateVerifier;
import app.transport.ChunkState;
import app.transport.FileStorage;
import app.transport.FileStore;
import app.transport.HttpConnection;
import app.transport.KeyHolder;
import app.transport.Lifecycle;
import app.transport.Listener;
import app.transport.Normalizer;
import app.transport.Registry;
import app.transport.RequestSender;
import app.transport.Requester;
import app.transport.Session;
import app.transport.Store;
import app.transport.StreamSource;
import app.transport.StreamWrapper;
import app.transport.SyncState;
import app.transport.TimeFormatter;
import app.transport.TokenProvider;
import app.transport.UserSettings;
import app.transport.ViewController;
import com.melterio.MELTERIOMobile.RemoteConfigResolver;
import com.melterio.offline.OfflineFilesUpdater;
import com.melterio.offline.OfflinePreferences;
import com.melterio.security.TrustedKeysLoader;
import com.melterio.storage.LocalStorage;
import com.melterio.storage.OfflineItemsManager;
import com.melterio.storage.SharedPreferencesUserParamsStorage;

import pt.ptempresas.android.dvirtual360.R;

public class AppInitializer extends ComponentFactory {

   /**
    * Set once registerServices has run, so an eager createComponents followed by initComponents on
    * the same instance builds the storage chain only once.
    */
   private boolean initialized = false;

   public AppInitializer() {}

   /**
    * The order matters: the cipher wraps the key holder, and initAll must get the cipher before
    * file system 1 is read for the pin controller and before settings are built over fsManager.
    */
   private void registerServices(Context context, ServiceRegistry services) {
      services.register(FileStore.class, new StandardFileAccessor());
      services.register(FileStorage.class, new DefaultFileAccessor());

      LocalStorage storage = new LocalStorage(context);
      KeyStoreKeyManager keyHolder = new KeyStoreKeyManager(services);
      services.register(KeyHolder.class, keyHolder);

      AesStreamCipher stream = new AesStreamCipher(keyHolder);
      services.register(StreamWrapper.class, stream);

      FileSystemManager fsManager = new FileSystemManager(storage, services);
      services.register(FileSystemManager.class, fsManager);
      // The managed file systems are initialized with the cipher here, and getFileSystem is called
      // only after this step.
      fsManager.initAll(stream);

      // Index 1 is cast to SaltFileSystem, so any other type at that index throws
      // ClassCastException during start-up.
      SaltFileSystem sfs = (SaltFileSystem) fsManager.getFileSystem(1);
      services.register(SyncState.class, new PinCodeController(keyHolder, sfs));

      UserSettings settings = new SharedPreferencesUserParamsStorage(context, fsManager);
      // Preferences are prepared before registration, so anything that resolves UserSettings gets
      // a ready instance; initComponents calls initPreferences again on this same object.
      settings.initPreferences();
      services.register(UserSettings.class, settings);

      // FolderState is taken from the registry rather than created here, and it is bound to the
      // new settings.
      FolderState folders = services.get(FolderState.class);
      folders.setSession(settings);
      // A NullPointerException while reading or applying the show-deleted flag is swallowed, so
      // start-up continues with the folder state's current value.
      try {
         folders.setShowingDeleted(settings.isShowingDeleted());
      } catch (NullPointerException e) {}
   }

   public ServiceRegistry createComponents(Context context, boolean createDependentsEagerly) {
      // The registry comes from the inherited no-argument createComponents, and every register
      // call below adds to it.
      ServiceRegistry components = createComponents();
      // The logger listener is static, so it applies process-wide and not just to this registry.
      Logger.setListener(new AndroidLogger());
      components.register(ReferenceTracker.class, new GlobalReferenceTracker());

      // The connectivity monitor is registered as Lifecycle and is also kept locally so the upload
      // manager can subscribe to it below.
      Lifecycle lifecycle = new ConnectivityMonitor(context);
      components.register(Lifecycle.class, lifecycle);

      components.register(Requester.class, new EpicExecutor(components));
      components.register(RequestSender.class, new UseCaseRunner(new UseCaseExecutor()));

      components.register(AccountInfo.class, new DeviceInfoProvider(context));
      components.register(Normalizer.class, new MimeTypeResolver());

      UploadManager uploadManager = components.get(UploadManager.class);
      // The upload manager comes from the registry and now receives connectivity changes from the
      // monitor.
      lifecycle.addListener(uploadManager);

      components.register(Store.class, new ThumbnailSource(context, components));

      // The heap limit is in bytes, so dividing by 1024 gives KB. For example, a 256 MiB limit
      // gives 262144 KB, and the bitmap cache gets 32768 KB, one eighth of that.
      int memoryKB = (int) (Runtime.getRuntime().maxMemory() / 1024);
      components.register(Cache.class, new BitmapMemoryCache(memoryKB / 8));
      components.register(ObjectRegistry.class, new ObjectRegistry());
      components.register(StreamSource.StreamFactory.class, new UploadContentSourceFactory(context, components));
      components.register(SessionLogin.class, new SessionLogin(components, new ContextProvider(context)));
      components.register(ViewController.class, new UploadServiceController(context));
      components.register(TimeFormatter.class, new RelativeTimeFormatter(context));
      components.register(DownloadController.FileOpenHandler.class, new FileOpener());
      components.register(DefaultPolicy.class, new DefaultPolicy());
      components.register(ChunkState.class, new OfflinePreferences(context));

      // With eager=false the storage chain is deferred, and initComponents must be called before
      // anything resolves KeyHolder, FileSystemManager or UserSettings.
      if (createDependentsEagerly) {
         registerServices(context, components);
         initialized = true;
      }
      return components;
   }

   /**
    * The registry must come from createComponents. The storage chain is ensured first because
    * UserSettings and FileSystemManager are read back from the registry below.
    */
   public void initComponents(Context context, ServiceRegistry services) {
      if (!initialized) {
         registerServices(context, services);
         initialized = true;
      }

      UserSettings settings = services.get(UserSettings.class);
      settings.initPreferences();

      OfflineFilesUpdater updater = new OfflineFilesUpdater();
      updater.setContext(context);
      services.register(Listener.class, updater);

      PinningTrustManager trustManager = new PinningTrustManager();
      // Pinning is set up from the SDK level and the keys loaded from the context. The expected
      // fingerprint comes from user settings, so settings must be initialized before this step.
      trustManager.init(Build.VERSION.SDK_INT, new TrustedKeysLoader().load(context));
      trustManager.setExpectedFingerprint(settings.getAllowedThumbprint());
      services.register(CertificateVerifier.class, trustManager);

      ResponseCache cache = new ResponseCache();
      // The cache is registered and then filled from the folder-info stream held in user settings.
      // The same instance is passed to SessionFactory below.
      services.register(ResponseCache.class, cache);
      cache.load(settings.getFolderInfoCacheInputStream());
      services.register(HttpConnection.class, new HttpsConnection());

      HttpCommandExecutor httpExecutor = new HttpCommandExecutor(services);
      FileSystemManager fsManager = services.get(FileSystemManager.class);
      OfflineItemsManager offlineManager = new OfflineItemsManager(context, fsManager);
      offlineManager.init(services);
      services.register(OfflineItemsManager.class, offlineManager);
      services.register(Registry.class, offlineManager);
      // A new DeviceInfoProvider is registered again under AccountInfo, and this instance supplies
      // the version used in the user agent.
      AccountInfo deviceInfo = new DeviceInfoProvider(context);
      services.register(AccountInfo.class, deviceInfo);
      // For example, an app name "Viewer" with version "2.3" gives the user agent "Viewer/2.3".
      String userAgent = context.getString(R.string.app_name) + "/" + deviceInfo.getAppVersion();
      httpExecutor.setUserAgent(userAgent);
      services.register(Session.SessionFactory.class, new SessionFactory(httpExecutor, cache));
      services.register(TokenProvider.class, new RemoteConfigResolver(context));
      // Pending uploads are restored last, after connection, pinning, session factory and offline
      // services are in the registry.
      services.get(UploadManager.class).restorePendingUploads();
   }

   /**
    * The eager flag is passed through. With true, the storage chain is built inside
    * createComponents and initComponents skips it.
    */
   public ServiceRegistry createAndInit(Context context, boolean eager) {
      ServiceRegistry services = createComponents(context, eager);
      initComponents(context, services);
      return services;
   }
}
