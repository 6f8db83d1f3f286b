/*
 * Application subclass that runs one-time process setup in onCreate and then serves the rest of
 * the app as a hub of shared helpers. Setup loads default SharedPreferences and Firebase
 * Analytics, resets stored server lists when the bundled configuration version rises, replaces the
 * default uncaught-exception handler, moves a legacy VK token into the new storage, starts the VK,
 * Facebook, AppMetrica and AppsFlyer SDKs and billing, and initialises each payment system. Later
 * calls read and write the same preferences for counters, orientation, foreground state and the
 * music setting. Background music is governed by two pause flags that must both be clear before
 * playback resumes. Methods that touch preferences, analytics or paymentManager need onCreate to
 * have run first, since those fields stay null until then.
 */
package com.renlano.client.android.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.api.PurchaseClient;
import com.appsflyer.api.Store;
import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renlano.client.android.app.activities.BaseActivity;
import com.renlano.client.android.app.base.R;
import com.renlano.client.android.services.clientconnection.IConnectionConfiguration;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKPreferencesKeyValueStorage;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.ActivityLifecycleTracker;
import unnamed.AppExceptionHandler;
import unnamed.AppHelper;
import unnamed.AppSession;
import unnamed.AppUtils;
import unnamed.ApplicationCallbacks;
import unnamed.ApplicationHolder;
import unnamed.BillingConnector;
import unnamed.CrashReporter;
import unnamed.EventAttributes;
import unnamed.EventTracker;
import unnamed.InAppValidationListener;
import unnamed.IntentUtils;
import unnamed.LifecycleLogger;
import unnamed.MainHandler;
import unnamed.MultiDexSupport;
import unnamed.PaymentManager;
import unnamed.PaymentSystem;
import unnamed.PreferenceUtils;
import unnamed.ResourceRegistry;
import unnamed.ServiceHolder;
import unnamed.ServicesInitializer;
import unnamed.SharedState;
import unnamed.SoundUtils;
import unnamed.StartupTask;
import unnamed.StringUtils;
import unnamed.SubscriptionValidationListener;
import unnamed.VkAuthHelper;

public class BaseApplication extends Application implements SharedPreferences.OnSharedPreferenceChangeListener, ApplicationCallbacks {

    /**
     * Returned by getLoginProgressTheme as its default value.
     */
    public static final int     INITIAL_VALUE = 0;

    /**
     * Remember this Thread.UncaughtExceptionHandler for - catch exception and
     * finish application correctly
     */
    public Thread.UncaughtExceptionHandler defaultExceptionHandler;
    /**
     * Built in the field initializer, so it exists before onCreate; onCreate posts the startup
     * task through it.
     */
    public final MainHandler mainHandler = new MainHandler(this, 3);
    public SharedPreferences preferences;
    public boolean isActive;
    /**
     * With zero core threads, one maximum thread and an unbounded queue, tasks given to
     * executeBackground run one at a time in submission order on a single worker, which ends after
     * three idle seconds and is recreated on the next submission.
     */
    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            0, 1,
            3, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>() );
    public BaseActivity currentActivity;
    public Boolean optionalFlag;

    public final ApplicationHolder contextHolder;
    public ServiceHolder serviceHolder;
    public AppHelper helper;
    public boolean isReconnect;
    public boolean isReconnectPaused;
    public boolean isReconnectPending;
    /**
     * -1 marks "not loaded yet"; getGameModuleId fills it from resources on first use.
     */
    public int gameModuleId = -1;
    /**
     * null marks "not loaded yet"; getGameKindIds fills it lazily.
     */
    public int[] gameKindIds = null;
    public SharedState sharedState;

    public boolean initialFlag;

    public MediaPlayer musicPlayer;
    public boolean isPendingSetup;

    public boolean isWelcomeDialogNeeded = false;

    /**
     * Music is held paused while either flag is set; pauseMusic sets one and resumeMusic clears
     * it, chosen by its boolean argument.
     */
    public boolean isPausedByBackground;
    public boolean isPausedByForeground;
    public FirebaseAnalytics analytics;
    public PaymentManager paymentManager;

    public final EventTracker tracker = new EventTracker();

    /**
     * Links the holder back to this instance at construction, before attachBaseContext or onCreate
     * run.
     */
    public BaseApplication() {
        this.contextHolder = new ApplicationHolder();
        this.contextHolder.application = this;
    }

    /**
     * Delegates to the connection configuration singleton, which is looked up with this
     * application as context.
     */
    public final AuthStrategy getAuthStrategy() {
        return IConnectionConfiguration.getInstance(this).getAuthStrategy();
    }

    /**
     * Orientation mode codes: 1 - auto, 2 - landscape, 3 - portrait.
     */
    public int getOrientationMode() {
        // A missing key yields "AUTO", so a new install gets mode 1; any other stored text, such
        // as "auto" in lower case, falls to the default branch and throws
        // IllegalArgumentException.
        String mode = preferences.getString("key_settings_table_orientation_mode", "AUTO");
        if (mode == null) {
            throw new NullPointerException("Name is null");
        }
        switch (mode) {
        case "AUTO":        return 1;
        case "LANDSCAPE":   return 2;
        case "PORTRAIT":    return 3;
        default:
            throw new IllegalArgumentException(
                    "No enum constant com.renlano.client.android.app.BaseApplication.TableOrientationMode."
                            .concat(mode));
        }
    }

    /**
     * How to auth in server
     */
    public enum AuthStrategy { FACEBOOK, INTERNAL, VK, OK, GP, GG, MM, GUEST }

    /**
     * Returns its argument unchanged; the method is not final, so a subclass can map a dialog
     * class to another one.
     */
    public Class resolveDialogClass(Class dialogClass) {
        return dialogClass;
    }

    public int getLoginProgressTheme() { return INITIAL_VALUE; }

    /**
     * The key gets the "counter_" prefix, e.g. "launch" becomes "counter_launch"; the first call
     * reads 0 and stores and returns 1. synchronized stops two callers on this instance from
     * reading the same old value and both writing the same new one.
     */
    public final synchronized long incrementCounter(String counter) {
        counter = "counter_" + counter;
        long previousValue = preferences.getLong(counter, 0L);
        long newValue = previousValue + 1;
        preferences.edit().putLong(counter, newValue).apply();
        return newValue;
    }

    /**
     * Only keys with the "counter_" prefix are removed, so other settings survive; each match is
     * removed in its own edit and apply.
     */
    public final synchronized void resetCounters() {
        for (String name : preferences.getAll().keySet()) {
            if (name.startsWith("counter_")) {
                preferences.edit().remove(name).apply();
            }
        }
    }

    /**
     * super runs first so the base context is attached before MultiDexSupport.install uses this
     * application.
     */
    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDexSupport.install(this);
    }

    /**
     * Returns game client module id for use returned kind of games ids
     * which supported by application
     * @return int of game module id
     */
    public final int getGameModuleId() {
        // If the resource itself is negative, the cache never takes and the resource is read again
        // on every call.
        if (gameModuleId < 0) {
            Resources res = getResources();
            gameModuleId = res.getInteger(R.integer.game_module_id);
        }
        return gameModuleId;
    }

    /**
     * The array is cached and the same instance is returned to every caller.
     */
    public final int[] getGameKindIds() {
        if (gameKindIds == null) {
            Resources res = getResources();
            gameKindIds = res.getIntArray(R.array.game_kinds_ids);
        }
        return gameKindIds;
    }

    /**
     * Return the smaller screen side * constant coefficient ( 0.875 )
     * @return size in points
     */
    public final int getScaledScreenMinSize() {
        // Uses the shorter side so the result does not change with rotation. Example: 1080 x 1920
        // gives 1080 * 875 / 1000 = 945; integer division drops any fraction.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int planningScaledScreenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        int coefficient = 875;
        planningScaledScreenWidth = planningScaledScreenWidth * coefficient / 1000;
        return planningScaledScreenWidth;
    }

    /**
     * Lazily created and synchronized, so concurrent first calls share one SharedState.
     */
    public final synchronized SharedState getSharedState() {
        if (null == sharedState) {
            sharedState = new SharedState();
        }
        return sharedState;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // These calls precede reading preferences; everything later in onCreate relies on
        // preferences and analytics being set.
        AppUtils.init(this);
        ServicesInitializer.initialize(getApplicationContext());

        // Get the shared preferences for get info about mute sound and about
        // other...
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        analytics = FirebaseAnalytics.getInstance(this);

        IntentUtils.packageName = getPackageName();

        // Check server configuration version and update it if needed.
        int currentVersion = preferences.getInt(
                "SERVER_CONFIGURATION_VERSION_KEY", -1);
        // A missing stored version reads as -1, so the first launch always takes this branch.
        // Example: stored -1 and resource 3 reset the servers and store 3; the next launch
        // compares 3 < 3 and skips the block.
        int newVersion = getResources().getInteger(R.integer.server_configuration_version);
        if (currentVersion < newVersion) {
            IConnectionConfiguration connConfig = IConnectionConfiguration.getInstance(this);
            List<Uri> defaultServers = connConfig.getDefaultServers();
            // Servers are overwritten only when the current list differs from the defaults in
            // content or order.
            if (!Arrays.deepEquals(connConfig.getServers().toArray(), defaultServers.toArray())) {
                ArrayList<String> serverUrls = new ArrayList<>(defaultServers.size());
                for (Uri uri : defaultServers) {
                    serverUrls.add(uri.toString());
                }
                connConfig.setServers(serverUrls);
            }

            // commit writes synchronously, so the new version is on disk before onCreate goes on.
            preferences.edit()
                    .putInt("SERVER_CONFIGURATION_VERSION_KEY", newVersion)
                    .commit();
        }

        // The previous handler is kept in a field before being replaced, so it stays reachable
        // after AppExceptionHandler takes over.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new AppExceptionHandler(this));

        // The logger is wired to the tracker and its application only when it is actually added to
        // the listener list.
        ActivityLifecycleTracker lifecycle = ActivityLifecycleTracker.getInstance(this);
        LifecycleLogger logging = new LifecycleLogger();
        if (!lifecycle.listeners.contains(logging)) {
            lifecycle.listeners.add(logging);
            logging.tracker = lifecycle;
            logging.application = lifecycle.application;
        }

        // The storage must exist before the migration below writes into it.
        VkAuthHelper.storage = new VKPreferencesKeyValueStorage(this, "com.vkontakte.android_pref_name");
        // Move a token stored by the old VK SDK into the new storage.
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String legacyToken = defaultPreferences.getString("VK_SDK_ACCESS_TOKEN_PLEASE_DONT_TOUCH", null);
        if (legacyToken != null) {
            // The legacy key is removed before parsing, so the move is tried only once even when
            // the token cannot be used.
            defaultPreferences.edit().remove("VK_SDK_ACCESS_TOKEN_PLEASE_DONT_TOUCH").apply();
            // A legacy value such as "access_token=abc&user_id=42" becomes the pairs
            // access_token=abc and user_id=42. A pair with an empty value or no '=' is passed over.
            String[] pairs = legacyToken.split("&");
            HashMap<String, String> values = new HashMap<>(pairs.length);
            for (String pair : pairs) {
                // Only the first two parts are kept, so "a=b=c" stores a=b.
                String[] keyValue = pair.split("=");
                if (keyValue.length > 1) {
                    values.put(keyValue[0], keyValue[1]);
                }
            }
            // Nothing is copied unless both access_token and user_id were found; every other
            // parsed pair is copied along with them.
            if (values.containsKey("access_token") && values.containsKey("user_id")) {
                for (String key : values.keySet()) {
                    VkAuthHelper.storage.put(key, values.get(key));
                }
            }
        }
        // Runs after the migration, so any moved token is already in the storage when the SDK
        // starts.
        VK.initialize(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        String metricaKey = getString(R.string.appmetrica_api_key);
        // An empty API key leaves AppMetrica inactive; logAppMetricaEvent applies the same check
        // before reporting.
        if ((metricaKey != null) && !metricaKey.isEmpty()) {
            // Creating an extended library configuration.
            YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(getString(R.string.appmetrica_api_key)).build();
            // Initializing the AppMetrica SDK.
            YandexMetrica.activate(this, config);
            // Automatic tracking of user activity.
            YandexMetrica.enableActivityAutoTracking(this);
        }

        // An empty dev key skips both AppsFlyer and its purchase observer; logAppsFlyerEvent
        // checks the same resource and does nothing in that case.
        if (!StringUtils.isEmpty(getString(R.string.appsflyer_dev_key))) {
            AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
            appsFlyer.setDebugLog(true);
            appsFlyer.init(getString(R.string.appsflyer_dev_key), null, this);
            appsFlyer.start(this);

            // Observes Google Play transactions for production purchases, not sandbox ones, and
            // sends validation results for subscriptions and in-app items to the two listeners.
            new PurchaseClient.Builder(getApplicationContext(), Store.GOOGLE)
                    .logSubscriptions(true)
                    .autoLogInApps(true)
                    .setSandbox(false)
                    .setSubscriptionValidationResultListener(new SubscriptionValidationListener())
                    .setInAppValidationResultListener(new InAppValidationListener())
                    .build()
                    .startObservingTransactions();
        }

        Context context = getApplicationContext();
        // The null check keeps a single connector for the process; the connector itself is the
        // listener passed to startConnection.
        if (BillingConnector.instance == null) {
            BillingConnector connector = new BillingConnector(context);
            BillingConnector.instance = connector;
            connector.billingClient.startConnection(connector);
        }
        paymentManager = new PaymentManager(this);
        // Each system is initialised in its own try, so one failure is logged and the remaining
        // systems still start.
        for (PaymentSystem pc : paymentManager.getPaymentSystems()) {
            try {
                pc.init();
            } catch (Exception e) {
                Log.e("rx", "Can't init " + pc.getName() + " payment system", e);
            }
        }
        helper = new AppHelper(this, 16);
        // StartupTask is posted through mainHandler as the last step of onCreate rather than run
        // inline.
        mainHandler.post(new StartupTask(this, 17));
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {}

    /**
     * Mirrors onCreate: each payment system is destroyed separately, so one failure does not stop
     * the others.
     */
    @Override
    public final void onTerminate() {
        for (PaymentSystem pc : paymentManager.getPaymentSystems()) {
            try {
                pc.destroy();
            } catch (Exception e) {
                Log.e("rx", "Can't destroy " + pc.getName() + " payment system", e);
            }
        }
        super.onTerminate();
    }

    /**
     * values go through AppUtils.toAttributes and are always sent under the single event name
     * "impression" with session data added.
     */
    public final void logAppsFlyerEvent(Object... values) {
        if (StringUtils.isEmpty(getString(R.string.appsflyer_dev_key))) {
            return;
        }

        try {
            AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
            AppSession session = AppSession.getInstance();
            EventAttributes event = AppUtils.toAttributes(values);
            event.put("session_id", session.id);
            event.put("session_uuid", session.id);
            // Uptime is 0 until the session has started; otherwise it is the elapsed milliseconds
            // since startTime, e.g. started at 10000 and now 25000 gives "15000".
            event.put("session_uptime", Long.toString(
                    !session.started ? 0L : SystemClock.elapsedRealtime() - session.startTime));
            appsFlyer.logEvent(this, "impression", event);
        } catch (Throwable t) {
            Log.e("BaseApplication", "AppsFlyer: can't log event", t);
            CrashReporter.getInstance().recordException(t);
        }
    }

    /**
     * The key is read again on every call, matching the activation check in onCreate.
     */
    public final void logAppMetricaEvent(String eventName, Object... values) {
        String metricaKey = getString(R.string.appmetrica_api_key);
        if ((metricaKey != null) && !metricaKey.isEmpty()) {
            EventAttributes attributes = AppUtils.toAttributes(values);

            try {
                YandexMetrica.reportEvent(eventName, attributes);
            } catch (Throwable t) {
                Log.e("BaseApplication", "AppMetrica: can't log event", t);
                CrashReporter.getInstance().recordException(t);
            }
        }
    }

    /**
     * Unlike the other loggers there is no key check; failures are recorded with CrashReporter but
     * not written to the log.
     */
    public final void logFirebaseEvent(String eventName, Object... values) {
        try {
            EventAttributes params = AppUtils.toAttributes(values);
            Bundle bundle = AppUtils.toBundle(params);

            analytics.logEvent(eventName, bundle);
        } catch (Throwable t) {
            CrashReporter.getInstance().recordException(t);
        }
    }

    /**
     * Return the true if the application is in foreground, false if is in
     * background.
     *
     * @return true if the application is in foreground, false if is in
     * background
     */
    public final boolean isAppInForeground() {
        // The state lives in preferences rather than in a field, so it is shared by every reader
        // of the same preferences and survives a process restart.
        return preferences.getBoolean("isAppInForeground", false);
    }

    public final void setAppInForeground(boolean appInForeground) {
        // Acts only on an actual change, so repeated calls with the same value neither rebroadcast
        // nor touch the music.
        if (isAppInForeground() != appInForeground) {
            PreferenceUtils.putBoolean(preferences, "isAppInForeground", appInForeground);
            // The pending flag is cleared before the broadcast, so a reconnect deferred while in
            // background is sent once, on the next return to foreground.
            if (appInForeground && isReconnectPending) {
                isReconnectPending = false;
                sendReconnectBroadcast();
            }

            // Uses the foreground pause flag, leaving any background pause in place.
            if (appInForeground) {
                resumeMusic(true);
            } else {
                pauseMusic(true);
            }
        }
    }

    /**
     * Post the runnable to worker thread to execute asynchronous.
     *
     * @param runnable the Runnable to that will be executed.
     */
    public final void executeBackground(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * The field is only ever set to true here; passing false updates the preference but leaves the
     * field as it was.
     */
    public final void setNeedShowWelcomeDialog(boolean isNeedShowWelcomeScreen) {
        PreferenceUtils.putBoolean(preferences, "isNeedShowWelcomeDialog", isNeedShowWelcomeScreen);
        if (isNeedShowWelcomeScreen) {
            isWelcomeDialogNeeded = true;
        }
    }

    /**
     * Defaults to true when the setting was never saved.
     */
    public final boolean isShowPlayersMessages() {
        return preferences.getBoolean("key_settings_show_players_messages", true);
    }

    /**
     * The first call only creates the player and does not start it; playback begins on a later
     * call, or through resumeMusic, once a player exists.
     */
    public final void startMusic() {
        String key = "settings_music_enabled";
        if (preferences.getBoolean(key, true)) {
            if (musicPlayer == null) {
                musicPlayer = SoundUtils.createPlayer(this, "music_theme_1");
            } else {
                // Plays at one third volume only when the music setting is on and the music stream
                // volume is above zero.
                if (!musicPlayer.isPlaying()) {
                    MediaPlayer player = musicPlayer;
                    if ((player != null) &&
                            preferences.getBoolean(key, true) &&
                            (((AudioManager) getSystemService(AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC) != 0)) {
                        player.setVolume(0.33f, 0.33f);

                        SoundUtils.play(player, true, false);
                    }
                }
            }

            // Re-applies any active pause, so starting music while a pause flag is set leaves the
            // player paused.
            if (musicPlayer != null) {
                if (isPausedByBackground || isPausedByForeground) {
                    musicPlayer.pause();
                }
            }
        }
    }

    /**
     * Pause background music
     */
    public final void pauseMusic(boolean ownerActivityForeground) {
        // true marks the foreground pause, false the background pause; the player is paused only
        // if it is playing.
        if (ownerActivityForeground) {
            isPausedByForeground = true;
        } else {
            isPausedByBackground = true;
        }
        if (musicPlayer != null) {
            if (musicPlayer.isPlaying()) {
                musicPlayer.pause();
            }
        }
    }

    /**
     * Resume background music
     */
    public final void resumeMusic(boolean ownerActivityForeground) {
        // Clears only the matching flag; playback restarts only when both flags are clear, the
        // player exists and is idle, the setting is on and the music stream is not muted. Example:
        // after pauseMusic(true) and pauseMusic(false), resumeMusic(true) alone does not restart
        // playback.
        if (ownerActivityForeground) {
            isPausedByForeground = false;
        } else {
            isPausedByBackground = false;
        }
        if ((musicPlayer != null) && !musicPlayer.isPlaying() &&
                !isPausedByBackground && !isPausedByForeground) {
            MediaPlayer player = musicPlayer;
            if ((player != null)
                    && preferences.getBoolean("settings_music_enabled", true)
                    && (((AudioManager) getSystemService(AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC) != 0)) {
                player.setVolume(0.33f, 0.33f);

                SoundUtils.play(player, true, false);
            }
        }
    }

    /**
     * Starts the reconnect activity and broadcasts the current reconnect status.
     */
    public final void sendReconnectBroadcast() {
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK;
        // REORDER_TO_FRONT brings an existing instance of the activity forward instead of creating
        // a new one.
        Intent tablesIntent = IntentUtils.createIntent("ACTION_RECONNECT");
        tablesIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        this.startActivity(tablesIntent);

        // Broadcast the Intent.
        Intent reconnectStatusBroadcasting = IntentUtils.createIntent("ACTION_RECONNECT_STATUS_CHANGED");
        // Receivers find both reconnect flags inside a nested Bundle under the "reconnectStatus"
        // extra.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isReconnect", isReconnect);
        bundle.putBoolean("isReconnectPaused", isReconnectPaused);
        reconnectStatusBroadcasting.putExtra("reconnectStatus", bundle);
        this.sendBroadcast(reconnectStatusBroadcasting);
    }

    /**
     * Determines whether the avatar motivation dialog should be shown: unless
     * it was consumed, it is shown once every configured number of app launches.
     *
     * @return true if need to show the avatar motivation dialog
     */
    public boolean shouldShowAvatarMotivationDialog() {
        // A period of 0 from resources makes the modulo below throw ArithmeticException.
        Resources resources = getResources();
        int showPeriod = resources
                .getInteger(R.integer.show_avatar_motivation_dialog_rate);
        // Compares the stored flag with false, so needShow is true only while the dialog has not
        // been consumed.
        boolean needShow = Boolean.FALSE.equals(preferences.getBoolean(
                "key_settings_is_avatar_motivation_dialog_consumed", false));
        if (needShow) {
            int appLaunchCounter = preferences.getInt(
                    "key_settings_app_launch_counter", 0);
            int avatarMotivationDialogShowAttempt = preferences.getInt(
                    "key_settings_avatar_motivation_dialog_show_attempt",
                    -2);
            // -2 marks "no attempt stored"; the first check stores launchCounter - 1 with a
            // synchronous commit.
            if (-2 == avatarMotivationDialogShowAttempt) {
                // No attempt stored yet: count from the previous launch
                avatarMotivationDialogShowAttempt = appLaunchCounter - 1;
                preferences
                        .edit()
                        .putInt("key_settings_avatar_motivation_dialog_show_attempt",
                                avatarMotivationDialogShowAttempt).commit();
            }
            // Example: launch counter 5 with no stored attempt stores 4, then (5 - 4) % 3 = 1
            // gives false; a later check with the counter at 7 gives (7 - 4) % 3 = 0 and true.
            // Neither the counter nor the stored attempt is advanced here.
            needShow = (appLaunchCounter - avatarMotivationDialogShowAttempt)
                    % showPeriod == 0;
        }
        return needShow;
    }

    /**
     * Passes the four arguments unchanged to the shared EventTracker.
     */
    public final void trackEvent(String category, String action, String label, long value) {
        tracker.trackEvent(category, action, label, value);
    }

    /**
     * Returns null here, so callers must handle a null registry.
     */
    public ResourceRegistry getResourceRegistry() {
        return null;
    }
}
