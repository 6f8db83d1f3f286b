package unnamed;

import com.renlano.client.android.app.BaseApplication;

/**
 * Posted last in BaseApplication.onCreate, so it runs once the whole start-up (the subclass's
 * included) is done: it starts the background music.
 */
public class StartupTask implements Runnable {

    public final BaseApplication application;
    public final int id;

    public StartupTask(BaseApplication application, int id) {
        this.application = application;
        this.id = id;
    }

    @Override
    public void run() {
        application.startMusic();
    }
}
