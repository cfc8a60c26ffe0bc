/*
 * Shows one text on the lesson's end page. newInstance stores the text in the fragment's
 * arguments, and onCreateView inflates the end layout and copies that text into endText.
 */
package com.myApp.mazala.quarterlyLesson;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * The lesson's end page, showing one text.
 */
public class LastFragment extends Fragment {

    private static final String TEXT = "text";

    static LastFragment newInstance(String text) {
        Bundle bundle = new Bundle();
        bundle.putString(TEXT, text);

        LastFragment fragment = new LastFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lesson_fragment_last_layout, container, false);
        TextView endText = view.findViewById(R.id.endText);
        // Without arguments, endText keeps the text the layout gives it.
        if (getArguments() != null)
            endText.setText(getArguments().getString(TEXT));
        return view;
    }
}
