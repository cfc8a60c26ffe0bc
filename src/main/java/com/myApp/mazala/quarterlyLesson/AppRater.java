/*
 * Decides when to show the rate-the-app dialog. Each call to appLaunched increments a launch count
 * and records the first-launch time in the "appRater" preferences. Once the count reaches three
 * and two days have passed since the first launch, it calls showDialog, which shows DialogAppRater
 * as a non-cancelable fragment. A stored dontShowAgain flag ends all counting.
 */
package com.myApp.mazala.quarterlyLesson;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class AppRater {

    public static final String APP_NAME = "com.myApp.mazala.quarterlyLesson";

    private final static int DAYS_UNTIL_PROMPT = 2;
    private final static int LAUNCHES_UNTIL_PROMPT = 3;

    public static void appLaunched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences(
                "appRater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontShowAgain", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launchCount = prefs.getLong("launchCount", 0) + 1;
        editor.putLong("launchCount", launchCount);

        // Get date of first launch
        long dateFirstLaunch = prefs.getLong("dateFirstLaunch", 0);
        // 0 means no time has been stored yet, so the first call records the current time.
        if (dateFirstLaunch == 0) {
            dateFirstLaunch = System.currentTimeMillis();
            editor.putLong("dateFirstLaunch", dateFirstLaunch);
        }

        // Wait at least n days before opening
        if (launchCount >= LAUNCHES_UNTIL_PROMPT) {
            // 2 * 24 * 60 * 60 * 1000 = 172,800,000 fits in an int, so the product does not
            // overflow before it is added to the long.
            if (System.currentTimeMillis() >= dateFirstLaunch +
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {

                showDialog(mContext);
            }
        }

        // The editor is applied after showDialog, so the new count is saved even when the dialog
        // appears. Every later qualifying call shows the dialog again until dontShowAgain is set.
        editor.apply();
    }

    static void showDialog(Context mContext) {

        DialogAppRater rateDialogFrag = new DialogAppRater();
        rateDialogFrag.setCancelable(false);
        rateDialogFrag.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_AppCompat_Dialog);
        // mContext must be an AppCompatActivity; any other Context throws ClassCastException here.
        FragmentManager fm = ((AppCompatActivity) mContext).getSupportFragmentManager();
        rateDialogFrag.show(fm, "DialogRate");
    }
}
