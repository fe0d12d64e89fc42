/*
 * Stand-in for the token module's foreground tracker (at.privatra.sdk.token.libraries.com.sjl.util),
 * not the real module: written for this project from the way its UI calls it.
 */
package at.privatra.sdk.token.libraries.com.sjl.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells whether the app is in the background, from the activity lifecycle: the app is in the
 * foreground while at least one of its activities is started. The app calls init(Application) once,
 * before its first activity starts (in Application.onCreate); until then get() throws
 * IllegalStateException, which the UI's callers take as "not known".
 */
public final class Lib__Foreground implements Application.ActivityLifecycleCallbacks {

    /** Told when the app moves between foreground and background. */
    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static Lib__Foreground instance;
    private static Application application;

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private int startedActivities;
    private boolean recreating;

    private Lib__Foreground() {
    }

    /** Starts tracking the application's activities; later calls for the same application return the same tracker. */
    public static synchronized Lib__Foreground init(Application application) {
        if (instance == null || Lib__Foreground.application != application) {
            instance = new Lib__Foreground();
            Lib__Foreground.application = application;
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    /** @throws IllegalStateException init(Application) has not been called */
    public static synchronized Lib__Foreground get() {
        if (instance == null) {
            throw new IllegalStateException("Lib__Foreground is not initialised: call init(Application) first");
        }
        return instance;
    }

    public boolean isBackground() {
        return startedActivities == 0;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (++startedActivities == 1 && !recreating) {
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
        recreating = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivities == 0) {
            return;
        }
        // An activity stopped only to be recreated (rotation) does not send the app to the background,
        // nor does its restart bring it back.
        recreating = activity.isChangingConfigurations();
        if (--startedActivities == 0 && !recreating) {
            for (Listener listener : listeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
