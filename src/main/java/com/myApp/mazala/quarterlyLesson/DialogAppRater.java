/*
 * Shows a dialog, closable only through its buttons, asking the user to rate the app. The button
 * handlers write to the "appRater" preferences through one shared editor. Okay and Done both set
 * "dontShowAgain", and Okay also opens the app's store page; Later restarts the launch count and
 * the first-launch time.
 */
package com.myApp.mazala.quarterlyLesson;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

public class DialogAppRater extends DialogFragment {

    private SharedPreferences.Editor rateEditor;
    /**
     * Set in onCreate and used by onCreateDialog and the handlers; the cast requires the host to
     * be an AppCompatActivity.
     */
    private AppCompatActivity mActivity;
    private final Handler handler = new Handler();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null){
            mActivity = (AppCompatActivity) getActivity();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        View theView = View.inflate(mActivity, R.layout.dialog_fragment_rate, null);

        SharedPreferences rateSharedPreferences = mActivity.getSharedPreferences("appRater", Context.MODE_PRIVATE);
        // Created before any button can be pressed, so every handler finds the editor ready.
        rateEditor = rateSharedPreferences.edit();
        rateEditor.apply();

        // The positive, negative and neutral buttons map to interested, notInterested and
        // interestedLater.
        builder.setPositiveButton(getString(R.string.okay), new interested());
        builder.setNegativeButton(getString(R.string.done), new notInterested());
        builder.setNeutralButton(getString(R.string.later), new interestedLater());
        builder.setView(theView);

        AlertDialog alertDialog = builder.create();
        // With touch-outside and Back both blocked, the dialog ends only through one of the three
        // buttons.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        // The fragment sets its own flag on the dialog when it starts, so Back is held here too.
        setCancelable(false);

        return alertDialog;
    }


    class interestedLater implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {

            dialogInterface.dismiss();

            rateEditor.putLong("dateFirstLaunch", System.currentTimeMillis());
            rateEditor.putLong("launchCount", 0);
            rateEditor.apply();

            // launch counter is reset and the first launch date becomes the present date

        }
    }
    class interested implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialog, int which) {
            rateEditor.putBoolean("dontShowAgain", true);
            rateEditor.apply();
            dialog.dismiss();
            // The flag is applied before the store page opens, so it is saved even if the page is
            // never reached.
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.myApp.mazala.quarterlyLesson")));
        }
    }

    class notInterested implements  DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Declining for good writes only the flag.
            rateEditor.putBoolean("dontShowAgain", true);
            rateEditor.apply();
            dialog.dismiss();


        }
    }





}
