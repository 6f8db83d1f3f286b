// Stand-in for Google Cloud Messaging's client: it reads the type of a GCM message.
package unnamed;

import android.content.Context;
import android.content.Intent;

public final class apc {

    private final Context context;

    private apc(Context context) {
        this.context = context;
    }

    public static apc a(Context context) {
        return new apc(context.getApplicationContext());
    }

    /** The message's type, "gcm" when it names none. */
    public static String a(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : "gcm";
    }
}
