/*
 * Drives LauncherActivity's quarter download end to end under Robolectric. QuarterFixture writes
 * quarter and day documents under a per-test firestore.root, then the download icon or a quarter
 * row opens the download screen. The result is read from DownloadFragment's stored state, the
 * lesson table, the lessonData preferences and the screen's texts and marks. Network state is set
 * on the shadow ConnectivityManager, and once the activity exists each change is handed to the
 * registered receivers by hand, so the download screen learns of it only through
 * broadcastConnectivityChange. awaitEnd advances looper time and real time together until the
 * state settles.
 */
package com.myApp.mazala.quarterlyLesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LessonDownloadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Kept so a test can pause, stop and later resume the same activity.
     */
    private ActivityController<LauncherActivity> controller;
    private LauncherActivity activity;

    @Before
    public void setUp() {
        // Points firestore.root at this test's temporary folder before the activity starts, so
        // each test begins with no documents.
        System.setProperty("firestore.root", folder.getRoot().getAbsolutePath());
        // Set while activity is still null, so no broadcast goes out; the activity then starts on
        // a network that is already connected.
        setNetwork(true);
        controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        activity = controller.get();
        // 3000 ms of looper time for start-up work to run before a test clicks anything.
        idle(3000);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The system broadcasts a connectivity change. Android hands a receiver the context that
     * registered it (here the activity); Robolectric's sendBroadcast hands over its base context,
     * so the receivers are called here.
     */
    private void broadcastConnectivityChange() {
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change))
            receiver.onReceive(activity, change);
        // 1000 ms of looper time for the work the receivers post.
        idle(1000);
    }

    /** The network goes up or down. */
    private void setNetwork(boolean connected) {
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        // ShadowNetworkInfo.newInstance takes detailed state, type, subtype, availability and
        // state; only the connected flag differs between the two cases, with Wi-Fi and subtype 0
        // either way.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state));
        // A receiver exists to be told only once the activity does; setUp's first call skips this.
        if (activity != null)
            broadcastConnectivityChange();
    }

    /** Clicks a view of the main screen; the download screen opens and gets the network state. */
    private void click(int id) {
        activity.findViewById(id).performClick();
        // The idle comes before the broadcast so the download screen has opened by the time the
        // change is sent.
        idle(1000);
        broadcastConnectivityChange();
    }

    /** Waits for the download to end and its closing animation to run; returns the stored state. */
    private int awaitEnd() throws InterruptedException {
        // At most 300 rounds of 100 ms looper time plus a 10 ms real sleep, about 30 s of looper
        // time. The loop stops as soon as the state is success or failure; past the limit the
        // state is returned as it stands, and the caller's assertion fails.
        for (int i = 0; i < 300 && state() != DownloadFragment.DOWNLOAD_SUCCESS && state() != DownloadFragment.DOWNLOAD_FAILED; i++) {
            idle(100);
            Thread.sleep(10);
        }
        idle(3000);
        return state();
    }

    /**
     * Read afresh on each call, so the loop in awaitEnd sees the value as it changes.
     */
    private static int state() {
        return DownloadFragment.getDownloadState(app());
    }

    private static SharedPreferences lessonData() {
        return app().getSharedPreferences("lessonData", Context.MODE_PRIVATE);
    }

    private static long rows(int quarter) {
        // Counts the rows in the quarter's table; a full download leaves one row per day, 91 in
        // all.
        return DatabaseUtils.queryNumEntries(new databaseForLessonHelper(app()).getReadableDatabase(), Lesson.getQuarterTableName(quarter));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void assertMark(int drawable) {
        ImageView check = activity.findViewById(R.id.check);
        assertEquals(View.VISIBLE, check.getVisibility());
        // getCreatedFromResId names the resource the drawable came from, so the mark is checked by
        // id, not by pixels.
        assertEquals(drawable, shadowOf(check.getDrawable()).getCreatedFromResId());
    }

    private void assertSuccess(int quarter) throws InterruptedException {
        assertEquals(DownloadFragment.DOWNLOAD_SUCCESS, awaitEnd());
        assertEquals(91, rows(quarter));
        // The start date must be stored under QuarterStartDate plus the quarter number, and the
        // screen must show 100 % and the success text, trailing space included.
        assertEquals(QuarterFixture.startDate(quarter), lessonData().getString("QuarterStartDate" + quarter, null));
        assertEquals("100 %", text(R.id.percentText));
        assertEquals("The Quarter download is successful ", text(R.id.internetText));
        assertMark(R.drawable.ic_check_circle);
    }

    private void assertFailure(String message) throws InterruptedException {
        assertEquals(DownloadFragment.DOWNLOAD_FAILED, awaitEnd());
        assertEquals(message, text(R.id.internetText));
        assertMark(R.drawable.ic_denial);
    }

    @Test
    public void downloadIconDownloadsTheLatestQuarterAndTheLessonPageShowsToday() throws Exception {
        int quarter = QuarterFixture.currentQuarter();
        QuarterFixture.writeQuarterDocuments();
        QuarterFixture.writeDays(quarter);

        click(R.id.downloadIcon);
        assertSuccess(quarter);
        // Quarter 1's title has its own key; the other quarters use QuarterTitle plus the number.
        assertEquals(QuarterFixture.TITLES[quarter - 1], lessonData().getString(quarter == 1 ? "firstQuarterTitle" : "QuarterTitle" + quarter, null));

        // Back first shows an interstitial ad when one is loaded.
        for (int i = 0; i < 2 && activity.getSupportFragmentManager().findFragmentByTag("downloadFragment") != null; i++) {
            activity.onBackPressed();
            idle(3000);
        }
        // Today as Month, day, year; getCurrMonth is one-based, so one is taken off for
        // getMonthString.
        String today = MethodUtils.getMonthString(MethodUtils.getCurrMonth() - 1) + ", " + MethodUtils.getCurrDate() + ", " + MethodUtils.getCurrYear();
        // day is today's zero-based index in the quarter, and day / 7 * 7 rounds it down to the
        // week's first day: for day 17 the heading must show day 14's title.
        int day = QuarterFixture.dates(quarter).indexOf(today);
        assertEquals(QuarterFixture.dayTitle(quarter, day / 7 * 7), text(R.id.heading));
    }

    @Test
    public void aDownloadEndingWhileTheAppIsAwayIsSavedAndShownOnReturn() throws Exception {
        int quarter = QuarterFixture.currentQuarter();
        QuarterFixture.writeQuarterDocuments();
        QuarterFixture.writeDays(quarter);

        // Clicked without click()'s broadcast: the activity is paused and stopped first, so the
        // connectivity change reaches the download screen while the app is away.
        activity.findViewById(R.id.downloadIcon).performClick();
        idle(1000);
        controller.pause().stop();
        broadcastConnectivityChange();
        // The result must be stored while the app is stopped; assertSuccess after resuming then
        // checks that the screen shows it.
        assertEquals(DownloadFragment.DOWNLOAD_SUCCESS, awaitEnd());
        assertEquals(QuarterFixture.TITLES[quarter - 1], lessonData().getString(quarter == 1 ? "firstQuarterTitle" : "QuarterTitle" + quarter, null));

        controller.start().resume();
        assertSuccess(quarter);
    }

    @Test
    public void quarterRowDownloadsAnOlderQuarter() throws Exception {
        int older = QuarterFixture.currentQuarter() - 1;
        // Skipped in quarter 1, and when the previous quarter's year differs from the current
        // year.
        Assume.assumeTrue(older >= 1 && QuarterFixture.yearOf(older) == MethodUtils.getCurrYear());
        QuarterFixture.writeQuarterDocuments();
        QuarterFixture.writeDays(older);

        // Quarter rows 1 to 3 are indexed by number; index 0 is never used, since older is at
        // least 1.
        click(new int[]{0, R.id.quarter1, R.id.quarter2, R.id.quarter3}[older]);
        assertSuccess(older);
    }

    @Test
    public void failuresShowTheDenialMarkAndARetryRunsWhenTheNetworkIsBack() throws Exception {
        int quarter = QuarterFixture.currentQuarter();
        QuarterFixture.writeQuarterDocuments();
        // The second argument leaves the day documents incomplete, which the later missing-day
        // failure relies on.
        QuarterFixture.writeDays(quarter, 50);
        // A HashMap, since the singleton map cannot take the start date. The quarter document is
        // replaced by one holding only a state value and the start date, so the quarter row's
        // download must fail with the not-published message.
        Map<String, String> unpublished = new HashMap<>(Collections.singletonMap("state", "2000"));
        unpublished.put("QuarterStartDate", QuarterFixture.startDate(quarter));
        QuarterFixture.quarter(quarter).set(unpublished);

        // A quarter that is not published for this year.
        click(new int[]{0, R.id.quarter1, R.id.quarter2, R.id.quarter3, R.id.quarter4}[quarter]);
        assertFailure("The Quarter could not be downloaded. Old quarters can be downloaded provided they are made available on the web");
        activity.onBackPressed();
        idle(3000);

        // No network: the screen waits, telling the user.
        QuarterFixture.writeQuarterDocuments();
        // The quarter documents are written whole again first, leaving only the missing day for a
        // later step; then the network goes down before the click.
        setNetwork(false);
        click(R.id.downloadIcon);
        // With the network down the download neither ends nor fails: the state stays pending, and
        // the screen shows the connection-lost text and icon.
        assertEquals(DownloadFragment.DOWNLOAD_PENDING, state());
        assertEquals(app().getString(R.string.lessonConnectionLost), text(R.id.internetText));
        assertEquals(R.drawable.ic_phone_connection_lost, shadowOf(((ImageView) activity.findViewById(R.id.connection)).getDrawable()).getCreatedFromResId());

        // The network comes back, but a day document is missing.
        setNetwork(true);
        assertFailure("An error has occurred during the download operation");

        // Once the day is there, the network coming back again retries the download.
        QuarterFixture.writeDays(quarter);
        // The network first goes down so that it can come back; the retry is expected on the
        // change to connected.
        setNetwork(false);
        setNetwork(true);
        assertSuccess(quarter);
    }
}
