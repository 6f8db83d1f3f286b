// Stand-in for the Google Play services start-up: it logs the context it is given.
package unnamed;

import android.content.Context;
import android.util.Log;

public final class ServicesInitializer {

    private ServicesInitializer() {
    }

    public static void initialize(Context context) {
        Log.i("PlayServices", "initialize " + context.getPackageName());
    }
}
