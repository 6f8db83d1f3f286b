// Stand-in for Firebase Analytics: it logs each event it is given.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    /** The recorder events are handed to. */
    public final Recorder a = new Recorder();

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public static final class Recorder {

        public void zzy(String name, Bundle params) {
            Log.i("FirebaseAnalytics", "logEvent " + name + " " + params);
        }
    }
}
