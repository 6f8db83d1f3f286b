package unnamed;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

/**
 * Logs each activity event the tracker passes it.
 */
public class LifecycleLogger {

    public ActivityLifecycleTracker tracker;
    public Application application;

    public void onActivityEvent(String event, Activity activity) {
        Log.d("Lifecycle", event + ": " + activity.getClass().getSimpleName());
    }
}
