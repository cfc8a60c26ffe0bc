/*
 * Shows the Bible tab with vertical shared-axis transitions, and its floating action button starts
 * BibleActivity. The activity is captured in onCreate and used later by onCreateView and the click
 * handler.
 */
package com.myApp.mazala.quarterlyLesson;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.transition.MaterialSharedAxis;

public class FragmentBible extends Fragment {

    private Activity mActivity;
    static final String TAG = "Bible";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The enter transition moves forward along the Y axis, and the return transition plays the
        // same axis backward when the fragment leaves.
        setEnterTransition(new MaterialSharedAxis(MaterialSharedAxis.Y, true));
        setReturnTransition(new MaterialSharedAxis(MaterialSharedAxis.Y, false));

        // onCreateView reads mActivity, so this fragment relies on being attached by the time
        // onCreate runs.
        if (getActivity() != null){
            mActivity = getActivity();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View theView = inflater.inflate(R.layout.main_fragment_bible, container, false);

        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0.0f);

        SharedPreferences mPref = mActivity.getSharedPreferences("simpleData",0);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);

        TextView textView1 = theView.findViewById(R.id.text1);
        TextView textView2 = theView.findViewById(R.id.text2);



        FloatingActionButton bibleFab = theView.findViewById(R.id.bibleFab);

        // get the fab

        bibleFab.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                // Each press starts a new BibleActivity from the captured activity.
                Intent intent = new Intent(mActivity, BibleActivity.class);

                mActivity.startActivity(intent);

            }
        });

        return theView;
    }

}
