/*
 * Shows one Bible book as a list of its chapters and holds the pieces of the chapter reader. The
 * activity reads the book index from its intent and installs a BookFragment, which sets the title
 * and fills a RecyclerView through bookChaptersAdapter. Tapping a row starts
 * BibleBookContentActivity with the book and the 1-based chapter number. ContentFragment hosts a
 * ViewPager driven by pagerAdapter, whose pages are BibleFragment instances built from chapter
 * text in BibleActivity's Old or New Testament bundle. Chapter numbers are 1-based throughout,
 * while adapter positions are 0-based.
 */
package com.myApp.mazala.quarterlyLesson;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

public class BibleBookActivity extends AppCompatActivity {

    /**
     * Static, so all instances share it and it holds the manager of the most recently created
     * activity.
     */
    private static FragmentManager fm;

    public static final String BOOK_INDEX = "bookIndex";
    /**
     * Stays 0 when the intent carries no extras.
     */
    private int bookIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bible_book_layout);
        fm = getSupportFragmentManager();


        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
            bookIndex = bundle.getInt(BOOK_INDEX);
        // setNavigationBarColor is available only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));


        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // replace, rather than add, means that after recreation the restored fragment is swapped
        // for a fresh one and not stacked under it.
        fragmentTransaction.replace(R.id.container, BookFragment.newInstance(bookIndex));
        fragmentTransaction.commit();
    }


    public static class BookFragment extends Fragment {
        private Activity mActivity;
        private int bookIndex;

        /**
         * Passing the index through arguments lets the framework recreate the fragment with the
         * same book after a configuration change.
         */
        public static BookFragment newInstance(int bookIndex) {

            // Supply the book index as an argument.
            Bundle args = new Bundle();
            args.putInt(BibleBookActivity.BOOK_INDEX, bookIndex);

            BookFragment fragment = new BookFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Initialize a Activity
            if (getActivity() != null) {
                // mActivity serves as the context for the layout manager and adapter and stays
                // null if the fragment is not attached yet.
                mActivity = getActivity();
            }

            // Recover the book index from the arguments
            if (getArguments() != null) {
                bookIndex = getArguments().getInt(BibleBookActivity.BOOK_INDEX);
            }

        }

        @SuppressLint("InflateParams")
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {


            // Inflate the fragment view.
            View rootView = inflater.inflate(
                    R.layout.fragment_layout_book_content, container, false);

            String bookTitle = BibleActivity.decodeBookTitle(bookIndex);
            TextView collapsedTitle = rootView.findViewById(R.id.titleCollapsed);
            TextView expandedTitle = rootView.findViewById(R.id.titleExpanded);
            collapsedTitle.setText(bookTitle);
            expandedTitle.setText(bookTitle);

            LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
            RecyclerView chaptersRecycler = rootView.findViewById(R.id.chaptersRecycler);
            // The adapter gets the activity as its context, which its click handler casts to
            // Activity to start the next screen.
            bookChaptersAdapter chaptersAdapter = new bookChaptersAdapter(mActivity, bookIndex);
            chaptersRecycler.setAdapter(chaptersAdapter);
            chaptersRecycler.setLayoutManager(layoutManager);


            Log.e(LauncherActivity.TAG, "onCreateView: bookTitle == " + bookTitle);

            return rootView;
        }

        @Override
        public void onStart() {
            super.onStart();
        }
    }

    /**
     * Shows one row per chapter, with the count taken from decodeBookChapters. The adapter itself
     * is the click listener for every row and finds the tapped chapter through the tag stored on
     * the row's TextView.
     */
    static class bookChaptersAdapter extends RecyclerView.Adapter<bookChaptersAdapter.holderView> implements View.OnClickListener {
        private final int mChapters;
        private final int mBookIndex;
        private final Context mContext;

        bookChaptersAdapter(Context context, int bookIndex) {
            mChapters = BibleActivity.decodeBookChapters(bookIndex);
            mBookIndex = bookIndex;
            mContext = context;
        }

        class holderView extends RecyclerView.ViewHolder {

            TextView indexText;
            TextView textView;

            private holderView(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.text);
                itemView.setOnClickListener(bookChaptersAdapter.this);
            }
        }

        @NonNull
        @Override
        public holderView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int mLeft, mTop, mRight, mBottom;
            float density = MethodUtils.screenDensityScale(mContext);
            // 10 dp margins converted to pixels: a density of 2.0 gives 20 px on the left, top and
            // right. The bottom margin is 0, so rows are separated only by their top margins.
            mLeft = mTop = mRight = mBottom = (int) (10 * density);
            RecyclerView.LayoutParams params =
                    new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(mLeft, mTop, mRight, 0);

            @SuppressLint("InflateParams") View v =
                    View.inflate(mContext, R.layout.navigation_item_layout, null);
            // The view is inflated without a parent, so the margins take effect only through these
            // explicitly set params.
            v.setLayoutParams(params);
            return new holderView(v);
        }

        @Override
        public void onBindViewHolder(@NonNull holderView holder, int position) {
            // Position 0 becomes "Chapter 1", and the same 1-based number is stored as the tag
            // that onClick reads back.
            int index = position + 1;
            String chapter = "Chapter " + index;
            holder.textView.setTag(index);
            holder.textView.setText(chapter);
        }


        @Override
        public int getItemCount() {
            return mChapters;
        }

        @Override
        public void onClick(View view) {
            // The click arrives on the whole row, so the inner TextView is looked up to read the
            // tag set in onBindViewHolder.
            TextView indexText = view.findViewById(R.id.text);
            int chapterIndex = (int) indexText.getTag();
            // Relies on mContext being an Activity; BookFragment passes its host activity.
            Activity mActivity = (Activity) mContext;

            Log.e(LauncherActivity.TAG, "onClick: transaction is done");
            Intent intent = new Intent(mActivity, BibleBookContentActivity.class);
            intent.putExtra(BOOK_INDEX, mBookIndex);
            intent.putExtra("chapterIndex", chapterIndex);
            mActivity.startActivity(intent);
        }
    }

    /**
     * Pager screen for one book that opens at a given 1-based chapter.
     */
    public static class ContentFragment extends Fragment {
        private Activity mActivity;

        /**
         * These keys equal BibleBookActivity.BOOK_INDEX and the "chapterIndex" extra that
         * bookChaptersAdapter sends.
         */
        private static final String BOOK_INDEX = "bookIndex";
        private static final String CHAPTER_INDEX = "chapterIndex";
        private int bookIndex, chapterIndex;

        public static ContentFragment newInstance(int bookIndex, int chapterIndex) {

            // Supply the book and chapter indices as arguments.
            Bundle args = new Bundle();
            args.putInt(BOOK_INDEX, bookIndex);
            args.putInt(CHAPTER_INDEX, chapterIndex);

            ContentFragment fragment = new ContentFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Initialize a Activity
            if (getActivity() != null) {
                mActivity = getActivity();
            }

            // Recover the book and chapter indices from the arguments
            if (getArguments() != null) {
                bookIndex = getArguments().getInt(BOOK_INDEX);
                chapterIndex = getArguments().getInt(CHAPTER_INDEX);
            }

        }

        @SuppressLint("InflateParams")
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {


            // Inflate the fragment view.
            View rootView = inflater.inflate(
                    R.layout.fragment_layout_main, container, false);

            // The child fragment manager ties the page fragments to this fragment's lifecycle
            // rather than the activity's.
            pagerAdapter adapter = new pagerAdapter(getChildFragmentManager(), bookIndex);
            ViewPager pager = rootView.findViewById(R.id.viewPager);
            pager.setAdapter(adapter);

            // Converts the 1-based chapter to a 0-based page, so chapter 3 opens position 2.
            // Passing false jumps there without a scroll animation.
            pager.setCurrentItem(chapterIndex - 1, false);
            return rootView;
        }

        @Override
        public void onStart() {
            super.onStart();
        }
    }

    static class pagerAdapter extends FragmentStatePagerAdapter {

        private final int mChapters, mBookIndex;
        private final Bundle book;

        pagerAdapter(@NonNull FragmentManager fm, int bookIndex) {
            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches RESUMED.
            // The state adapter destroys off-screen page fragments and keeps only their saved
            // state.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            mChapters = BibleActivity.decodeBookChapters(bookIndex);
            // Books 1-39 are the Old Testament; the rest are numbered from 1 within the New Testament
            if (bookIndex <= 39)
                book = BibleActivity.oldTestamentBundle.getBundle(String.valueOf(bookIndex));
            else
                book = BibleActivity.newTestamentBundle.getBundle(String.valueOf(bookIndex - 39));

            // For example, book 45 reads key "6" from the New Testament bundle, and book 39 reads
            // key "39" from the Old Testament bundle.
            mBookIndex = bookIndex;
        }

        @Override
        public Fragment getItem(int position) {
            Log.e(LauncherActivity.TAG, "getItem: position == " + position);

            String title = BibleActivity.decodeBookTitle(mBookIndex);
            String verses = "";
            // Chapter text is keyed by the 1-based chapter number as a string. It stays "" when
            // the book bundle is missing and becomes null when that chapter key is absent.
            if (book != null)
                verses = book.getString(String.valueOf(position + 1));
            Log.e(LauncherActivity.TAG, "getItem: verses == null, " + (verses == null));
            // The page receives the 1-based chapter number, matching the key used for its text.
            return BibleFragment.newInstance(title, verses,position + 1);
        }


        @Override
        public int getCount() {
            return mChapters;
        }
    }
}
