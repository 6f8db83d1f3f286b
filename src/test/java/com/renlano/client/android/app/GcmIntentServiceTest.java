/*
 * Robolectric tests of GcmIntentService run through the JobIntentService stub. enqueueWork starts
 * the service with a copy of the work; handle then creates the service from that started intent
 * and waits for its worker thread. Notifications are read from the shadow NotificationManager and
 * analytics lines from the shadow log, so a test sees results only after handle returns.
 */
package com.renlano.client.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager nm = shadowOf(app.getSystemService(NotificationManager.class));

    /** Enqueues a message with the given extras (key, value, ...), runs the started service until it stops. */
    private void handle(String... extras) throws InterruptedException {
        Intent work = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            work.putExtra(extras[i], extras[i + 1]);
        }
        GcmIntentService.enqueueWork(app, work);
        // getNextStartedService takes the intent that enqueueWork started, whose component must be
        // GcmIntentService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        ShadowService service = shadowOf(Robolectric.buildService(GcmIntentService.class, started)
                .create().startCommand(0, 1).get());
        // onHandleWork runs on a worker thread that stops the service when done. The test polls
        // every 10 ms for that stop and gives up after 5000 ms, failing instead of hanging.
        for (long end = System.currentTimeMillis() + 5000; !service.isStoppedBySelf() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertTrue("service did not stop", service.isStoppedBySelf());
    }

    private static boolean logged(String tag, String prefix) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.startsWith(prefix));
    }

    @Test
    public void gcmMessagePostsNotificationAndTracksIt() throws Exception {
        // Tracking joins incoming: with the push name, giving incoming:promo, followed by the link
        // and 1.
        handle("message_type", "gcm", "msg", "Hello", "url", "durak://table/7", "pushName", "promo");

        assertEquals(1, nm.size());
        assertEquals("0", nm.getActiveNotifications()[0].getTag());
        Notification n = nm.getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hello", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.snd_push_notification), n.sound);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HandlePushActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("durak://table/7", open.getStringExtra("deepLinkingUrl"));
        assertEquals("promo", open.getStringExtra("pushName"));
        assertTrue(logged("Analytics", "trackEvent push incoming:promo durak://table/7 1"));

        // A second, untyped message adds a notification and leaves the first notification's
        // pending intent live.
        handle("msg", "Again");
        assertEquals(2, nm.size());
        assertFalse(shadowOf(n.contentIntent).isCanceled());
    }

    @Test
    public void onlyGcmTypeOrNoTypeIsShown() throws Exception {
        // Typed messages other than gcm post nothing; a message with no type is shown.
        handle("message_type", "send_error", "msg", "Error");
        handle("message_type", "deleted_messages", "msg", "Deleted");
        handle("message_type", "other", "msg", "Other");
        assertEquals(0, nm.size());

        handle("msg", "Untyped");
        assertEquals(1, nm.size());
    }

    @Test
    public void enqueueWorkRejectsNullWork() {
        // Null work must be rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> GcmIntentService.enqueueWork(app, null));
    }

    @Test
    public void avatarThatCannotLoadStillPosts() throws Exception {
        // A failed avatar load is only logged; the notification is still posted.
        handle("msg", "Hi", "avatarId", "42");

        assertEquals(1, nm.size());
        assertTrue(logged("AppUtils", "Can't load image from url (http://localhost/avatar/42?size="));
    }
}
