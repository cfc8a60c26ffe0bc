/*
 * Exposes a fixed placeholder string for a slideshow screen through LiveData. The value is set in
 * the constructor, so observers receive it as soon as they become active.
 */
package com.myApp.mazala.quarterlyLesson.ui.slideshow;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SlideshowViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public SlideshowViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is slideshow fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
