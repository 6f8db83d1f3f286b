package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.renlano.client.android.app.BaseApplication;

/**
 * The application's handler on the main looper: work posted to it runs on the main thread.
 */
public class MainHandler extends Handler {

    public final BaseApplication application;
    public final int id;

    public MainHandler(BaseApplication application, int id) {
        super(Looper.getMainLooper());
        this.application = application;
        this.id = id;
    }
}
