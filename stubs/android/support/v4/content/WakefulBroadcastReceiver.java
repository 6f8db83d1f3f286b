// Stand-in for the support library's WakefulBroadcastReceiver: it releases the wake lock whose id an
// intent carries. Nothing here takes one, so it only logs.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.util.Log;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {

    private static final String EXTRA_WAKE_LOCK_ID = "android.support.content.wakelockid";

    public static boolean completeWakefulIntent(Intent intent) {
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        Log.i("WakefulBroadcastReceiver", "completeWakefulIntent, wake lock " + id);
        return id != 0;
    }
}
