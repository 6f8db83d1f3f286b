package unnamed;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class BackgroundTasks {

    /** Runs background work one task at a time, in the order it is given. */
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            0, 1, 3, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    private BackgroundTasks() {
    }
}
