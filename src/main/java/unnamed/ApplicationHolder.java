package unnamed;

import android.app.Application;

/**
 * Holds the application that created it.
 */
public class ApplicationHolder {

    public Application application;
}
