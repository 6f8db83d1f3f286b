// Stand-in for the support library's JobIntentService: work enqueued for a component starts that
// service with the work, and the service runs onHandleWork for each intent it is started with, off
// the main thread, then stops.
package android.support.v4.app;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class JobIntentService extends Service {

    public static final Object sLock = new Object();

    private static final HashMap<ComponentName, Integer> jobIds = new HashMap<>();

    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    protected abstract void onHandleWork(Intent intent);

    public static WorkEnqueuer getWorkEnqueuer(Context context, ComponentName component, boolean hasJobId, int jobId) {
        WorkEnqueuer enqueuer = new WorkEnqueuer(context, component);
        if (hasJobId) {
            enqueuer.ensureJobId(jobId);
        }
        return enqueuer;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        worker.execute(() -> {
            try {
                onHandleWork(intent);
            } finally {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null here, unlike the support library, whose onBind returns its job engine's
        // binder on Android O and later.
        return null;
    }

    public static final class WorkEnqueuer {

        private final Context context;
        private final ComponentName component;

        WorkEnqueuer(Context context, ComponentName component) {
            this.context = context;
            this.component = component;
        }

        /** A component keeps the first job id it is given. */
        public void ensureJobId(int jobId) {
            synchronized (jobIds) {
                Integer known = jobIds.putIfAbsent(component, jobId);
                if (known != null && known != jobId) {
                    throw new IllegalArgumentException("Given job ID " + jobId
                            + " is different than previous " + known);
                }
            }
        }

        public void enqueueWork(Intent work) {
            Log.i("JobIntentService", "enqueueWork " + component.getClassName() + " " + work);
            // Always starts the service, whereas the support library enqueues the work through
            // JobScheduler on Android O and later.
            context.startService(new Intent(work).setComponent(component));
        }
    }
}
