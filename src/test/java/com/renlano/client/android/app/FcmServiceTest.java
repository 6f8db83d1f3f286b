/*
 * Robolectric tests of FcmService. Each push starts a new service instance with the Firebase
 * messaging action and the push fields as string extras; the tests then read the posted
 * notifications from the shadow NotificationManager. Within a test, notification tags follow push
 * order, "0" then "1", and each is looked up with id 4. The tag keeps advancing even though every
 * push uses a separate service instance.
 */
package com.renlano.client.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;

import com.renlano.client.android.app.activities.HandlePushActivity;
import com.renlano.client.android.app.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class FcmServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager nm = shadowOf(app.getSystemService(NotificationManager.class));

    /** Delivers one push with the given extras (key, value, ...) as the host does. */
    private void push(String... extras) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Extras are read in key-value pairs, so an odd count runs past the array end.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // Results are read as soon as startCommand returns, with no looper idling.
        Robolectric.buildService(FcmService.class, intent).create().startCommand(0, 1);
    }

    private static String text(Notification n) {
        // String.valueOf turns a missing text into the string null instead of throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void dataPushPostsNotificationOpeningHandlePush() {
        push("msg", "Hello", "url", "durak://table/7", "pushName", "promo");
        push("msg", "Again");

        assertEquals(2, nm.size());
        Notification n = nm.getNotification("0", 4);
        assertEquals("default_channel", n.getChannelId());
        assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hello", text(n));
        // The sound is the package's push-notification raw resource with notification usage.
        // Tapping opens HandlePushActivity, carrying the link as deepLinkingUrl and the push name.
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.snd_push_notification), n.sound);
        assertEquals(AudioAttributes.USAGE_NOTIFICATION, n.audioAttributes.getUsage());
        assertTrue(shadowOf(n.contentIntent).isActivityIntent());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HandlePushActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("durak://table/7", open.getStringExtra("deepLinkingUrl"));
        assertEquals("promo", open.getStringExtra("pushName"));
        assertEquals("Again", text(nm.getNotification("1", 4)));
        // The second push must not cancel the pending intent of the first notification.
        assertFalse(shadowOf(n.contentIntent).isCanceled());
    }

    @Test
    public void notificationBodyIsTheTextUnlessDataHasMsg() {
        // Without msg the text comes from gcm.n.body; when both are present, msg wins.
        push("gcm.n.body", "From body");
        push("gcm.n.body", "From body", "msg", "From data");

        assertEquals("From body", text(nm.getNotification("0", 4)));
        assertEquals("From data", text(nm.getNotification("1", 4)));
    }

    @Test
    public void pushWithoutTextPostsNothing() {
        // A link, push name and avatar id with no text post no notification.
        push("url", "durak://table/7", "pushName", "promo", "avatarId", "42");

        assertEquals(0, nm.size());
    }

    @Test
    public void avatarFromFirstServerHostFallsBackToDefaultIcon() {
        // The avatar URL is built from the first configured server host and the avatar id. Its
        // load fails here, yet a large icon is still set.
        push("msg", "Hi", "avatarId", "42");

        assertEquals(1, nm.size());
        assertNotNull(nm.getNotification("0", 4).getLargeIcon());
        assertTrue(ShadowLog.getLogsForTag("AppUtils").stream().anyMatch(
                log -> log.msg.startsWith("Can't load image from url (http://localhost/avatar/42?size=")));
    }

    @Test
    public void copyPushExtrasCopiesNonEmptyLinkAndPresentPushName() {
        // deepLinkingUrl is copied only when it is non-empty; pushName is copied whenever the key
        // exists, even with a null value. An empty link and no pushName leave the target with
        // neither extra.
        Intent to = new Intent();
        FcmService.copyPushExtras(new Intent().putExtra("deepLinkingUrl", "durak://x").putExtra("pushName", (String) null), to);
        assertEquals("durak://x", to.getStringExtra("deepLinkingUrl"));
        assertTrue(to.hasExtra("pushName"));
        assertNull(to.getStringExtra("pushName"));

        Intent skipped = new Intent();
        FcmService.copyPushExtras(new Intent().putExtra("deepLinkingUrl", ""), skipped);
        assertFalse(skipped.hasExtra("deepLinkingUrl"));
        assertFalse(skipped.hasExtra("pushName"));
    }
}
