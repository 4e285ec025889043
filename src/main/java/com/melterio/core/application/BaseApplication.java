/*
 * Builds the shared ServiceRegistry at startup, hooks the activity tracker, and saves cached
 * responses when the app goes to the background. onCreate creates the tracker and registers it for
 * lifecycle and memory callbacks, builds the container with createComponents, runs security setup,
 * releases the "ApplicationOnCreate" reference and adds the SyncState component as a lock timer.
 * Component initialization is left to initInjector, guarded by the initialized flag that
 * subclasses share. createContainer builds a replacement container, binds FileTransferService to
 * hand it over, and registers that container's lock timer too.
 */
package com.melterio.core.application;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.logging.ImageLoader;
import app.init.AppInitializer;
import app.net.cache.ResponseCache;
import app.refcount.ReferenceTracker;
import app.session.ServiceRegistry;
import app.crypto.PinCodeController;
import app.transport.SyncState;
import app.transport.UserSettings;
import sdk.crash.report.CrashReporter;

import com.melterio.fileTransfer.FileTransferService;
import com.melterio.security.SecurityInit;

/**
 * This class stores all the application components in a dedicated components
 * class instance.
 */

public class BaseApplication extends Application implements ActivityLifecycleTracker.BackgroundListener
{
    /**
     * Built in onCreate; initInjector uses it to finish the container's components.
     */
    protected AppInitializer injector;

    private ServiceRegistry container;

    private ActivityLifecycleTracker activityTracker;

    /**
     * False after onCreate; true once components were initialized, here or by a subclass.
     */
    protected boolean initialized;

    /**
     * Reads a JVM system property as a boolean; an absent value or anything but "true"
     * (case-insensitive) gives false.
     */
    public static boolean isMobileIronWrapped() {
        String value = System.getProperty("com.mobileiron.wrapped", "false");
        return Boolean.parseBoolean(value);
    }

    @Override
    public void onBackground() {
        // Saves the response cache only when a ResponseCache is registered. UserSettings must then be
        // registered too.
        ResponseCache cache = container.<ResponseCache>get(ResponseCache.class);
        if (null != cache) {
            cache.save(container.<UserSettings>get(UserSettings.class).getFolderInfoCacheOutputStream());
        }
    }

    public ServiceRegistry getContainer() {
        return container;
    }

    /**
     * Uses the injector made in onCreate. The shared initialized flag limits this to one run.
     */
    public void initInjector() {
        if(!initialized) {
            injector.initComponents(this, container);
            initialized = true;
        }
    }

    /**
     * Hands the given container to FileTransferService once the binding completes.
     */
    private class FileTransferConnection implements ServiceConnection {
        private final ServiceRegistry container;
        public FileTransferConnection(ServiceRegistry container) {
            this.container = container;
        }

        public void bind(Context context) {
            Intent intent = new Intent(context, FileTransferService.class);
            // Bound on the application context so the binding is not tied to an activity;
            // BIND_AUTO_CREATE starts the service if it is not running.
            context.getApplicationContext().bindService(intent, this, Context.BIND_AUTO_CREATE);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast throws ClassCastException unless the bound service returns a
            // FileTransferService.LocalBinder.
            FileTransferService.LocalBinder binder = (FileTransferService.LocalBinder)service;
            FileTransferService transferService = binder.getService();
            transferService.setContainer(container);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    /**
     * Passed to the initializer to choose its module set; protected so a subclass can change it.
     */
    protected boolean useDefaultModules() {
        return true;
    }

    /**
     * Replaces the container with one a fresh AppInitializer builds and initializes in one step,
     * unlike onCreate, which defers initialization. It then pushes the new container to
     * FileTransferService and adds its SyncState as another lock timer; timers added earlier stay
     * registered.
     */
    public void createContainer() {
        AppInitializer initializer = new AppInitializer();
        container = initializer.createAndInit(this, useDefaultModules());
        FileTransferConnection connection = new FileTransferConnection(container);
        connection.bind(this);
        // The SyncState component must be a PinCodeController, or the cast throws.
        activityTracker.addListener((PinCodeController) container.get(SyncState.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.initialize(this, new CrashReporter());
        activityTracker = new ActivityLifecycleTracker(this);
        // Both registrations are needed: lifecycle callbacks count activities and resumes,
        // component callbacks deliver onTrimMemory.
        registerActivityLifecycleCallbacks(activityTracker);
        registerComponentCallbacks(activityTracker);
        injector = new AppInitializer();
        // Only creates components; initComponents runs later through initInjector.
        container = injector.createComponents(this, useDefaultModules());
        initialized = false;
        SecurityInit.init();
        // Calls release with the "ApplicationOnCreate" tag on the registered ReferenceTracker.
        container.<ReferenceTracker>get(ReferenceTracker.class).release("ApplicationOnCreate");

        // Same cast as in createContainer; it throws if SyncState is not a PinCodeController.
        PinCodeController pinController = (PinCodeController) container.get(SyncState.class);
        activityTracker.addListener(pinController);
    }
}
