package com.myApp.mazala.quarterlyLesson;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Shown by TimePicker when Back is pressed with a reading time changed but not set. Keep sets the
 * alarm for the changed time as the set button does; discard puts the stored time back. Either
 * choice then closes the picker.
 */
public class changedAlarm extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_changed_alarm, container, false);

        view.findViewById(R.id.keepButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Settings.cancelAlarm(v.getContext());
                Settings.scheduleRepeatingRTCNotification(v.getContext());
                dismiss();
                requireActivity().finish();
            }
        });

        view.findViewById(R.id.discardButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TimePicker) requireActivity()).setTimeFromCache();
                dismiss();
                requireActivity().finish();
            }
        });

        return view;
    }
}
