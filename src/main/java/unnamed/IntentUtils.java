package unnamed;

import android.content.Intent;

public final class IntentUtils {

    /** The application's package; its actions are named under it. */
    public static String packageName;

    private IntentUtils() {
    }

    public static Intent createIntent(String action) {
        return new Intent(packageName + "." + action);
    }
}
