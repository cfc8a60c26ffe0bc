/*
 * Shows the Bible's book lists as two swipeable tabs, old and new testament, each a vertical list
 * of book titles; tapping a title opens BibleBookContentActivity with that book's index.
 * newInstance stores the requested testament in the arguments and onCreate reads it back.
 * onCreateView builds the pager through setUpViewPager, links the tabs to it and picks the
 * starting page. TestamentFragment chooses its list length from its title, and
 * TestamentBooksAdapter turns list positions into book indices, with new-testament books numbered
 * after the 39 old-testament ones. The open page survives recreation through the "pagerCount"
 * saved-state key.
 */
package com.myApp.mazala.quarterlyLesson;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.transition.MaterialSharedAxis;

import java.util.ArrayList;
import java.util.List;

public class IntroFragmentBible extends Fragment {
    private String testament;
    private ViewPager viewPager;

    /**
     * Factory that passes the testament through the arguments Bundle, so the framework restores
     * the value when it recreates the fragment through its no-argument constructor.
     */
    public static IntroFragmentBible newInstance(String testament) {
        Bundle bundle = new Bundle();
        bundle.putString("testament", testament);
        IntroFragmentBible bible = new IntroFragmentBible();
        bible.setArguments(bundle);
        return bible;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shared-axis motion along Y: entering uses the forward direction, returning uses the
        // backward one.
        setEnterTransition(new MaterialSharedAxis(MaterialSharedAxis.Y, true));
        setReturnTransition(new MaterialSharedAxis(MaterialSharedAxis.Y, false));

        if (getArguments() != null) {
            testament = getArguments().getString("testament");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_testament_layout, container, false);

        // The pager is also kept in a field because onSaveInstanceState reads its current page
        // after this method has returned.
        ViewPager pager = viewPager = v.findViewById(R.id.viewPager);
        setUpViewPager(pager);
        TabLayout tabLayout = v.findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(pager);

        // A restored page takes priority over the testament argument; otherwise only a testament
        // equal to "newTestament" in any case opens page 1, and any other value or null leaves
        // page 0.
        if (savedInstanceState != null) {
            pager.setCurrentItem(savedInstanceState.getInt("pagerCount"));
        } else {
            if (testament != null && testament.equalsIgnoreCase("newTestament")) {
                pager.setCurrentItem(1);
            }
        }

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Relies on viewPager having been set by onCreateView; onCreateView reads the saved index
        // back on recreation.
        outState.putInt("pagerCount", viewPager.getCurrentItem());
    }

    /**
     * Page order matters: the first fragment is page 0 and gets the "OLD TESTAMENT" title from the
     * adapter, the second is page 1. The child fragment manager is used because the pages are
     * nested inside this fragment.
     */
    private void setUpViewPager(ViewPager viewpager) {
        IntroFragmentBible.OurPagerAdapter adapter = new IntroFragmentBible.OurPagerAdapter(getChildFragmentManager());

        adapter.addFrag(IntroFragmentBible.TestamentFragment.newInstance(getString(R.string.bible1)));
        adapter.addFrag(IntroFragmentBible.TestamentFragment.newInstance(getString(R.string.bible2)));

        viewpager.setAdapter(adapter);
    }

    /**
     * One pager page, a vertical list of book titles whose length depends on whether its title
     * equals the bible1 string.
     */
    public static class TestamentFragment extends Fragment {
        private String mTitle;
        private Activity mActivity;

        private FrameLayout outerLayout;


        public static TestamentFragment newInstance(String title) {
            Bundle bundle = new Bundle();
            bundle.putString("key", title);
            TestamentFragment myFrag = new TestamentFragment();
            myFrag.setArguments(bundle);
            return myFrag;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            if (getArguments() != null) {
                mTitle = getArguments().getString("key");
            }

            // Cached so the adapter and layout manager have a context; it stays null if the
            // fragment has no activity yet.
            if (getActivity() != null) {
                mActivity = getActivity();
            }
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_layout_bible_testament, container, false);

            RecyclerView recyclerView = v.findViewById(R.id.booksRecycler);
            RecyclerView.LayoutManager manager = new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false);

            // Compared case-insensitively with the same string resource used in setUpViewPager, so
            // the bible1 page gets 39 rows and every other title gets 27.
            if (mTitle.equalsIgnoreCase(getString(R.string.bible1))) {
                recyclerView.setAdapter(new TestamentBooksAdapter(mActivity, 39));
            } else {
                recyclerView.setAdapter(new TestamentBooksAdapter(mActivity, 27));
            }
            recyclerView.setLayoutManager(manager);

            return v;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
        }

    }

    /**
     * Serves a fixed list of fragments in insertion order; with
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is moved to the resumed state.
     */
    static class OurPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();

        OurPagerAdapter(FragmentManager manager) {
            super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        void addFrag(Fragment fragment) {
            mFragmentList.add(fragment);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles depend on position alone, not on the fragments: position 0 is old, any other
            // position is new.
            return position == 0 ? "OLD TESTAMENT" : "NEW TESTAMENT";
        }
    }

    /**
     * The adapter itself is the click listener for every row, so each row carries its book index
     * in the text view's tag.
     */
    static class TestamentBooksAdapter extends RecyclerView.Adapter<TestamentBooksAdapter.holderView> implements View.OnClickListener {
        private final Context mContext;
        private final int mBooksCount;

        TestamentBooksAdapter(Context context, int booksCount) {
            mBooksCount = booksCount;
            mContext = context;
        }

        @NonNull
        @Override
        public holderView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v;
            RecyclerView.LayoutParams params;

            // 10 dp converted to pixels; for example a scale of 2.0 gives a 20 px margin on the
            // left, top and right, and none at the bottom.
            int margin = (int) (10 * MethodUtils.screenDensityScale(mContext));
            params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, margin, margin, 0);
            // Inflated without a parent, so explicit RecyclerView layout params are set below to
            // give the row match-parent width.
            v = View.inflate(mContext, R.layout.navigation_item_layout, null);

            v.setLayoutParams(params);
            return new holderView(v);
        }

        @Override
        public void onBindViewHolder(@NonNull final holderView holder, final int position) {
            String bookTitle;

            // The count doubles as the testament flag: 39 means old testament, numbered from 1;
            // any other count is numbered after it, so position 0 of the new list becomes book 40
            // and position 26 becomes 66.
            if (mBooksCount == 39) {
                bookTitle = BibleActivity.decodeBookTitle(position + 1);
                holder.textView.setTag(position + 1);
            } else {
                bookTitle = BibleActivity.decodeBookTitle(position + 1 + 39);    //hiii inaenda soma new testament hapa
                holder.textView.setTag(position + 1 + 39);
            }
            holder.textView.setText(bookTitle);

        }

        @Override
        public int getItemCount() {
            return mBooksCount;
        }

        @Override
        public void onClick(View v) {
            TextView textView = v.findViewById(R.id.text);
            // Reads back the Integer tag set in onBindViewHolder; the cast assumes the row was
            // bound before it was clicked.
            int bookIndex = (int) textView.getTag();
            // Assumes the adapter was given an Activity context, which TestamentFragment supplies.
            Activity activity = (Activity) mContext;

            Log.e(LauncherActivity.TAG, "run: layoutPagerTransition animation is executed");

            Intent intent = new Intent(activity, BibleBookContentActivity.class);
            intent.putExtra("bookIndex", bookIndex);
            activity.startActivity(intent);
        }

        class holderView extends RecyclerView.ViewHolder {
            TextView indexText, textView;

            private holderView(@NonNull View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.text);
                // Registers the enclosing adapter instance, so onClick finds the book index
                // through the clicked row's text view.
                itemView.setOnClickListener(TestamentBooksAdapter.this);
            }
        }
    }
}
