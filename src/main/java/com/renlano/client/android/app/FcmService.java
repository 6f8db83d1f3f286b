/*
 * Receives Firebase Cloud Messaging pushes and turns each one that carries text into a system
 * notification. onMessageReceived fills in the message's notification and data map from the raw
 * bundle when they are missing, then picks the text, link, avatar and push name, optionally
 * downloads the avatar image and hands everything to showPushNotification. That method builds an
 * intent for HandlePushActivity with the link and push name as extras, numbers the push from a
 * counter in shared preferences, and posts the notification with the sound looked up in the
 * application's resource registry. copyPushExtras moves those same two extras from one intent to
 * another.
 */
package com.renlano.client.android.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renlano.client.android.app.activities.HandlePushActivity;
import com.renlano.client.android.app.base.R;
import com.renlano.client.android.services.clientconnection.IConnectionConfiguration;

import java.io.InputStream;
import java.net.URL;

import unnamed.AppUtils;
import unnamed.ArrayMapImpl;
import unnamed.AudioAttributesHelper;
import unnamed.MessageNotification;
import unnamed.NotificationHelper;
import unnamed.NotificationBuilder;
import unnamed.NotificationParams;
import unnamed.NotificationStyle;
import unnamed.ResourceRegistry;
import unnamed.StringUtils;

public class FcmService extends FirebaseMessagingService {

    public NotificationManager notificationManager;

    /**
     * Copies the link only when it is non-empty, but copies pushName whenever the key exists, even
     * if its value is null.
     */
    public static void copyPushExtras(Intent from, Intent to) {
        String deepLinkingUrl = from.getStringExtra("deepLinkingUrl");
        if (!StringUtils.isEmpty(deepLinkingUrl)) {
            to.putExtra("deepLinkingUrl", deepLinkingUrl);
        }
        if (from.hasExtra("pushName")) {
            to.putExtra("pushName", from.getStringExtra("pushName"));
        }
    }

    @Override
    public final void onNewToken(String s) {
    }

    @Override
    public final void onMessageReceived(RemoteMessage message) {
        Bundle bundle = message.bundle;
        String messageText = null;
        String url = null;
        // When the notification part is missing but the bundle carries notification keys, it is
        // rebuilt from the bundle, and its body becomes the default text.
        if (message.notification != null || NotificationParams.isNotification(bundle)) {
            if (message.notification == null && NotificationParams.isNotification(bundle)) {
                message.notification = new MessageNotification(new NotificationParams(bundle));
            }
            if (message.notification != null) {
                messageText = message.notification.body;
            }
        }

        // A missing data map is rebuilt from the bundle's String values, leaving out keys that
        // start with google. or gcm. and the from, message_type and collapse_key entries; a bundle
        // holding msg set to Hi and from set to a sender leaves only msg. After this block data is
        // not null.
        if (message.data == null) {
            ArrayMapImpl dataMap = new ArrayMapImpl(0);
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String) {
                    if (!key.startsWith("google.")
                            && !key.startsWith("gcm.")
                            && !key.equals("from")
                            && !key.equals("message_type")
                            && !key.equals("collapse_key"))
                        dataMap.put(key, (String) value);
                }
            }
            message.data = dataMap;
        }

        String avatarId = null;
        String pushName = null;
        if (!message.data.isEmpty()) {
            // A msg entry in the data wins over the notification body; if neither is present the
            // text stays null and no notification is shown.
            if (message.data.containsKey("msg")) {
                messageText = message.data.get("msg");
            }

            // A missing key comes back as null, so url, avatarId and pushName may each be null
            // below.
            url = message.data.get("url");
            avatarId = message.data.get("avatarId");

            pushName = message.data.get("pushName");
        }
        if (messageText != null) {
            if (StringUtils.isEmpty(avatarId)) {
                showPushNotification(pushName, messageText, url, null);
            }
            else {
                IConnectionConfiguration connectionConfiguration = IConnectionConfiguration.getInstance(getApplication());
                // The URL is formatted from a string resource with the host of the first
                // configured server, the avatar id and the notification image size in pixels.
                String imageUrl = getString(R.string.take_image_url,
                        connectionConfiguration.getServers().get(0).getHost(),
                        avatarId, getResources().getDimensionPixelSize(R.dimen.avatar_notification_image_size));
                Bitmap image = null;
                InputStream stream = null;
                try {
                    // This call blocks until the download finishes or fails; on any exception the
                    // error is logged, image stays null and showPushNotification falls back to the
                    // app icon.
                    stream = new URL(imageUrl).openStream();
                    image = BitmapFactory.decodeStream(stream);
                } catch (Exception e) {
                    Log.e(AppUtils.TAG, "Can't load image from url (" + imageUrl + ")", e);
                } finally {
                    AppUtils.closeQuietly(stream);
                }
                showPushNotification(pushName, messageText, url, image);
            }
        }
    }

    public final void showPushNotification(String pushName, String messageText, String url, Bitmap bitmap) {
        // The manager is fetched again on every call and stored in the field.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(getApplicationContext(), HandlePushActivity.class);
        // NEW_TASK lets the activity start from outside an activity context, and SINGLE_TOP reuses
        // an instance that is already on top of the stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!StringUtils.isEmpty(url))
            intent.putExtra("deepLinkingUrl", url);
        intent.putExtra("pushName", pushName);
        // Each push gets its own tag from a counter kept in the preferences
        SharedPreferences sharedPreferences = getSharedPreferences("gcm_shared_prefs", Context.MODE_PRIVATE);
        long pushId = sharedPreferences.getLong("push_id", 0L);
        // commit writes the incremented value synchronously, so a stored value of 7 gives this
        // push the number 7 and leaves 8 for the next one.
        sharedPreferences.edit().putLong("push_id", 1L + pushId).commit();
        // The push id is the request code, so an earlier push keeps its own PendingIntent and
        // FLAG_CANCEL_CURRENT only makes sure this one carries the new extras.
        PendingIntent pendingIntent = AppUtils.getActivityPendingIntent(getApplicationContext(), (int) pushId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        ResourceRegistry resourceRegistry = ((BaseApplication) getApplication()).getResourceRegistry();
        // In the Durak app this key resolves to snd_push_notification, as registered by
        // DurakApplication.
        int pushAudioResID = resourceRegistry.getResourceId("snd", "push_message");

        Context context = getApplicationContext();
        // Channels are created before the builder is given DEFAULT_CHANNEL_ID, so the channel it
        // names exists by the time the notification is posted.
        NotificationHelper.createNotificationChannels((NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE));
        NotificationBuilder notificationBuilder = new NotificationBuilder(context, NotificationHelper.DEFAULT_CHANNEL_ID);

        notificationBuilder.setFlag(Notification.FLAG_AUTO_CANCEL, true);

        notificationBuilder.notification.icon = R.drawable.app_status_icon;
        notificationBuilder.contentTitle = NotificationBuilder.limitLength(getResources().getString(R.string.app_name));
        notificationBuilder.contentText = NotificationBuilder.limitLength(messageText);
        NotificationStyle notificationStyle = new NotificationStyle(5, false);
        notificationStyle.bigText = NotificationBuilder.limitLength(messageText);
        notificationBuilder.setStyle(notificationStyle);
        // A positive id means a sound was found, so only the default-sound bit is cleared from the
        // defaults and the notification plays an android.resource URI of the form package/id, with
        // sonification content and notification usage. Otherwise every system default, sound
        // included, is used.
        if (pushAudioResID > 0) {
            Uri alarmSound = Uri.parse("android.resource://" + getPackageName() + "/" + pushAudioResID);
            notificationBuilder.setDefaults(~Notification.DEFAULT_SOUND);
            notificationBuilder.notification.sound = alarmSound;
            notificationBuilder.notification.audioStreamType = Notification.STREAM_DEFAULT;
            notificationBuilder.notification.audioAttributes = AudioAttributesHelper.build(AudioAttributesHelper.setUsage(
                    AudioAttributesHelper.setContentType(AudioAttributesHelper.newBuilder(),
                            AudioAttributes.CONTENT_TYPE_SONIFICATION), AudioAttributes.USAGE_NOTIFICATION));
        } else {
            notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        }

        if (bitmap != null) {
            notificationBuilder.setLargeIcon(bitmap);
        } else {
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
                    R.drawable.icon));
        }
        notificationBuilder.contentIntent = pendingIntent;

        String tag = String.valueOf(pushId);

        Notification notification = notificationBuilder.build();
        // The notification is identified by its tag and id together, so with the id fixed each
        // push's own tag keeps it from replacing earlier ones; the FLAG_AUTO_CANCEL set above
        // removes it when tapped.
        notificationManager.notify(tag, 4, notification);
    }
}
