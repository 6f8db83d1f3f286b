package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public final class PushUtils {

    private PushUtils() {
    }

    /**
     * The next push tag, from the counter FcmService keeps: 0, 1, 2 and so on across pushes.
     */
    public static long getNotificationTag(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("gcm_shared_prefs", Context.MODE_PRIVATE);
        long pushId = preferences.getLong("push_id", 0L);
        preferences.edit().putLong("push_id", pushId + 1L).commit();
        return pushId;
    }
}
