/*
 * Checks the three pages of the main screen of LauncherActivity against data that the test writes
 * straight into the lesson database and the "lessonData" preferences before launch. insertDays and
 * downloaded build a quarter in the shape the download leaves it. QuarterFixture supplies the
 * dates and titles. Each test then starts the activity, clicks a view and checks either the text
 * shown, the next started Intent or the fragment placed in contentFrame. setUp gives every test a
 * fresh Firestore folder and an open database, and tearDown closes the database and then destroys
 * the launched activities.
 */
package com.myApp.mazala.quarterlyLesson;

import static com.myApp.mazala.quarterlyLesson.LaunchSupport.idle;
import static com.myApp.mazala.quarterlyLesson.LaunchSupport.nextStarted;
import static com.myApp.mazala.quarterlyLesson.LaunchSupport.prefs;
import static com.myApp.mazala.quarterlyLesson.LaunchSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The main screen's pages: FragmentLesson, FragmentLessonTwo and FragmentBible, from LauncherActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainPagesTest {

    @Rule
    public TemporaryFolder firestoreFolder = new TemporaryFolder();

    private SQLiteDatabase db;

    @Before
    public void setUp() {
        // TemporaryFolder makes a new root before each test, so the firestore.root property points
        // at an empty directory of this test's own.
        System.setProperty("firestore.root", firestoreFolder.getRoot().getAbsolutePath());
        // Tests insert their rows through this handle before start(), so the activity reads them
        // on launch.
        db = new databaseForLessonHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    @After
    public void tearDown() {
        db.close();
        // Activities are destroyed after the database is closed, so none outlives its test.
        LaunchSupport.destroyAll();
    }

    /** Fills the first count days of quarter q's table the way the download leaves them. */
    static void insertDays(SQLiteDatabase db, int quarter, int count) {
        String table = Lesson.getQuarterTableName(quarter);
        // The create statement can run on an existing table without error (see MethodUtilsTest),
        // so calling insertDays twice for one quarter adds rows and does not fail.
        db.execSQL(databaseForLessonHelper.createLessonTableSqlStatement(table));
        List<String> dates = QuarterFixture.dates(quarter);
        // count must not exceed 91, the size of the dates list, or dates.get throws.
        for (int i = 0; i < count; i++) {
            ContentValues values = new ContentValues();
            // number is the zero-based day index, 0 to 90.
            values.put("number", i);
            values.put("dateToday", dates.get(i));
            values.put("title", QuarterFixture.dayTitle(quarter, i));
            // The week is the index divided by seven, plus one; day index 13 gets "A memory text
            // of week 2".
            values.put("memoryText", "A memory text of week " + (i / 7 + 1));
            db.insert(table, null, values);
        }
    }

    static long rowCount(SQLiteDatabase db, int quarter) {
        // Counts the rows of quarter q's table, for example after a download has filled it.
        return DatabaseUtils.queryNumEntries(db, Lesson.getQuarterTableName(quarter));
    }

    /** Stores quarter q as downloaded: its 91 days, start date and title. */
    private void downloaded(int quarter) {
        insertDays(db, quarter, 91);
        // commit() writes synchronously, so the start date and title are stored before the
        // activity reads them.
        prefs("lessonData").edit().putString("QuarterStartDate" + quarter, QuarterFixture.startDate(quarter))
                .putString("QuarterTitle" + quarter, QuarterFixture.TITLES[quarter - 1]).commit();
    }

    @Test
    public void lessonPageShowsTodaysWeekAndItsFabOpensTheLesson() {
        int quarter = QuarterFixture.currentQuarter();
        downloaded(quarter);
        // Builds today as "Month, d, yyyy", the form of the fixture's dates; getCurrMonth() - 1
        // gives the zero-based index that getMonthString takes.
        int today = QuarterFixture.dates(quarter).indexOf(MethodUtils.getMonthString(MethodUtils.getCurrMonth() - 1)
                + ", " + MethodUtils.getCurrDate() + ", " + MethodUtils.getCurrYear());
        // Rounds down to the first day of the week; with today at index 17, sabbath is 14, and
        // title1 and title5 are days 15 and 19.
        int sabbath = today / 7 * 7;

        LauncherActivity activity = start();

        assertEquals(MethodUtils.getMonthString(MethodUtils.getCurrMonth() - 1) + ", " + MethodUtils.getCurrDate(), text(activity, R.id.textIntro));
        // The week number shown is one-based; index 17 shows "3".
        assertEquals(String.valueOf(today / 7 + 1), text(activity, R.id.headerIndex));
        assertEquals(QuarterFixture.dayTitle(quarter, sabbath), text(activity, R.id.heading));
        assertEquals("Memory text: A memory text of week " + (today / 7 + 1), text(activity, R.id.scriptureText));
        assertEquals(QuarterFixture.dayTitle(quarter, sabbath + 1), text(activity, R.id.title1));
        assertEquals(QuarterFixture.dayTitle(quarter, sabbath + 5), text(activity, R.id.title5));
        // With a quarter stored, the download offer stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.downloadLayout).getVisibility());

        activity.findViewById(R.id.fab).performClick();
        Intent lesson = nextStarted(activity);
        assertEquals(Lesson.class.getName(), lesson.getComponent().getClassName());
        // The default of 0 makes a missing QuarterIndex extra fail the check.
        assertEquals(quarter, lesson.getIntExtra("QuarterIndex", 0));
    }

    @Test
    public void lessonPageWithoutAQuarterOffersTheDownload() {
        // Nothing is inserted, so there is no quarter to show and the download is offered instead
        // of the fab.
        LauncherActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.downloadLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());

        activity.findViewById(R.id.downloadIcon).performClick();
        // Lets the fragment transaction run before the fragment is looked up.
        idle(500);

        Fragment download = activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        assertTrue(download instanceof DownloadFragment);
        assertEquals(444, download.getArguments().getInt("downloadType"));
        // The download started from this page carries quarter index 0.
        assertEquals(0, download.getArguments().getInt("QuarterIndex"));
    }

    @Test
    public void quarterPageOpensADownloadedQuarterOrItsDownload() {
        // Titles and tables with no start date that holds today: there is no current quarter.
        insertDays(db, 2, 91);
        // A title and no start date: quarter 2 counts as downloaded but is not current.
        prefs("lessonData").edit().putString("QuarterTitle2", QuarterFixture.TITLES[1]).commit();
        LauncherActivity activity = start();

        // Quarter 1 has neither a title nor a table, so its slot reads "Not yet".
        assertEquals("Not yet", text(activity, R.id.quarter1));
        assertEquals(QuarterFixture.TITLES[1], text(activity, R.id.quarter2));

        activity.findViewById(R.id.quarter2).performClick();
        Intent lesson = nextStarted(activity);
        assertEquals(Lesson.class.getName(), lesson.getComponent().getClassName());
        assertEquals(2, lesson.getIntExtra("QuarterIndex", 0));

        // Quarter 3 has no table, so a click opens its download rather than the lesson.
        activity.findViewById(R.id.quarter3).performClick();
        idle(500);
        Fragment download = activity.getSupportFragmentManager().findFragmentByTag("downloadFragment");
        assertTrue(download instanceof DownloadFragment);
        assertEquals(3, download.getArguments().getInt("QuarterIndex"));
    }

    @Test
    public void theCurrentQuarterIsNotReopenedFromTheQuarterPage() {
        int quarter = QuarterFixture.currentQuarter();
        downloaded(quarter);
        LauncherActivity activity = start();

        activity.findViewById(getQuarterId(quarter)).performClick();

        // Only the end of the toast is compared.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Quarter is not outdated yet"));
        // No Intent follows the click on the current quarter.
        assertEquals(null, nextStarted(activity));
    }

    @Test
    public void openBibleShowsTheBiblePageWhoseFabStartsTheBibleAndBackReturns() {
        LauncherActivity activity = start();

        activity.findViewById(R.id.openBible).performClick();
        idle(1000);
        Fragment bible = activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        assertTrue(bible instanceof FragmentBible);
        // The same fragment is registered under the tag "bible".
        assertEquals(bible, activity.getSupportFragmentManager().findFragmentByTag("bible"));

        bible.getView().findViewById(R.id.bibleFab).performClick();
        assertEquals(BibleActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        // Back returns to the main screen, whose page indicator is drawn once.
        activity.onBackPressed();
        idle(1000);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("main").isVisible());
        // After the return exactly one child sits in dragHandle, so the page indicator was not
        // added a second time.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.dragHandle)).getChildCount());
    }

    private static int getQuarterId(int quarter) {
        // Maps quarters 1 to 4 to their views; any other value throws
        // ArrayIndexOutOfBoundsException.
        return new int[]{R.id.quarter1, R.id.quarter2, R.id.quarter3, R.id.quarter4}[quarter - 1];
    }

    private static String text(LauncherActivity activity, int id) {
        // The cast throws if the view is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
