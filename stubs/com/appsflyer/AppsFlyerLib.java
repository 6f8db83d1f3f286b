// Stand-in for the AppsFlyer SDK: it logs its start and each event it is given.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private boolean debugLog;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.i("AppsFlyer", "init " + devKey + (debugLog ? " (debug log)" : ""));
        return this;
    }

    public void start(Context context) {
        Log.i("AppsFlyer", "start " + context.getPackageName());
    }

    /**
     * Only logs; the real SDK also sends the event to AppsFlyer.
     */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i("AppsFlyer", "logEvent " + eventName + " " + eventValues);
    }
}
