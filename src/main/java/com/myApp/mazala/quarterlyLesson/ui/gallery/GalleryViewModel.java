/*
 * Exposes a fixed placeholder string for a gallery screen through LiveData. The value is set in
 * the constructor, so observers receive it as soon as they become active.
 */
package com.myApp.mazala.quarterlyLesson.ui.gallery;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class GalleryViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public GalleryViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is gallery fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
