package com.myApp.mazala.quarterlyLesson;

import static com.myApp.mazala.quarterlyLesson.LaunchSupport.idle;
import static com.myApp.mazala.quarterlyLesson.LaunchSupport.launch;
import static com.myApp.mazala.quarterlyLesson.LaunchSupport.prefs;
import static com.myApp.mazala.quarterlyLesson.LaunchSupport.selectDrawerItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The drawer's night mode screen. A night mode change recreates every activity still alive in the
 * sandbox, including those other test classes left, so this class keeps a sandbox of its own: the
 * extra instrumented package (which holds no class) only makes its configuration differ.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "nightModeTest.ownSandbox")
public class NightModeTest {

    @After
    public void tearDown() {
        LaunchSupport.destroyAll();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Test
    public void nightModeChoiceIsAppliedAndReadByAppAtTheNextStart() {
        LauncherActivity activity = launch();
        idle(3000);
        Intent intent = selectDrawerItem(activity, R.id.nightMode);
        UserInterfaceMode mode = launch(UserInterfaceMode.class, intent);
        assertTrue(((RadioButton) mode.findViewById(R.id.darkModeOff)).isChecked());

        ((RadioButton) mode.findViewById(R.id.darkModeOn)).performClick();
        idle(100);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals("darkModeOn", prefs("Settings").getString("uiMode", null));

        // A new process starts with no mode until App reads the stored one.
        LaunchSupport.destroyAll();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
        ((App) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }
}
