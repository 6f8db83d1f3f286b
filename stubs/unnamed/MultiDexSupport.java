// Stand-in for the multidex support library: Android 5 and later load every dex file themselves.
package unnamed;

import android.content.Context;
import android.util.Log;

public final class MultiDexSupport {

    private MultiDexSupport() {
    }

    public static void install(Context context) {
        Log.i("MultiDex", "install: nothing to do on Android 5+ (" + context.getPackageName() + ")");
    }
}
