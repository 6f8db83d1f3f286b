/*
 * Events reach listeners as plain strings such as "created" or "paused", one per lifecycle
 * callback, together with the activity. onActivityStarted also marks the shared AppSession as
 * started and stamps its start time on the first start only. getInstance must be called with the
 * Application before any event is delivered.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * One per process, registered for the application's activity lifecycle callbacks. It passes each
 * activity event to its listeners and starts the AppSession when the first activity starts.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Null until the first getInstance call, which creates it under the class lock.
     */
    private static ActivityLifecycleTracker instance;

    /**
     * Callers add and remove listeners on this list directly; events go to whatever it holds at
     * dispatch time.
     */
    public final List<LifecycleLogger> listeners = new ArrayList<>();
    /**
     * The Application this tracker last registered with, compared by identity in getInstance.
     */
    public Application application;

    public static synchronized ActivityLifecycleTracker getInstance(Application application) {
        if (instance == null) {
            instance = new ActivityLifecycleTracker();
        }
        // A new Application object (a restarted process, or a test) registers the one tracker again.
        if (instance.application != application) {
            instance.application = application;
            // Registering only when the application changes keeps repeated getInstance calls from
            // registering twice, which would deliver every event twice.
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    private void dispatch(String event, Activity activity) {
        // A copy is iterated, so a listener that adds or removes listeners mid-event causes no
        // ConcurrentModificationException; the change applies from the next event.
        for (LifecycleLogger listener : new ArrayList<>(listeners)) {
            listener.onActivityEvent(event, activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        dispatch("created", activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        AppSession session = AppSession.getInstance();
        // Nothing in this class clears started, so later activity starts in the same process keep
        // the first start time.
        if (!session.started) {
            session.started = true;
            // elapsedRealtime counts from boot, including deep sleep, so durations measured from
            // it are not affected by wall-clock changes.
            session.startTime = SystemClock.elapsedRealtime();
        }
        dispatch("started", activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        dispatch("resumed", activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        dispatch("paused", activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        dispatch("stopped", activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        dispatch("saveInstanceState", activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        dispatch("destroyed", activity);
    }
}
