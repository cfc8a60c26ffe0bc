/*
 * Applies the saved night-mode choice when the process starts, so activities are created with that
 * mode. It reads "uiMode" from the "Settings" preferences and treats a missing value as
 * "darkModeOff". The value is matched case-insensitively; anything other than the three recognised
 * strings leaves AppCompat's default mode unchanged.
 */
package com.myApp.mazala.quarterlyLesson;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Implements dark mode and initializes it based of shared prefs
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        SharedPreferences sharedPreferences =
                getApplicationContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        String darkMode = sharedPreferences.getString("uiMode", "darkModeOff");
        if (darkMode.equalsIgnoreCase("darkModeOn"))
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        else if (darkMode.equalsIgnoreCase("darkModeOff"))
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        else if (darkMode.equalsIgnoreCase("darkModeSystem"))
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }
}
