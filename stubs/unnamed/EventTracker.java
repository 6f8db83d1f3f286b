// Stand-in for the analytics event tracker: it logs each event it is given.
package unnamed;

import android.util.Log;

public class EventTracker {

    public void trackEvent(String category, String action, String label, long value) {
        Log.i("Analytics", "trackEvent " + category + " " + action + " " + label + " " + value);
    }
}
