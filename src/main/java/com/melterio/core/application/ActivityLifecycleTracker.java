/*
 * Counts created and started activities, and drives lock timers from memory-trim callbacks. A trim
 * at TRIM_MEMORY_UI_HIDDEN starts every registered LockTimer and sets the static inBackground
 * flag. The next resumed activity stops the timers and clears the flag. Separately, each time the
 * started-activity count drops to zero on a stop, the BackgroundListener given to the constructor
 * is told. One instance must be registered both as activity lifecycle callbacks and as component
 * callbacks, since the two halves arrive through different registrations.
 */
package com.melterio.core.application;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import app.crypto.LockTimer;

import java.util.ArrayList;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    public interface BackgroundListener {
        public void onBackground();
    }

    /**
     * Timers added through addListener; null entries are kept but skipped when notified.
     */
    private ArrayList<LockTimer> listeners = new ArrayList<>();
    /**
     * Activities created and not yet destroyed.
     */
    private int liveActivities = 0;
    /**
     * Activities between onStart and onStop; zero means none is started.
     */
    private int visibleActivities = 0;
    /**
     * Set to true when an activity is created while liveActivities is zero.
     */
    private boolean coldStart = false;
    /**
     * Static, so it is shared by every tracker instance; a UI-hidden trim sets it and the next
     * resume clears it.
     */
    private static boolean inBackground;

    /**
     * With resume true each timer is stopped, with false each timer is started.
     */
    private void notifyListeners(boolean resume) {
        for (LockTimer r : listeners) {
            if (r != null) {
                if (resume) {
                    r.stopTimer();
                } else {
                    r.startTimer();
                }
            }
        }
    }

    public void addListener(LockTimer r) {
        listeners.add(r);
    }

    private final BackgroundListener backgroundListener;

    public ActivityLifecycleTracker(BackgroundListener backgroundListener) {
        this.backgroundListener = backgroundListener;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // The count rises on create and falls on destroy.
        if (0 == liveActivities) {
            coldStart = true;
        }
        ++liveActivities;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        --liveActivities;
    }


    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only the first resume after a UI-hidden trim stops the timers; later resumes find the
        // flag cleared.
        if (inBackground) {
            notifyListeners(true);
            inBackground = false;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        ++visibleActivities;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Decremented even when no listener is set, so the count stays right for later stops.
        --visibleActivities;
        if (null != backgroundListener) {
            // onBackground fires once no activity remains started.
            if (0 == visibleActivities) {
                backgroundListener.onBackground();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onTrimMemory(int level) {
        // Other trim levels are ignored; Android reports UI_HIDDEN when the app's UI is no longer
        // visible.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            notifyListeners(false);
            inBackground = true;
        }
    }
}
