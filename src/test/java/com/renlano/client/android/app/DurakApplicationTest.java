/*
 * Robolectric tests of DurakApplication that use the application instance Robolectric has already
 * created and started. They read results from default shared preferences, the shadow log, started
 * activities, broadcasts and the music player. Startup migrations are tested by seeding
 * preferences and then calling onCreate again, so each migration sees the seeded state. Analytics
 * calls are checked through the lines each SDK class logs under its own tag. startMusic must run
 * before any music-player check, because it supplies the media data and lets the main looper run
 * what is posted to it.
 */
package com.renlano.client.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.csogames.client.android.app.durak.R;
import com.renlano.client.android.app.activities.CareerNewLevelReceivedDialog;
import com.renlano.client.android.app.activities.TournamentResultDialog;
import com.renlano.client.android.app.fragments.DurakCareerNewLevelReceivedDialog;
import com.renlano.client.android.app.fragments.DurakTournamentResultsDialogFragment;
import com.renlano.client.android.app.fragments.DurakWelcomeDialog;
import com.renlano.client.android.app.fragments.RateAppAfterWinDialog;
import com.renlano.client.android.app.fragments.WelcomeDialog;
import com.renlano.client.android.fragments.RateAppDialog;
import com.renlano.client.android.services.clientconnection.IConnectionConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.GameResources;

@RunWith(RobolectricTestRunner.class)
public class DurakApplicationTest {

    /**
     * Robolectric has run onCreate once before the test body, so startup effects such as the
     * stored configuration version are already present.
     */
    private final DurakApplication app = (DurakApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void bootsWithItsResourcesAndStartsTheMusic() {
        // The registry finds a resource id by type and name; a name it does not know gives 0
        // instead of an error.
        assertEquals(R.raw.snd_push_notification, app.getResourceRegistry().getResourceId("snd", "push_message"));
        assertEquals(0, app.getResourceRegistry().getResourceId("snd", "unknown"));
        assertEquals(Integer.valueOf(R.drawable.table_moscow_bg), GameResources.tableBackgrounds.get("moscow"));
        // The -1 default would show that startup never stored a version; the first onCreate writes
        // 1.
        assertEquals(1, preferences.getInt("SERVER_CONFIGURATION_VERSION_KEY", -1));

        startMusic();
        assertTrue(app.musicPlayer.isPlaying());
    }

    @Test
    public void anOlderServerConfigurationIsReplacedByTheDefaults() {
        IConnectionConfiguration config = IConnectionConfiguration.getInstance(app);
        config.setServers(Arrays.asList("http://old.example:1", "http://older.example:2"));
        // Stored version 1 matches what startup writes, so the custom server list must survive the
        // next onCreate unchanged.
        preferences.edit().putInt("SERVER_CONFIGURATION_VERSION_KEY", 1).commit();
        app.onCreate();
        assertEquals(Uri.parse("http://old.example:1"), config.getServers().get(0));

        // Version 0 is older, so the next onCreate replaces the servers with the defaults and
        // stores version 1 again.
        preferences.edit().putInt("SERVER_CONFIGURATION_VERSION_KEY", 0).commit();
        app.onCreate();
        assertEquals(config.getDefaultServers(), config.getServers());
        assertEquals(1, preferences.getInt("SERVER_CONFIGURATION_VERSION_KEY", -1));
    }

    @Test
    public void aLegacyVkTokenMovesIntoTheVkStorage() {
        SharedPreferences vk = app.getSharedPreferences("com.vkontakte.android_pref_name", Context.MODE_PRIVATE);
        // The value has an access token but no user_id: the test expects the legacy key to be
        // removed and nothing to be written to the VK file.
        preferences.edit().putString("VK_SDK_ACCESS_TOKEN_PLEASE_DONT_TOUCH", "access_token=abc").commit();
        app.onCreate();
        assertFalse(preferences.contains("VK_SDK_ACCESS_TOKEN_PLEASE_DONT_TOUCH"));
        assertNull(vk.getString("access_token", null));

        // With both pairs present, each value is copied under its own key, giving abc and 42.
        preferences.edit().putString("VK_SDK_ACCESS_TOKEN_PLEASE_DONT_TOUCH", "access_token=abc&user_id=42").commit();
        app.onCreate();
        assertFalse(preferences.contains("VK_SDK_ACCESS_TOKEN_PLEASE_DONT_TOUCH"));
        assertEquals("abc", vk.getString("access_token", null));
        assertEquals("42", vk.getString("user_id", null));

        // Pairs with an empty value or no '=' carry nothing and are passed over.
        preferences.edit().putString("VK_SDK_ACCESS_TOKEN_PLEASE_DONT_TOUCH", "access_token=def&email=&https_required&user_id=7").commit();
        // Trace: access_token gives def; email is empty and https_required has no '=', so both are
        // skipped; user_id gives 7. These replace the earlier abc and 42.
        app.onCreate();
        assertEquals("def", vk.getString("access_token", null));
        assertEquals("7", vk.getString("user_id", null));
    }

    @Test
    public void uncaughtExceptionsAreReportedThenPassedToTheHandlerBefore() {
        // The JVM-wide default handler is saved and restored in finally, so later tests do not
        // inherit the app's handler.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<>();
        try {
            // The recording handler is installed before onCreate, so the app's handler captures it
            // as the one it passes errors on to.
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> passedOn.add(error));
            app.onCreate();
            RuntimeException error = new RuntimeException("boom");
            // This call reaches the handler onCreate installed. It must log the error under the
            // Crashlytics tag and hand the same instance to the recorder exactly once.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), error);
            assertEquals(Arrays.asList(error), passedOn);
            assertSame(error, ShadowLog.getLogsForTag("Crashlytics").get(0).throwable);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    /**
     * Each generic dialog class maps to its Durak subclass; a class that already is the Durak one,
     * or any unrelated class, comes back unchanged.
     */
    @Test
    public void resolveDialogClassSwapsGenericDialogsForDurakOnes() {
        assertSame(DurakCareerNewLevelReceivedDialog.class, app.resolveDialogClass(CareerNewLevelReceivedDialog.class));
        assertSame(DurakTournamentResultsDialogFragment.class, app.resolveDialogClass(TournamentResultDialog.class));
        assertSame(RateAppAfterWinDialog.class, app.resolveDialogClass(RateAppDialog.class));
        assertSame(DurakWelcomeDialog.class, app.resolveDialogClass(WelcomeDialog.class));
        assertSame(DurakWelcomeDialog.class, app.resolveDialogClass(DurakWelcomeDialog.class));
        assertSame(String.class, app.resolveDialogClass(String.class));
    }

    @Test
    public void goingToTheBackgroundPausesTheMusicAndComingBackFiresAPendingReconnectOnce() {
        startMusic();
        // Both flags are set directly before the app comes to the foreground, as for a reconnect
        // left pending while in the background.
        app.isReconnectPending = true;
        app.isReconnect = true;
        app.setAppInForeground(true);
        // Coming to the foreground with a reconnect pending starts an activity with the
        // package-prefixed reconnect action. It also broadcasts a status bundle with isReconnect
        // true and isReconnectPaused false.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageName() + ".ACTION_RECONNECT", started.getAction());
        Intent status = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(app.getPackageName() + ".ACTION_RECONNECT_STATUS_CHANGED", status.getAction());
        Bundle reconnect = status.getBundleExtra("reconnectStatus");
        assertTrue(reconnect.getBoolean("isReconnect"));
        assertFalse(reconnect.getBoolean("isReconnectPaused"));

        // Background pauses the music and foreground resumes it. The second foreground starts no
        // activity, so the first one cleared the pending flag.
        app.setAppInForeground(false);
        assertFalse(app.musicPlayer.isPlaying());
        app.setAppInForeground(true);
        assertTrue(app.musicPlayer.isPlaying());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void eventsReachTheirSdks() {
        // The AppsFlyer event is sent under the name impression, with the given pair plus a
        // session id and session uptime that the app adds.
        app.logAppsFlyerEvent("screen", "lobby");
        String appsFlyer = lastLog("AppsFlyer");
        assertTrue(appsFlyer, appsFlyer.startsWith("logEvent impression "));
        assertTrue(appsFlyer, appsFlyer.contains("screen=lobby"));
        assertTrue(appsFlyer, appsFlyer.contains("session_id="));
        assertTrue(appsFlyer, appsFlyer.contains("session_uptime="));

        // Each line follows its SDK class's format: AppMetrica gets a name and a map, Firebase a
        // Bundle, and trackEvent joins category, action, label and value with spaces.
        app.logAppMetricaEvent("win", "score", 5);
        assertEquals("reportEvent win {score=5}", lastLog("AppMetrica"));

        app.logFirebaseEvent("level_up", "level", 3);
        assertEquals("logEvent level_up Bundle[{level=3}]", lastLog("FirebaseAnalytics"));

        app.trackEvent("push", "incoming:daily", "url", 1L);
        assertEquals("trackEvent push incoming:daily url 1", lastLog("Analytics"));
    }

    /**
     * Returns the newest message logged under the tag; if nothing is logged under it, the get call
     * fails with an index error.
     */
    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1).msg;
    }

    /**
     * Registers the theme resource as a 1000 ms clip for the shadow player and sets the music
     * stream volume to 5. It then drains the main looper so tasks posted there run before
     * isPlaying is checked.
     */
    private void startMusic() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.snd_music_theme)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
