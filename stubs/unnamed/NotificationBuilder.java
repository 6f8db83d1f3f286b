// Stand-in for the support library's notification builder: it collects what it is given and builds
// with android.app.Notification.Builder.
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * Unlike the support library builder, which also runs on older Android, build here calls
 * Notification.Builder(Context, String), present only from Android 8.0, and makes every style a
 * big-text style, ignoring its kind and flag.
 */
public class NotificationBuilder {

    private static final int MAX_LENGTH = 5 * 1024;

    /** Holds the small icon, the flags, the defaults and the sound. */
    public final Notification notification = new Notification();
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;

    private final Context context;
    private final String channelId;
    private NotificationStyle style;
    private Bitmap largeIcon;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = Notification.STREAM_DEFAULT;
    }

    public static CharSequence limitLength(CharSequence text) {
        return text != null && text.length() > MAX_LENGTH ? text.subSequence(0, MAX_LENGTH) : text;
    }

    public void setFlag(int mask, boolean value) {
        notification.flags = value ? notification.flags | mask : notification.flags & ~mask;
    }

    public void setStyle(NotificationStyle style) {
        this.style = style;
    }

    public void setDefaults(int defaults) {
        notification.defaults = defaults;
    }

    public void setLargeIcon(Bitmap icon) {
        largeIcon = icon;
    }

    public Notification build() {
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setWhen(notification.when)
                .setSmallIcon(notification.icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setLargeIcon(largeIcon)
                .setDefaults(notification.defaults);
        if (notification.sound != null) {
            if (notification.audioAttributes != null) {
                builder.setSound(notification.sound, notification.audioAttributes);
            } else {
                builder.setSound(notification.sound);
            }
        }
        if (style != null) {
            builder.setStyle(new Notification.BigTextStyle().bigText(style.bigText));
        }
        Notification built = builder.build();
        built.flags |= notification.flags;
        return built;
    }
}
