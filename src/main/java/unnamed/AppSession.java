package unnamed;

import java.util.UUID;

/**
 * The session of this process: a random id, and the time its first activity started.
 */
public class AppSession {

    private static final AppSession INSTANCE = new AppSession();

    public final String id = UUID.randomUUID().toString();
    public boolean started;
    /** SystemClock.elapsedRealtime() when the session started. */
    public long startTime;

    public static AppSession getInstance() {
        return INSTANCE;
    }
}
