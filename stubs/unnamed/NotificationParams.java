// Stand-in for Firebase Cloud Messaging's notification parameters: the notification part of a push
// travels under "gcm.n." keys, e.g. "gcm.n.body".
package unnamed;

import android.os.Bundle;

public final class NotificationParams {

    private static final String PREFIX = "gcm.n.";

    private final Bundle bundle;

    public NotificationParams(Bundle bundle) {
        this.bundle = bundle;
    }

    public static boolean isNotification(Bundle bundle) {
        for (String key : bundle.keySet()) {
            if (key.startsWith(PREFIX)) {
                return true;
            }
        }
        return false;
    }

    public String getString(String key) {
        return bundle.getString(PREFIX + key);
    }
}
