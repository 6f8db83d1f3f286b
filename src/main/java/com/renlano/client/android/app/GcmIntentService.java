/*
 * Posts a status-bar notification for each ordinary push message handed to this service.
 * enqueueWork schedules an intent under a fixed job id. onHandleWork then runs on the service's
 * worker thread: it filters by message type, reads the text, link, push name and optional avatar
 * id from the extras, and loads the avatar bitmap synchronously before calling showNotification.
 * showNotification builds the tap intent for HandlePushActivity and posts with a shared id plus a
 * per-push tag. copyPushExtras lets the receiving side forward the same link and push name to
 * another intent.
 */
package com.renlano.client.android.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.renlano.client.android.app.activities.HandlePushActivity;
import com.renlano.client.android.app.base.R;
import com.renlano.client.android.services.clientconnection.IConnectionConfiguration;

import unnamed.AppUtils;
import unnamed.NotificationBuilder;
import unnamed.NotificationHelper;
import unnamed.NotificationStyle;
import unnamed.PushUtils;
import unnamed.StringUtils;

public class GcmIntentService extends JobIntentService {

    private static final String TAG = GcmIntentService.class.getSimpleName();
    /**
     * Every push notification is posted with this same id, the ordinal of the PUSH type, so the
     * per-push tag is what tells them apart.
     */
    private static int notificationId = NotificationHelper.NotificationType.PUSH.ordinal();

    private NotificationManager notificationManager;

    /**
     * Schedules the intent for onHandleWork under job id 1000; ensureJobId makes JobIntentService
     * reject a different id for this component.
     */
    public static void enqueueWork(Context context, Intent work) {
        ComponentName component = new ComponentName(context, GcmIntentService.class);
        // The null check runs before the lock is taken, so a null intent fails at once and nothing
        // is enqueued.
        if (work == null) {
            throw new IllegalArgumentException("work must not be null");
        }
        // The enqueuer is fetched and used under JobIntentService.sLock, the lock that guards its
        // shared enqueuer lookup, so concurrent callers never race on it.
        synchronized (JobIntentService.sLock) {
            // 1000 is the job id of this service
            JobIntentService.WorkEnqueuer enqueuer = JobIntentService.getWorkEnqueuer(context, component, true, 1000);
            enqueuer.ensureJobId(1000);
            enqueuer.enqueueWork(work);
        }
    }

    @Override
    protected final void onHandleWork(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // Only MESSAGE_TYPE_MESSAGE leads to a notification; send-error, deleted and any other
        // types fall through to the wake-lock release.
        String messageType = gcm.getMessageType(intent);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type; only regular GCM
             * messages are shown, other message types are ignored.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // Send errors are ignored.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                // Deleted messages events are ignored.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Any of these four extras may be absent, which yields null; showNotification and
                // StringUtils.isEmpty accept that.
                String msg = extras.getString("msg");
                String url = extras.getString("url");
                String avatarId = extras.getString("avatarId");
                String pushName = extras.getString("pushName");
                // Without an avatar id, no network load happens and showNotification falls back to
                // the app icon.
                if (StringUtils.isEmpty(avatarId)) {
                    showNotification(pushName, msg, url, null);
                } else {
                    // The avatar URL is formatted from take_image_url with the first configured
                    // server's host, the avatar id and the pixel size of
                    // avatar_notification_image_size, so the server list must hold at least one
                    // entry.
                    IConnectionConfiguration cc = IConnectionConfiguration.getInstance(getApplication());
                    Bitmap image = AppUtils.loadBitmap(
                            getString(R.string.take_image_url, cc.getServers().get(0).getHost(),
                            avatarId, getResources().getDimensionPixelSize(R.dimen.avatar_notification_image_size)));
                    showNotification(pushName, msg, url, image);
                }

                Log.i(TAG, "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Builds the tap intent, its pending intent, sound, icons and big-text style, then posts under
     * the tag derived from PushUtils.getNotificationTag.
     */
    private void showNotification(String pushName, String msg, String url, Bitmap img) {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(getApplicationContext(), HandlePushActivity.class);
        // NEW_TASK is needed because the activity is started from a service context; SINGLE_TOP
        // reuses HandlePushActivity if it is already on top.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The link extra is only set when non-empty, matching copyPushExtras, which forwards it
        // under the same rule.
        if (!StringUtils.isEmpty(url)) {
            notificationIntent.putExtra("deepLinkingUrl", url);
        }
        notificationIntent.putExtra("pushName", pushName);

        ((BaseApplication)getApplication()).trackEvent("push", "incoming:" + pushName, url, 1L);

        // pushId serves twice: cast to int as the pending-intent request code, keeping only the
        // low 32 bits, and as the notification tag string.
        long pushId = PushUtils.getNotificationTag(this);
        // The push id is the request code, so an earlier push keeps its own pending intent and the
        // tap carries this push's extras rather than an older push's.
        PendingIntent contentIntent = AppUtils.getActivityPendingIntent(getApplicationContext(), (int) pushId,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // A result above zero means a bundled push sound was found; otherwise the system defaults
        // are used.
        int soundResId = ((BaseApplication)getApplication()).getResourceRegistry().getResourceId("snd", "push_message");
        // Channels are created before the builder is bound to DEFAULT_CHANNEL_ID, so the channel
        // exists when the notification is posted.
        NotificationHelper.createNotificationChannels((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
        NotificationBuilder mBuilder = new NotificationBuilder(getApplicationContext(), NotificationHelper.DEFAULT_CHANNEL_ID);
        mBuilder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
        mBuilder.notification.icon = R.drawable.app_status_icon;
        // The title is always the app name; the message appears both as collapsed text and as the
        // expanded big text.
        mBuilder.contentTitle = NotificationBuilder.limitLength(AppUtils.getAppName(this));
        mBuilder.contentText = NotificationBuilder.limitLength(msg);
        NotificationStyle style = new NotificationStyle(5, false);
        style.bigText = NotificationBuilder.limitLength(msg);
        mBuilder.setStyle(style);

        if (soundResId > 0) {
            Uri sound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                    getPackageName() + "/" + soundResId);
            // ~DEFAULT_SOUND clears only the sound bit (DEFAULT_SOUND is 1), so vibration and
            // lights keep their defaults while the custom URI plays.
            mBuilder.setDefaults(~Notification.DEFAULT_SOUND);
            mBuilder.notification.sound = sound;
        } else {
            mBuilder.setDefaults(Notification.DEFAULT_ALL);
        }
        // large icon
        if (img != null) {
            mBuilder.setLargeIcon(img);
        } else {
            // With no avatar, the app icon is decoded from resources as the large icon on every
            // call.
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
        }
        // content intent
        mBuilder.contentIntent = contentIntent;
        String notificationTag = String.valueOf(pushId);
        Log.d(TAG, "notificationTag=" + notificationTag);

        Notification notification = mBuilder.build();
        Log.d(TAG, "notification.contentIntent=" + notification.contentIntent);
        Log.d(TAG, "#2 intent=" + notificationIntent);
        // The system keys notifications on tag plus id, so a push with a new tag is shown beside
        // earlier ones, and a repeated tag replaces its predecessor.
        notificationManager.notify(notificationTag, notificationId, notification);
    }

    /**
     * Copies the link only when non-empty, but copies pushName whenever the key exists, even if
     * its value is null.
     */
    public static void copyPushExtras(Intent fromIntent, Intent toIntent) {
        String deepLinkingUrl = fromIntent.getStringExtra("deepLinkingUrl");
        if (!StringUtils.isEmpty(deepLinkingUrl)) {
            toIntent.putExtra("deepLinkingUrl", deepLinkingUrl);
        }
        if (fromIntent.hasExtra("pushName")) {
            toIntent.putExtra("pushName",
                    fromIntent.getStringExtra("pushName"));
        }
    }
}
