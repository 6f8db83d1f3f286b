package unnamed;

import com.renlano.client.android.app.BaseApplication;

/**
 * Holds the application for the helpers that work on it.
 */
public class AppHelper {

    public final BaseApplication application;
    public final int id;

    public AppHelper(BaseApplication application, int id) {
        this.application = application;
        this.id = id;
    }
}
