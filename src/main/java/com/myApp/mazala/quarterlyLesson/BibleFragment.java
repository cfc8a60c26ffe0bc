/*
 * Builds one chapter page from three arguments: newInstance stores the book title, the chapter's
 * raw text and its number, and onCreate copies them into fields. onCreateView then splits the raw
 * text into verse strings through processRawString and hands them, with a parallel list of their
 * positions, to LessonFragment.verseAdapter in a vertical RecyclerView. Because everything lives
 * in the arguments, a fragment the system recreates rebuilds the same page.
 */
package com.myApp.mazala.quarterlyLesson;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * One chapter page of BibleBookContentActivity's pager: the heading "Book n" and the chapter's
 * verses, numbered from 1. A chapter without text ("" or null) gives a page without verses.
 */
public class BibleFragment extends Fragment {

    private static final String BOOK_TITLE = "bookTitle";
    private static final String RAW_CHAPTER = "rawChapter";
    private static final String CHAPTER = "chapter";

    private String bookTitle;
    private String rawChapter;
    private int chapter;

    public static BibleFragment newInstance(String bookTitle, String rawChapter, int chapter) {
        Bundle args = new Bundle();
        args.putString(BOOK_TITLE, bookTitle);
        args.putString(RAW_CHAPTER, rawChapter);
        args.putInt(CHAPTER, chapter);

        BibleFragment fragment = new BibleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the fields stay null and 0, so the heading reads "null 0" and the list
        // is empty.
        if (getArguments() != null) {
            bookTitle = getArguments().getString(BOOK_TITLE);
            rawChapter = getArguments().getString(RAW_CHAPTER);
            chapter = getArguments().getInt(CHAPTER);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bible_chapter, container, false);

        TextView heading = v.findViewById(R.id.heading);
        heading.setText(bookTitle + " " + chapter);

        RecyclerView recyclerView = v.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        ArrayList<String> verses = processRawString(getContext(), rawChapter, chapter);
        // One position per verse, in order: three verses give [0, 1, 2].
        ArrayList<Integer> versesIndices = new ArrayList<>();
        for (int i = 0; i < verses.size(); i++) {
            versesIndices.add(i);
        }
        recyclerView.setAdapter(new LessonFragment.verseAdapter(verses, versesIndices, getContext()));

        return v;
    }

    /**
     * The chapter's verses in order, without their "chapter:verse" numbers: index i is verse i+1.
     * Empty for null or "".
     */
    static ArrayList<String> processRawString(Context context, String rawChapter, int chapter) {
        ArrayList<String> verses = new ArrayList<>();
        if (rawChapter == null || rawChapter.isEmpty()) {
            return verses;
        }
        // Splits on '\n', the separator readBook uses when it joins a chapter's lines. Blank lines
        // are skipped so they never become empty verses.
        for (String line : rawChapter.split("\n")) {
            if (!line.trim().isEmpty()) {
                // Strips leading spaces, one "digits:digits" prefix and the spaces after it, once
                // per line: "3:16 For God" becomes "For God". A line without that prefix is kept
                // whole.
                verses.add(line.replaceFirst("^\\s*\\d+:\\d+\\s*", ""));
            }
        }
        return verses;
    }
}
