/*
 * Runs LauncherActivity end to end under Robolectric with native graphics, so wallpapers decode to
 * real pixels whose colours can be compared. Activities are launched through LaunchSupport, which
 * records their controllers so tearDown can destroy them. The preference files "Settings",
 * "lessonData" and "appRater" are written before a launch to set up a case and read afterwards to
 * see what the activity stored. The tests cover start-up, cleanup of a partly downloaded quarter,
 * the drawer items, the rating prompt, the wallpaper picker and the order in which back undoes
 * each open layer before the app exits.
 */
package com.myApp.mazala.quarterlyLesson;

import static com.myApp.mazala.quarterlyLesson.LaunchSupport.centreColour;
import static com.myApp.mazala.quarterlyLesson.LaunchSupport.colourOf;
import static com.myApp.mazala.quarterlyLesson.LaunchSupport.idle;
import static com.myApp.mazala.quarterlyLesson.LaunchSupport.launch;
import static com.myApp.mazala.quarterlyLesson.LaunchSupport.near;
import static com.myApp.mazala.quarterlyLesson.LaunchSupport.nextStarted;
import static com.myApp.mazala.quarterlyLesson.LaunchSupport.prefs;
import static com.myApp.mazala.quarterlyLesson.LaunchSupport.render;
import static com.myApp.mazala.quarterlyLesson.LaunchSupport.selectDrawerItem;
import static com.myApp.mazala.quarterlyLesson.LaunchSupport.start;
import static com.myApp.mazala.quarterlyLesson.LaunchSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherActivityTest {

    /**
     * One day in milliseconds, 86,400,000, used to date the first launch one or three days back.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * TemporaryFolder makes a new folder before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder firestoreFolder = new TemporaryFolder();

    @Before
    public void pointFirestoreAtATempFolder() {
        // The property is set before any launch, so code that reads "firestore.root" at start-up
        // sees this test's folder.
        System.setProperty("firestore.root", firestoreFolder.getRoot().getAbsolutePath());
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails, so activities left open by an assertion failure are
        // still destroyed.
        LaunchSupport.destroyAll();
    }

    @Test
    public void startShowsTheSplashThenTheWallpaperAndTheMainScreen() {
        // launch rather than start, so the splash can be seen before the 3 s idle takes it past
        // its 2 s.
        LauncherActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash).getVisibility());
        idle(3000);
        assertEquals(View.GONE, activity.findViewById(R.id.splash).getVisibility());

        // The wallpaper is decoded and blurred off the main thread, hence the polling.
        waitFor(() -> activity.findViewById(R.id.hostFrame).getBackground() != null);
        FrameLayout mainFrame = activity.findViewById(R.id.mainFrame);
        // With no wallpaper index stored, the main frame shows hd_wallpaper_06. near tolerates the
        // drift from scaling and JPEG decoding.
        assertTrue(near(colourOf(R.drawable.hd_wallpaper_06), centreColour(mainFrame.getBackground())));
        // The blurred copy waits, invisible, until the gallery sheet opens.
        Drawable blur = activity.findViewById(R.id.hostFrame).getBackground();
        assertTrue(near(colourOf(R.drawable.hd_wallpaper_06), centreColour(blur)));
        assertEquals(0, blur.getAlpha());
        // The thumbnail strip inside wallScroller holds seven entries.
        assertEquals(7, ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.wallScroller)).getChildAt(0)).getChildCount());

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("main") instanceof IntroFragmentMain);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertTrue(((IntroFragmentMain.OurPagerAdapter) pager.getAdapter()).getItem(0) instanceof FragmentLesson);
        assertTrue(((IntroFragmentMain.OurPagerAdapter) pager.getAdapter()).getItem(1) instanceof FragmentLessonTwo);
        assertTrue(((MaterialCardView) activity.findViewById(R.id.dragHandle)).getChildAt(0) instanceof swipePageIndicator);

        // Start-up must create the "llChannel" channel, clear the first-launch flag, turn the
        // lesson alarm on and schedule it.
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("llChannel"));
        assertFalse(prefs("Settings").getBoolean("isAppFirstLaunch", true));
        assertTrue(prefs("Settings").getBoolean("alarmLesson", false));
        assertNotNull(shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }

    @Test
    public void startEmptiesAPartlyDownloadedQuarterAndKeepsAWholeOne() {
        // Opening the helper creates the database. Quarter 2 gets 40 rows and a stored start date
        // and title, as a download cut short leaves it, while quarter 3 gets all 91 days (0..90).
        SQLiteDatabase db = new databaseForLessonHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        MainPagesTest.insertDays(db, 2, 40);
        MainPagesTest.insertDays(db, 3, 91);
        prefs("lessonData").edit().putString("QuarterStartDate2", QuarterFixture.startDate(2))
                .putString("QuarterTitle2", QuarterFixture.TITLES[1]).commit();

        start();

        // After start quarter 2 is emptied, its start date removed and its title reset to "Not
        // yet", while quarter 3 keeps its 91 rows.
        assertEquals(0, MainPagesTest.rowCount(db, 2));
        assertEquals(91, MainPagesTest.rowCount(db, 3));
        assertNull(prefs("lessonData").getString("QuarterStartDate2", null));
        assertEquals("Not yet", prefs("lessonData").getString("QuarterTitle2", null));
        db.close();
    }

    @Test
    public void drawerItemsSendTheirIntentsAndOpenTheirScreens() {
        LauncherActivity activity = start();

        // Rate sends ACTION_VIEW. Share wraps an ACTION_SEND in a chooser whose text ends with
        // this package's store id.
        assertEquals(Intent.ACTION_VIEW, selectDrawerItem(activity, R.id.rate).getAction());
        Intent share = selectDrawerItem(activity, R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + activity.getPackageName()));
        assertEquals(Settings.class.getName(), selectDrawerItem(activity, R.id.settings).getComponent().getClassName());
        assertEquals(UserInterfaceMode.class.getName(), selectDrawerItem(activity, R.id.nightMode).getComponent().getClassName());
    }

    @Test
    public void ratingPromptAfterThreeLaunchesAndTwoDaysOpensTheStore() {
        // Two earlier launches, the first three days ago. Start makes the third, so the prompt
        // shows.
        launchedBefore(2, 3 * DAY);
        LauncherActivity activity = start();

        // The positive button stops further prompts and starts the store intent.
        press(activity, DialogInterface.BUTTON_POSITIVE);

        assertTrue(prefs("appRater").getBoolean("dontShowAgain", false));
        Intent store = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=" + activity.getPackageName()));
    }

    @Test
    public void ratingPromptWaitsForTwoDaysAndItsOtherButtonsPutItOffOrStopIt() {
        // Two launches but only a day since the first one, so rateDialog finds no prompt.
        launchedBefore(2, DAY);
        assertNull(rateDialog(launch()));

        launchedBefore(2, 3 * DAY);
        // The neutral button resets launchCount to 0 and dateFirstLaunch to now, restarting both
        // counts.
        press(launch(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0, prefs("appRater").getLong("launchCount", -1));
        assertTrue(prefs("appRater").getLong("dateFirstLaunch", 0) > System.currentTimeMillis() - DAY);

        launchedBefore(2, 3 * DAY);
        LauncherActivity activity = launch();
        // The negative button stops further prompts without opening the store, so even the next
        // launch shows none.
        press(activity, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs("appRater").getBoolean("dontShowAgain", false));
        assertNull(nextStarted(activity));
        assertNull(rateDialog(launch()));
    }

    @Test
    public void tappingAThumbnailSavesItsIndexAndShowsThatWallpaper() {
        LauncherActivity activity = start();
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.wallScroller)).getChildAt(0);
        FrameLayout mainFrame = activity.findViewById(R.id.mainFrame);

        // Thumbnail 2 stores index 2 and shows hd_wallpaper_03, so indexes count from 0 while the
        // drawable names count from 1.
        strip.getChildAt(2).findViewById(R.id.imageView).performClick();
        waitFor(() -> mainFrame.getForeground() != null);
        // The extra 500 ms lets the change finish before the old background and the selector
        // alphas are checked.
        idle(500);

        assertEquals(2, prefs("Settings").getInt("wallpaperIndex", -1));
        assertTrue(near(colourOf(R.drawable.hd_wallpaper_03), centreColour(mainFrame.getForeground())));
        assertNull(mainFrame.getBackground());
        // Only the chosen thumbnail's selector is fully opaque, and child 5's is hidden.
        assertEquals(1f, strip.getChildAt(2).findViewById(R.id.selector).getAlpha(), 0f);
        assertEquals(0f, strip.getChildAt(5).findViewById(R.id.selector).getAlpha(), 0f);
    }

    @Test
    public void backClosesTheDrawerThenTheSheetThenTheDownloadPageThenShowsTheAdThenLeaves() {
        LauncherActivity activity = start();
        // The interstitial is a static field that may survive from an earlier test, so it is
        // loaded only when absent.
        if (LauncherActivity.mainInterstitialAd == null) {
            activity.loadMainInterstitialAd();
            idle(100);
        }
        // An anonymous sign-in gives the final back press a user to sign out.
        FirebaseAuth.getInstance().signInAnonymously();
        idle(100);

        DrawerLayout drawer = activity.findViewById(R.id.drawer);
        drawer.openDrawer(GravityCompat.START);
        // render draws a frame every 50 ms, because the drawer slide advances only on drawn
        // frames.
        render(activity, 1000);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The first back closes only the drawer and leaves the ad in place.
        activity.onBackPressed();
        render(activity, 1000);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNotNull(LauncherActivity.mainInterstitialAd);

        // mainSheetBehavior is static and can be driven straight to expanded, and back must
        // collapse it.
        LauncherActivity.mainSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        idle(1000);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, LauncherActivity.mainSheetBehavior.getState());
        activity.onBackPressed();
        idle(1000);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, LauncherActivity.mainSheetBehavior.getState());

        // The download icon adds the fragment tagged "downloadFragment", and back must remove it.
        activity.findViewById(R.id.downloadIcon).performClick();
        idle(1000);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("downloadFragment").isVisible());
        activity.onBackPressed();
        idle(1000);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("downloadFragment"));
        assertNotNull(LauncherActivity.mainInterstitialAd);

        // With no layer left open, back shows the ad and clears the static field, leaving the
        // activity open and the user signed in.
        activity.onBackPressed();
        assertNull(LauncherActivity.mainInterstitialAd);
        assertFalse(activity.isFinishing());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());

        // The next back, with no ad left, finishes the activity and signs the user out.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    /**
     * Writes the launch count and a first-launch time firstLaunchAgo in the past, which the next
     * launch reads.
     */
    private static void launchedBefore(long launches, long firstLaunchAgo) {
        prefs("appRater").edit().putLong("launchCount", launches)
                .putLong("dateFirstLaunch", System.currentTimeMillis() - firstLaunchAgo).commit();
    }

    /**
     * The prompt lives in a DialogFragment tagged "DialogRate". A null return means no prompt was
     * shown within the 100 ms idle.
     */
    private static AlertDialog rateDialog(LauncherActivity activity) {
        idle(100);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("DialogRate");
        return fragment == null ? null : (AlertDialog) ((DialogFragment) fragment).getDialog();
    }

    /**
     * The dialog must be showing before the click and dismissed 100 ms after it.
     */
    private static void press(LauncherActivity activity, int button) {
        AlertDialog dialog = rateDialog(activity);
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        idle(100);
        assertFalse(dialog.isShowing());
    }
}
