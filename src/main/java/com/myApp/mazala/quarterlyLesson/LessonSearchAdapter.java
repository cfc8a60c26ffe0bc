/*
 * Lists search results and acts on a tap. onBindViewHolder shows each title with its first
 * case-insensitive match of searchText in bold, and tags the text view with the title. onClick
 * reads that tag back, looks up the key in mTitles whose value equals it, moves the activity's
 * pager, and then calls Lesson.dismissLessonSearch. mContext must be the Activity that holds
 * R.id.viewPager, because onClick casts it.
 */
package com.myApp.mazala.quarterlyLesson;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

/**
 * The search results: the day titles that Lesson's TitlesFilter puts in mData (null shows
 * nothing). Tapping a row moves the pager to that day and closes the search.
 */
public class LessonSearchAdapter extends RecyclerView.Adapter<LessonSearchAdapter.mholder> implements View.OnClickListener {

    String[] mData;
    private final Context mContext;
    /**
     * Keys must be decimal integers, since onClick parses them into page numbers.
     */
    private final Bundle mTitles;
    private String searchText = "";

    LessonSearchAdapter(Context context, Bundle titles) {
        mContext = context;
        mTitles = titles;
    }

    /**
     * The typed text, bolded in each row. Called from the filter's thread.
     */
    void setSearchText(String text) {
        searchText = text;
    }

    @NonNull
    @Override
    public mholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With no parent, the row loses the layout params from its XML, so full width and wrapped
        // height are set here.
        View view = View.inflate(mContext, R.layout.lesson_search_item, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setOnClickListener(this);
        return new mholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull mholder holder, int position) {
        String title = mData[position];
        SpannableString span = new SpannableString(title);
        // Both sides are uppercased: searchText "sab" in "The Sabbath" gives start 4, so "Sab"
        // (4..7) is bolded. Only the first match is bolded.
        int start = title.toUpperCase().indexOf(searchText.toUpperCase());
        // An empty searchText matches at 0, so the length check stops a zero-length span.
        if (start >= 0 && searchText.length() > 0)
            span.setSpan(new StyleSpan(Typeface.BOLD), start, start + searchText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.textView.setText(span);
        holder.textView.setTag(title);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.length;
    }

    /**
     * Title key k is day k + 1, which is pager page k + 1.
     */
    @Override
    public void onClick(View view) {
        String title = (String) view.findViewById(R.id.searchTitle).getTag();
        ViewPager pager = ((Activity) mContext).findViewById(R.id.viewPager);

        // If two keys hold the same title, the first one the loop meets wins. Key "4" moves the
        // pager to page 5, without smooth scrolling.
        for (String key : mTitles.keySet()) {
            if (title.equals(mTitles.getString(key))) {
                pager.setCurrentItem(Integer.parseInt(key) + 1, false);
                break;
            }
        }
        // Runs even when no key matched, so the search closes either way.
        Lesson.dismissLessonSearch(mContext, title);
    }

    static class mholder extends RecyclerView.ViewHolder {
        TextView textView;

        private mholder(View view) {
            super(view);
            textView = view.findViewById(R.id.searchTitle);
        }
    }
}
