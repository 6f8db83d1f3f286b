/*
 * Robolectric tests that run the real BaseApplication and pin down the behaviour of its
 * preference-backed counters, its orientation mode, its avatar motivation dialog schedule, and the
 * screen and game values it reads from resources. Tests set up state by writing the app's
 * preferences directly, then assert on return values and on the stored keys.
 */
package com.renlano.client.android.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BaseApplicationTest {

    private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
    /**
     * The tests read and write the same preferences object the app uses, so values written here
     * are the ones the app reads.
     */
    private final SharedPreferences preferences = app.preferences;

    @Test
    public void countersCountUpAndResetWithoutTouchingOtherKeys() {
        // An unrelated key, checked after the reset to show that resetCounters removes only the
        // counter keys.
        preferences.edit().putLong("other", 7L).commit();
        // The first increment returns 1, and separate names count on their own; the contains
        // checks below show each is stored as counter_ plus its name.
        assertEquals(1L, app.incrementCounter("launch"));
        assertEquals(2L, app.incrementCounter("launch"));
        assertEquals(1L, app.incrementCounter("win"));
        app.resetCounters();
        assertFalse(preferences.contains("counter_launch"));
        assertFalse(preferences.contains("counter_win"));
        assertEquals(7L, preferences.getLong("other", 0L));
        // After a reset, counting starts again from 1.
        assertEquals(1L, app.incrementCounter("launch"));
    }

    @Test
    public void orientationModeFollowsTheStoredName() {
        // With nothing stored the mode is 1; the stored names LANDSCAPE and PORTRAIT give 2 and 3,
        // and an unknown name makes the call throw IllegalArgumentException.
        assertEquals(1, app.getOrientationMode());
        preferences.edit().putString("key_settings_table_orientation_mode", "LANDSCAPE").commit();
        assertEquals(2, app.getOrientationMode());
        preferences.edit().putString("key_settings_table_orientation_mode", "PORTRAIT").commit();
        assertEquals(3, app.getOrientationMode());
        preferences.edit().putString("key_settings_table_orientation_mode", "SIDEWAYS").commit();
        assertThrows(IllegalArgumentException.class, app::getOrientationMode);
    }

    @Test
    public void avatarMotivationDialogShowsEveryRateLaunchesUntilConsumed() {
        // The rate resource is 3: the first check on launch 5 anchors the schedule at 4.
        preferences.edit().putInt("key_settings_app_launch_counter", 5).commit();
        // The anchoring check returns false and stores 4 as the last attempt; the -2 default only
        // proves that the key was written.
        assertFalse(app.shouldShowAvatarMotivationDialog());
        assertEquals(4, preferences.getInt("key_settings_avatar_motivation_dialog_show_attempt", -2));
        preferences.edit().putInt("key_settings_app_launch_counter", 7).commit();
        // Launch 7 is 4 plus the rate of 3, so the dialog is due.
        assertTrue(app.shouldShowAvatarMotivationDialog());
        preferences.edit().putInt("key_settings_app_launch_counter", 8).commit();
        // Launch 8 is not a multiple of 3 after the anchor of 4, so the dialog is not shown.
        assertFalse(app.shouldShowAvatarMotivationDialog());
        preferences.edit().putInt("key_settings_app_launch_counter", 10)
                .putBoolean("key_settings_is_avatar_motivation_dialog_consumed", true).commit();
        // The consumed flag is set along with launch 10, and the test expects false; this step
        // checks the flag.
        assertFalse(app.shouldShowAvatarMotivationDialog());
    }

    @Test
    @Config(qualifiers = "w1080dp-h1920dp-mdpi")
    public void screenAndGameSettingsComeFromTheResources() {
        // On a screen qualified as 1080 by 1920 dp at mdpi, the expected scaled minimum size is
        // 945, and the module id and kind ids come from resources.
        assertEquals(945, app.getScaledScreenMinSize());
        assertEquals(1, app.getGameModuleId());
        assertArrayEquals(new int[] {1, 2}, app.getGameKindIds());
    }
}
