/*
 * Shows one book's chapters as swipeable pages. onCreate reads the book and chapter indices from
 * the intent extras and loads the book bundle into the static book field. It then places a
 * ContentFragment, whose ViewPager uses pagerAdapter to build one BibleFragment per chapter from
 * that same static bundle. The options menu either copies the visible chapter to the clipboard or
 * opens a popup of chapter rows, where a tap moves the pager. Pager positions are 0-based, while
 * chapter keys in book and chapter labels are 1-based, so each path converts with +1 or -1.
 */
package com.myApp.mazala.quarterlyLesson;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class BibleBookContentActivity extends AppCompatActivity {

    /**
     * Intent extra keys. The value under CHAPTER_INDEX is treated as a 1-based chapter number by
     * ContentFragment.
     */
    public static final String BOOK_INDEX = "bookIndex";
    public static final String CHAPTER_INDEX = "chapterIndex";

    /**
     * Static so the static pagerAdapter can read it without an activity reference. It maps each
     * chapter's number as a string, such as "3", to that chapter's raw verse text.
     */
    private static Bundle book;
    private int bookIndex;

    private int chapterIndex; //focus on this chapter

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bible_book_layout);

        FragmentManager fm = getSupportFragmentManager();

        Bundle passedBundle = getIntent().getExtras();

        // Without extras, bookIndex and chapterIndex stay 0, and because book is static it keeps
        // whatever an earlier instance loaded.
        if (passedBundle != null) {
            bookIndex = passedBundle.getInt(BOOK_INDEX);
            chapterIndex = passedBundle.getInt(CHAPTER_INDEX);

            book = BibleActivity.getBookBundle(this, bookIndex);
        }

        // Setting the navigation bar colour needs API 21 or later, so older devices keep the
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));

        }
        // Runs even without extras, in which case the title is decoded for index 0.
        String bookTitle = BibleActivity.decodeBookTitle(bookIndex);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(bookTitle);
        }

        // On recreation the restored fragment keeps its own chapter.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = fm.beginTransaction();

            transaction.replace(R.id.container, ContentFragment.newInstance(bookIndex, chapterIndex));

            transaction.commit();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.bible_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.copy) {
            performChapterCopy();
            return true;
        } else if (item.getItemId() == R.id.overFlowMenu) {

            showPopUpWindow();
            return true;
        } else {

            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Copies the page the ViewPager currently shows. It relies on ContentFragment's pager being in
     * the activity's view tree and on book having been loaded. For example, pager position 2
     * becomes chapter 3, which is read from book under key "3", split into verses, and written out
     * as the upper-cased title, " 3", then numbered verse lines.
     */
    void performChapterCopy() {

        ViewPager viewPager = findViewById(R.id.viewPager);

        int currentPosition = viewPager.getCurrentItem();

        int chapter = currentPosition + 1; //chapter label

        String verseString = book.getString(String.valueOf(chapter));

        ArrayList<String> verses = BibleFragment.processRawString(this, verseString, chapter);

        String titleBook = BibleActivity.decodeBookTitle(bookIndex); //retrieve book title from bookIndex

        String messageTobeCopied = titleBook.toUpperCase() + " " + chapter + "\n\n\n";  //message in a big caps print

        // Verse numbers come from the list index plus one, so each chapter's numbering always
        // starts at 1, whatever the raw text contains.
        for (int i = 0; i < verses.size(); i++) { //add each verse sequence to the main message body
            messageTobeCopied = messageTobeCopied.concat((i + 1) + ". ")
                    .concat(verses.get(i))
                    .concat("\n\n");
        }

        // Appends an attribution line with the store listing address built from this app's package
        // name.
        messageTobeCopied = messageTobeCopied.concat("These verses were obtained from the following app : ")
                .concat("https://play.google.com/store/apps/details?id=" + getPackageName());

        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);

        ClipData clip = ClipData.newPlainText(titleBook, messageTobeCopied);

        // If the system returns no clipboard service, nothing is copied and only a notice is
        // shown.
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);

            Toast.makeText(this, titleBook + " " + chapter + " has been copied", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "System is busy", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a chapter-picker popup half the display width wide and shows it near the top-right
     * corner of the window.
     */
    private void showPopUpWindow() {
        final PopupWindow window = new PopupWindow(this);
        View layout = getLayoutInflater().inflate(R.layout.overflow_popup_window, null);

        window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.transparent))); //bg is transparent

        RecyclerView recyclerView;

        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                RecyclerView.VERTICAL, false);

        View root = getWindow().getDecorView().getRootView();

        int popUpWidth = (MethodUtils.getDisplayMetrics(this).widthPixels) / 2;

        // Converts 10 dp to pixels using the screen density, e.g. 30 px at scale 3.
        int displayMargin = (int) (10 * MethodUtils.screenDensityScale(this));

        int chapters = BibleActivity.decodeBookChapters(bookIndex);

        recyclerView = layout.findViewById(R.id.recycler);

        bookChaptersAdapter adapter = new bookChaptersAdapter(window, this, bookIndex);
        recyclerView.setAdapter(adapter);
        recyclerView.setBackgroundColor(ContextCompat.getColor(this, R.color.orangeTint));
        recyclerView.setLayoutManager(layoutManager);

        window.setAnimationStyle(R.style.popupAnimation);
        window.setWidth(popUpWidth);
        window.setOutsideTouchable(true);
        window.setContentView(layout);
        window.setFocusable(true);

        // For fewer than 8 chapters, the height is fixed at one 45 dp row more than the chapter
        // count, e.g. 5 chapters give 6 × 45 = 270 dp. Longer books wrap their content instead.
        // The 45 dp matches the row height set in onCreateViewHolder.
        if (chapters < 8) {
            int itemHeight = (int) (45 * MethodUtils.screenDensityScale(this));

            int popUpHeight = itemHeight * (chapters + 1);

            window.setHeight(popUpHeight);
        } else {
            window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Puts the popup's right edge one margin in from the root's right edge. With a root 1080
        // px wide, a 540 px popup and a 30 px margin, x is 510.
        int x = root.getWidth() - popUpWidth - displayMargin; //pop up right side

        // Sits one margin below the status bar height that LauncherActivity records.
        int y = displayMargin + LauncherActivity.statusBarHeight; //margin at the top


        // Touches outside the popup dismiss it and are consumed, while touches inside pass through
        // to the rows.
        window.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    window.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });

        window.showAtLocation(root, Gravity.NO_GRAVITY, x, y);

    }

    /**
     * Creates chapter pages on demand, one per decoded chapter.
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed state.
     */
    static class pagerAdapter extends FragmentStatePagerAdapter {
        private final int mChapters;
        private final int mBookIndex;

        pagerAdapter(FragmentManager fm, int bookIndex) {

            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            mChapters = BibleActivity.decodeBookChapters(bookIndex);

            mBookIndex = bookIndex;
        }

        @Override
        public Fragment getItem(int position) {
            Log.e(LauncherActivity.TAG, "getItem: position == " + position);

            String bookTitle = BibleActivity.decodeBookTitle(mBookIndex);

            // Falls back to an empty string when book was never loaded. getString can still yield
            // null if the chapter key is absent, which the log below reports.
            String verses = "";

            if (book != null) {

                String chapter = String.valueOf(position + 1);
                verses = book.getString(chapter);

            }
            Log.e(LauncherActivity.TAG, "getItem: verses == null, " + (verses == null));

            // Passes the 1-based chapter number to the page.
            return BibleFragment.newInstance(bookTitle, verses, position + 1);
        }


        @Override
        public int getCount() {
            return mChapters;
        }

    }

    /**
     * Hosts the ViewPager and jumps to the requested chapter when its view is first built.
     */
    public static class ContentFragment extends Fragment {

        private static final String BOOK_INDEX = "bookIndex";
        private static final String CHAPTER_INDEX = "chapterIndex";

        private ViewPager mViewPager;

        private int bookIndex;

        private int chapterIndex;


        public static ContentFragment newInstance(int bookIndex, int chapterIndex) {

            Bundle bundle = new Bundle();

            bundle.putInt(BOOK_INDEX, bookIndex);
            bundle.putInt(CHAPTER_INDEX, chapterIndex);

            ContentFragment fragment = new ContentFragment();
            fragment.setArguments(bundle);

            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without arguments, bookIndex and chapterIndex stay 0.
            if (getArguments() != null) {
                bookIndex = getArguments().getInt(BOOK_INDEX);
                chapterIndex = getArguments().getInt(CHAPTER_INDEX);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {


            View view = inflater.inflate(R.layout.fragment_layout_main, container, false);

            // The child fragment manager makes the chapter pages belong to this fragment rather
            // than to the activity.
            pagerAdapter pagerAdapter = new pagerAdapter(getChildFragmentManager(), bookIndex);

            mViewPager = view.findViewById(R.id.viewPager);
            mViewPager.setAdapter(pagerAdapter);
            // chapterIndex is 1-based; 0 (none given) stays on the first page.
            mViewPager.setCurrentItem(chapterIndex - 1, false);

            return view;
        }

        /**
         * After recreation, the position saved under "pagerCount" overrides the chapterIndex jump
         * made in onCreateView. That key holds the current page index, not a count.
         */
        @Override
        public void onViewStateRestored(Bundle savedInstanceState) {
            super.onViewStateRestored(savedInstanceState);

            if (savedInstanceState != null) {
                mViewPager.setCurrentItem(savedInstanceState.getInt("pagerCount"));

                Log.e(LauncherActivity.TAG, "onSaveInstanceState:  page retrieved == " + savedInstanceState.getInt("pagerCount"));

                Log.e(LauncherActivity.TAG, "onSaveInstanceState:  instance state is retrieved");
            }

        }

        @Override
        public void onSaveInstanceState(@NonNull Bundle outState) {
            super.onSaveInstanceState(outState);

            Log.e(LauncherActivity.TAG, "onSaveInstanceState:  instance state is saved");

            Log.e(LauncherActivity.TAG, "onSaveInstanceState:  page saved == " + mViewPager.getCurrentItem());

            // Stores the 0-based page index, which onViewStateRestored reads back.
            outState.putInt("pagerCount", mViewPager.getCurrentItem());
        }
    }

    /**
     * Lists "Chapter N" rows in the popup and serves as the click listener for every row. A click
     * moves the activity's pager to that chapter and dismisses the popup window.
     */
    static class bookChaptersAdapter extends RecyclerView.Adapter<bookChaptersAdapter.holder>
            implements View.OnClickListener {

        private final int mChapters;

        private final int mBookIndex;

        String chapterLabel = "Chapter ";

        Context mContext;

        PopupWindow window;

        bookChaptersAdapter(PopupWindow window, Context context, int bookIndex) {
            mChapters = BibleActivity.decodeBookChapters(bookIndex);
            mBookIndex = bookIndex;

            mContext = context;

            this.window = window;
        }

        @NonNull
        @Override
        public holder onCreateViewHolder(@NonNull ViewGroup container, int viewType) {

            // The row view is inflated without a parent, so explicit 45 dp row LayoutParams are
            // set here. This keeps each row the height the popup sizing assumes.
            View view = View.inflate(mContext, R.layout.popup_item, null);

            ViewGroup.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (45 * MethodUtils.screenDensityScale(mContext)));

            view.setLayoutParams(params);

            return new holder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull holder holder, int position) {

            holder.textView.setText(chapterLabel.concat(String.valueOf(position + 1)));

            // Keeps the 0-based position on the TextView, where onClick looks for it.
            holder.textView.setTag(position);

        }

        @Override
        public int getItemCount() {
            return mChapters;
        }

        /**
         * Casts mContext to Activity to find the pager and mainFrame, so the adapter must be built
         * with an Activity. It dismisses the popup first, then changes pages 300 ms later on a
         * Handler.
         */
        @Override
        public void onClick(View v) {
            final ViewPager pager = ((Activity)mContext).findViewById(R.id.viewPager);

            final FrameLayout mainFrame = ((Activity)mContext).findViewById(R.id.mainFrame);

            // The tag sits on the child with id text, not on the row itself, so the lookup goes
            // through that child.
            final int tagPosition = (int) v.findViewById(R.id.text).getTag();

            window.dismiss();

            Log.d("monthWindow", "onClick: tag == " + tagPosition);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Moving to an earlier chapter uses the back transition. The same or a later
                    // chapter uses the forward one.
                    if (pager.getCurrentItem() > tagPosition) {
                        MethodUtils.layoutPagerBackTransition(mainFrame, pager, tagPosition);
                    } else {
                        MethodUtils.layoutPagerTransition(mainFrame, pager, tagPosition);
                    }

                }
            }, 300);

        }

        /**
         * Each row's whole item view forwards clicks to the enclosing adapter's onClick.
         */
        class holder extends RecyclerView.ViewHolder {

            TextView textView;

            private holder(@NonNull View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.text);

                itemView.setOnClickListener(bookChaptersAdapter.this);
            }
        }


    }

}
