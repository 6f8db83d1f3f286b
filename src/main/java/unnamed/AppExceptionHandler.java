package unnamed;

import com.renlano.client.android.app.BaseApplication;

/**
 * Reports an uncaught exception, then hands it to the handler that was in place before.
 */
public class AppExceptionHandler implements Thread.UncaughtExceptionHandler {

    public final BaseApplication application;

    public AppExceptionHandler(BaseApplication application) {
        this.application = application;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        CrashReporter.getInstance().recordException(throwable);
        Thread.UncaughtExceptionHandler previous = application.defaultExceptionHandler;
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
