/*
 * Hosts the main screen: a two-page lesson pager, a toolbar with a navigation drawer, and a page
 * indicator placed in the activity's dragHandle card. onCreateView wires these views together and
 * ties the drawer to the activity's bottom sheet, pushing the sheet down as the drawer opens and
 * blocking touches on it while it is open. onNavigationItemSelected handles the drawer menu and
 * defers each launched screen by 200 ms through a shared static Handler. The fragment depends on
 * the hosting activity having dragHandle and main_bottom_sheet views and on
 * LauncherActivity.mainSheetBehavior being set before its view is created.
 */
package com.myApp.mazala.quarterlyLesson;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.transition.MaterialSharedAxis;

import java.util.ArrayList;
import java.util.List;

public class IntroFragmentMain extends Fragment implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Static, so one Handler, built when the class is initialised with that thread's Looper, is
     * shared by every instance; a posted runnable keeps its fragment referenced until it runs.
     */
    private static final Handler handler = new Handler();

    private Activity mActivity;
    private androidx.drawerlayout.widget.DrawerLayout drawerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the fragment take part in the options menu of the toolbar that is made the action
        // bar below.
        setHasOptionsMenu(true);
        // Shared-axis Y transitions for when another fragment covers this one and for when this
        // one comes back.
        setExitTransition(new MaterialSharedAxis(MaterialSharedAxis.Y, true));
        setReenterTransition(new MaterialSharedAxis(MaterialSharedAxis.Y, false));

        if (getActivity() != null) {
            mActivity = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_layout_main, container, false);

        // Looked up in the activity rather than in v, since the indicator's container lies outside
        // this fragment's layout.
        MaterialCardView dragHandle = mActivity.findViewById(R.id.dragHandle);

        ViewPager viewPager = v.findViewById(R.id.viewPager);
        setUpViewPager(viewPager);

        // The toolbar becomes the activity's action bar each time the view is created.
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        ((AppCompatActivity) mActivity).setSupportActionBar(toolbar);

        NavigationView navigationView = v.findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        drawerLayout = v.findViewById(R.id.drawer);

        // The toggle puts the drawer icon on the toolbar; it must be added as a drawer listener to
        // follow slides, and syncState sets its initial open or closed look.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(mActivity, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        //setting fab drawer handle
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The indicator fills the handle's height and sits at the vertical centre of its start
        // edge.
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.START;

        int backgroundColor = ContextCompat.getColor(mActivity, R.color.black_overlay);
        int textColor = ContextCompat.getColor(mActivity, R.color.labelColor);
        // 2 dp in pixels, used as top and bottom padding; the horizontal padding is a raw 20 px.
        int margin = (int) (2 * MethodUtils.screenDensityScale(mActivity));

        swipePageIndicator indicator = new swipePageIndicator(mActivity, viewPager, backgroundColor, textColor);
        indicator.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.page_indicator_background));
        indicator.setPadding(20, margin, 20, margin);
        // The view is rebuilt on return from a back-stack page, so the old indicator goes first.
        dragHandle.removeAllViews();
        dragHandle.addView(indicator, params);

        // Scroll events drive the indicator continuously; for example position 0 with offset 0.5
        // means halfway to the second page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.focusPage(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        drawerLayout = v.findViewById(R.id.drawer);
        final LinearLayout mainBottomSheet = mActivity.findViewById(R.id.main_bottom_sheet);
        // How far the sheet shifts when the drawer is fully open: its peek height plus 20 dp. For
        // example a peek height of 200 px and a scale of 2.0 give 240 px.
        final int peekHeight = LauncherActivity.mainSheetBehavior.getPeekHeight() + (int) (20 * MethodUtils.screenDensityScale(mActivity));

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                // slideOffset runs from 0 when closed to 1 when open, so the sheet moves down
                // linearly by up to peekHeight pixels and returns to 0 when closed.
                mainBottomSheet.setTranslationY(peekHeight * slideOffset);

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                // While the drawer is open the bottom sheet ignores touches so drags don't reach
                // it; touches come back in onDrawerClosed.
                LauncherActivity.mainSheetBehavior.setTouchDisabled(true);
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                LauncherActivity.mainSheetBehavior.setTouchDisabled(false);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        return v;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Each handled item returns true to mark the selection consumed; any other id returns
        // false.
        final int id = item.getItemId();
        if (id == R.id.rate) {
            // The drawer starts closing first, and the 200 ms delay lets it get under way before
            // the next screen appears.
            drawerLayout.closeDrawer(GravityCompat.START);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.removeCallbacks(this);
                    // Opens the store listing for this app's package in whichever app handles the
                    // view intent.
                    startActivity(new Intent(Intent.ACTION_VIEW
                            , Uri.parse("https://play.google.com/store/apps/details?id=" + mActivity.getPackageName())));
                }
            }, 200);
            return true;
        }
        if (id == R.id.share) {
            drawerLayout.closeDrawer(GravityCompat.START);
            // The shared text carries a store link built from the package name, so it follows
            // whatever package is installed.
            String appLink = "https://play.google.com/store/apps/details?id=" + mActivity.getPackageName();
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Click on the link down below to download SDA Quarterly Lesson App: " + appLink);
            sendIntent.setType("text/plain");

            // A null chooser title leaves the system's default heading.
            final Intent shareIntent = Intent.createChooser(sendIntent, null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.removeCallbacks(this);
                    startActivity(shareIntent);
                }
            }, 200);

            return true;
        }
        // Unlike rate and share, this item and settings don't close the drawer before opening the
        // next screen.
        if (id == R.id.nightMode) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.removeCallbacks(this);
                    startActivity(new Intent(mActivity, UserInterfaceMode.class));
                }
            }, 200);
            return true;
        }
        if (id == R.id.settings) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.removeCallbacks(this);
                    startActivity(new Intent(mActivity, Settings.class));
                }
            }, 200);
            return true;
        }

        return false;
    }

    /**
     * Two pages in fixed order, FragmentLesson first and FragmentLessonTwo second; the child
     * fragment manager is used because the pages are nested in this fragment.
     */
    private void setUpViewPager(ViewPager viewpager) {
        OurPagerAdapter adapter = new OurPagerAdapter(getChildFragmentManager());

        adapter.addFrag(new FragmentLesson());
        adapter.addFrag(new FragmentLessonTwo());

        viewpager.setAdapter(adapter);
    }

    /**
     * List-backed pager adapter like the Bible fragment's but without page titles; only the
     * visible page is resumed.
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
    }

}
