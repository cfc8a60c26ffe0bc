package com.myApp.mazala.quarterlyLesson;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A night mode change recreates every activity still alive in the sandbox, so this class shares
 * NightModeTest's own sandbox (see there) and leaves the mode as the app's default.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "nightModeTest.ownSandbox")
public class AppTest {

    @After
    public void tearDown() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    private int nightModeAtStartFor(String uiMode) {
        App app = (App) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putString("uiMode", uiMode).commit();
        app.onCreate();
        return AppCompatDelegate.getDefaultNightMode();
    }

    @Test
    public void storedUiModeSetsTheNightModeAtStart() {
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, nightModeAtStartFor("darkModeOn"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, nightModeAtStartFor("darkModeOff"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, nightModeAtStartFor("darkModeSystem"));
    }
}
