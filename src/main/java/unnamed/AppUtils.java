/*
 * Static helpers whose only shared state is the context that init stores. toAttributes and
 * toBundle form a pipeline from varargs pairs to an Android Bundle, and loadBitmap relies on
 * closeQuietly to release its stream on every path.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

public final class AppUtils {

    public static final String TAG = "AppUtils";

    public static Context context;

    private AppUtils() {
    }

    public static void init(Context context) {
        // The application context lives as long as the process, so holding it in a static field
        // does not keep an activity alive.
        AppUtils.context = context.getApplicationContext();
    }

    /**
     * Pairs up the values as key, value, key, value; a last key without a value is dropped.
     */
    public static EventAttributes toAttributes(Object... keyValuePairs) {
        EventAttributes attributes = new EventAttributes();
        // Example: ("level", 3, "win") puts level→3 at i = 0; at i = 2 the check 3 < 3 fails, so
        // "win" is dropped. Keys go through String.valueOf, and a repeated key keeps its last
        // value.
        for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
            attributes.put(String.valueOf(keyValuePairs[i]), keyValuePairs[i + 1]);
        }
        return attributes;
    }

    public static Bundle toBundle(EventAttributes attributes) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : attributes.entrySet()) {
            Object value = entry.getValue();
            // Integer and Long both become long and Float and Double become double, so readers
            // must use getLong or getDouble; anything else, including Boolean and null, is stored
            // as its String.valueOf text, for example "null".
            if (value instanceof Integer || value instanceof Long) {
                bundle.putLong(entry.getKey(), ((Number) value).longValue());
            } else if (value instanceof Float || value instanceof Double) {
                bundle.putDouble(entry.getKey(), ((Number) value).doubleValue());
            } else {
                bundle.putString(entry.getKey(), String.valueOf(value));
            }
        }
        return bundle;
    }

    public static void closeQuietly(Closeable closeable) {
        // Null is skipped, so callers can pass a stream that was never opened.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static PendingIntent getActivityPendingIntent(Context context, int requestCode, Intent intent, int flags) {
        // FLAG_IMMUTABLE is always added to the caller's flags, so the receiving side cannot fill
        // in the intent; newer Android versions require a mutability flag on every PendingIntent.
        return PendingIntent.getActivity(context, requestCode, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The image at the URL, or null on any failure.
     */
    public static Bitmap loadBitmap(String url) {
        InputStream stream = null;
        try {
            // openStream blocks on the network; on the main thread Android throws
            // NetworkOnMainThreadException, which the catch turns into a null result.
            stream = new URL(url).openStream();
            // decodeStream also returns null, with no log, when the bytes are not an image it can
            // decode.
            return BitmapFactory.decodeStream(stream);
        } catch (Exception e) {
            Log.e(TAG, "Can't load image from url (" + url + ")", e);
            return null;
        } finally {
            // This runs after the return value is computed, so the stream is closed on success as
            // well as on failure.
            closeQuietly(stream);
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
