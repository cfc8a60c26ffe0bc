package com.myApp.mazala.quarterlyLesson;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

/**
 * Lets the user turn dark mode on, off, or follow the system. The choice is stored under
 * "Settings"/"uiMode", where App reads it at the next start, and is applied at once.
 */
public class UserInterfaceMode extends AppCompatActivity {

    private SharedPreferences settingsPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_interface_mode);

        settingsPreferences = getSharedPreferences("Settings", MODE_PRIVATE);

        RadioGroup uiModeGroup = findViewById(R.id.uiModeGroup);

        // "darkModeOff" is the default, the same as App's.
        String darkMode = settingsPreferences.getString("uiMode", "darkModeOff");
        if (darkMode.equalsIgnoreCase("darkModeOn"))
            uiModeGroup.check(R.id.darkModeOn);
        else if (darkMode.equalsIgnoreCase("darkModeSystem"))
            uiModeGroup.check(R.id.darkModeSystem);
        else
            uiModeGroup.check(R.id.darkModeOff);

        uiModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.darkModeOn)
                    applyMode("darkModeOn", AppCompatDelegate.MODE_NIGHT_YES);
                else if (checkedId == R.id.darkModeOff)
                    applyMode("darkModeOff", AppCompatDelegate.MODE_NIGHT_NO);
                else if (checkedId == R.id.darkModeSystem)
                    applyMode("darkModeSystem", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            }
        });
    }

    private void applyMode(String darkMode, int nightMode) {
        settingsPreferences.edit().putString("uiMode", darkMode).apply();
        AppCompatDelegate.setDefaultNightMode(nightMode);
    }
}
