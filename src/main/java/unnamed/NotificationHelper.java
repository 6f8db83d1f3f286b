/*
 * Creates the app's one notification channel, "default_channel". The version check is needed
 * because NotificationChannel exists only from API 26. Creating a channel whose id already exists
 * does not add a second one.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

public final class NotificationHelper {

    public static final String DEFAULT_CHANNEL_ID = "default_channel";

    private NotificationHelper() {
    }

    /**
     * Creates the channel every notification is posted on; Android 8 and later need it.
     */
    public static void createNotificationChannels(NotificationManager manager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL_ID, "Default",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public enum NotificationType {
        PUSH
    }
}
