/*
 * Exercises the Lesson reader activity on the current quarter, laid out as a download would leave
 * it. setUp writes the quarter documents, copies all 91 day documents into the quarter's SQLite
 * table, and stores its start date and title in lessonData. start then launches Lesson with a
 * QuarterIndex extra. Pages run from 0 (the cover) through 1 to 91 (the days) to 92 (the end
 * page), which is why today is a one-based day number. Lesson keeps its fab, search and info flags
 * as statics, so setUp clears them before each test; drawFor, idle and page advance the UI, and
 * snack reads the newest snackbar text.
 */
package com.myApp.mazala.quarterlyLesson;

import static com.myApp.mazala.quarterlyLesson.LaunchSupport.idle;
import static com.myApp.mazala.quarterlyLesson.LaunchSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

/**
 * The lesson reader's jobs, on a quarter stored as the download leaves it, started as the app
 * starts it: an Intent with "QuarterIndex".
 */
@RunWith(RobolectricTestRunner.class)
public class LessonTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private int quarter;
    /**
     * The quarter's dates as Month, day, year strings, index 0 being the first day.
     */
    private List<String> dates;
    /** Today's day number in the quarter, which is also its page. */
    private int today;
    private ActivityController<Lesson> controller;
    private Lesson lesson;
    private ViewPager pager;

    @Before
    public void setUp() {
        System.setProperty("firestore.root", folder.getRoot().getAbsolutePath());
        // These flags are static on Lesson and would otherwise carry over from a previous test's
        // activity.
        Lesson.fabIsActivated = Lesson.searchIsActivated = Lesson.infoIsActivated = false;
        quarter = QuarterFixture.currentQuarter();
        dates = QuarterFixture.dates(quarter);
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, the form getMonthString takes here. If today is not in the
        // quarter, indexOf gives -1 and today becomes 0, the cover.
        today = dates.indexOf(MethodUtils.getMonthString(now.get(Calendar.MONTH)) + ", "
                + now.get(Calendar.DAY_OF_MONTH) + ", " + now.get(Calendar.YEAR)) + 1;
        QuarterFixture.writeQuarterDocuments();
        store(quarter);
    }

    /** Reads quarter q's day documents from the Firestore stand-in into its table and prefs, as the download leaves them. */
    private void store(int q) {
        QuarterFixture.writeDays(q);
        final SQLiteDatabase database = new databaseForLessonHelper(context).getWritableDatabase();
        final String table = Lesson.getQuarterTableName(q);
        // The table is created here, since no download runs to create it.
        database.execSQL(databaseForLessonHelper.createLessonTableSqlStatement(table));
        // A one-element array so the listeners, which run later, can count the stored days.
        final int[] stored = {0};
        for (int i = 0; i < 91; i++) {
            // A final copy of i for the listener; number is zero-based, so the third day is stored
            // with number 2.
            final int number = i;
            QuarterFixture.quarter(q).collection("data").document("day_" + MethodUtils.convertIntegerToZeroPadded(i + 1)).get()
                    .addOnSuccessListener(document -> {
                        String date = document.getString("date");
                        int[] d = MethodUtils.getMonthAndDateIndicesFromString(date);
                        int weekday = MethodUtils.getDayOfTheWeekIndex(d[0], d[1], d[2]);
                        // Saturdays read the sKey fields into four columns, Fridays the fKey
                        // fields and all other days the oKey fields into three; field n fills
                        // column n, so oKey1 becomes title and oKey3 finalText.
                        String key = weekday == Calendar.SATURDAY ? "sKey" : weekday == Calendar.FRIDAY ? "fKey" : "oKey";
                        String[] columns = weekday == Calendar.SATURDAY ? new String[]{"title", "sabbathText", "memoryText", "content"}
                                : new String[]{"title", "content", "finalText"};
                        ContentValues values = new ContentValues();
                        for (int c = 0; c < columns.length; c++)
                            values.put(columns[c], document.getString(key + (c + 1)));
                        values.put("dateToday", date);
                        values.put("number", number);
                        database.insert(table, null, values);
                        stored[0]++;
                    });
        }
        // Waits for all 91 listeners; a failed read never adds to the count, so the wait would not
        // end with 91.
        waitFor(() -> stored[0] == 91);
        database.close();
        // commit, not apply, so the values are written before a test starts the activity.
        context.getSharedPreferences("lessonData", Context.MODE_PRIVATE).edit()
                .putString("QuarterStartDate" + q, QuarterFixture.startDate(q))
                .putString("QuarterTitle" + q, QuarterFixture.TITLES[q - 1]).commit();
    }

    private void start(int q) {
        Intent intent = new Intent(context, Lesson.class).putExtra("QuarterIndex", q);
        // setup runs create, start and resume, so the pager already exists when it is looked up.
        controller = Robolectric.buildActivity(Lesson.class, intent).setup();
        lesson = controller.get();
        pager = lesson.findViewById(R.id.viewPager);
        idle(100);
    }

    /** Draws the screen for a while of real time, as MotionLayout steps its transitions on draw. */
    private void drawFor(long millis) {
        View decor = lesson.getWindow().getDecorView();
        // A bitmap the size of the decor view gives each draw a real target.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Both clocks move, 20 ms of looper time and a 20 ms sleep per frame, until millis of real
        // time have passed.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            decor.draw(canvas);
            idle(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private View page(int position) {
        // Jumps without smooth scrolling, so the page is current after a short idle.
        pager.setCurrentItem(position, false);
        idle(100);
        // Takes the adapter's fragment for position; requireView fails the test if that fragment
        // has no view yet.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).requireView();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String snack() {
        ViewGroup snackBar = lesson.findViewById(R.id.snackBar);
        // The newest view added to the container is taken, and its first child holds the message
        // text.
        return ((TextView) ((ViewGroup) snackBar.getChildAt(snackBar.getChildCount() - 1)).getChildAt(0)).getText().toString();
    }

    /**
     * performIdentifierAction runs the toolbar item's handler as a tap on it would.
     */
    private void menu(int id) {
        ((Toolbar) lesson.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle(100);
    }

    /** The child now shown in the fab dialog, after the view with id was clicked. */
    private View fabDialogAfter(View parent, int id) {
        parent.findViewById(id).performClick();
        // 1000 ms for the dialog to swap its child.
        idle(1000);
        return ((ViewGroup) lesson.findViewById(R.id.fabFrame)).getChildAt(0);
    }

    private String dayAndMonth(int day) {
        // Keeps month and day from a Month, day, year entry; day is one-based, like the pages.
        String[] parts = dates.get(day - 1).split(", ");
        return parts[0] + ", " + parts[1];
    }

    private static LinearLayout paragraphs(View page) {
        // The scroller's only child holds the day's paragraph views, in order.
        return (LinearLayout) ((NestedScrollView) page.findViewById(R.id.scroller)).getChildAt(0);
    }

    @Test
    public void opensOnTodaysPageElseOnTheCover() {
        start(quarter);
        // Today's day number is also its page, since the cover is page 0.
        assertEquals(today, pager.getCurrentItem());

        // on a quarter's first day it opens on the cover
        Calendar now = Calendar.getInstance();
        int month = now.get(Calendar.MONTH);
        // Storing today as the quarter's start date makes today day 1, on which the reader opens
        // on the cover; for quarter 1 in January to March the stored year is one less than the
        // current one.
        context.getSharedPreferences("lessonData", Context.MODE_PRIVATE).edit().putString("QuarterStartDate" + quarter,
                MethodUtils.getMonthString(month) + ", " + now.get(Calendar.DAY_OF_MONTH) + ", "
                        + (now.get(Calendar.YEAR) - (quarter == 1 && month < 3 ? 1 : 0))).commit();
        start(quarter);
        assertEquals(0, pager.getCurrentItem());

        // The next quarter, wrapping 4 round to 1; a quarter other than today's opens on the
        // cover.
        int other = quarter % 4 + 1;
        store(other);
        start(other);
        assertEquals(0, pager.getCurrentItem());
        View cover = page(0);
        assertEquals(QuarterFixture.TITLES[other - 1], text(cover, R.id.quarterTitle));
        // quarterMonths is indexed from 0, so quarter other uses entry other - 1.
        assertEquals(context.getResources().getStringArray(R.array.quarterMonths)[other - 1], text(cover, R.id.mText));
    }

    @Test
    public void withNoQuarterGivenOrStoredForTodayTheReaderCloses() {
        context.getSharedPreferences("lessonData", Context.MODE_PRIVATE).edit().clear().commit();
        // Built without the QuarterIndex extra and only created, since the activity is expected to
        // finish during create.
        ActivityController<Lesson> empty = Robolectric.buildActivity(Lesson.class).create();
        assertTrue(empty.get().isFinishing());
        empty.destroy();
    }

    @Test
    public void pagesShowTheirParts() {
        SQLiteDatabase database = new databaseForLessonHelper(context).getWritableDatabase();
        // Rewrites the content of number 3, the fourth day and page 4, with two illustration
        // markers, splitting it into three texts with a picture between each.
        database.execSQL("UPDATE " + Lesson.getQuarterTableName(quarter) + " SET content = ? WHERE number = ?",
                new Object[]{"One/#illustration#Two/#illustration#Three", 3});
        database.close();
        start(quarter);
        // 93 pages: the cover, 91 days and the end page.
        assertEquals(93, pager.getAdapter().getCount());

        View sabbath = page(1);
        assertEquals(QuarterFixture.dayTitle(quarter, 0), text(sabbath, R.id.titleExpanded));
        assertEquals("1", text(sabbath, R.id.lessonNumberText));
        assertEquals(dayAndMonth(1), text(sabbath, R.id.dateText));
        Spanned highlights = (Spanned) ((TextView) sabbath.findViewById(R.id.highlights)).getText();
        // The Sabbath page joins heading, reading and memory text, and its reading reference
        // becomes a clickable span.
        assertEquals("Sabbath afternoon\n\nRead for this week's study: Genesis 1\n\n\nMemory text: A memory text of week 1", highlights.toString());
        ClickableSpan link = highlights.getSpans(0, highlights.length(), ClickableSpan.class)[0];
        assertEquals("Genesis 1", highlights.subSequence(highlights.getSpanStart(link), highlights.getSpanEnd(link)).toString());

        // Page 1 is Saturday, so page 3 is Monday, day index 2.
        View monday = page(3);
        assertEquals(QuarterFixture.dayTitle(quarter, 2), text(monday, R.id.title1));
        assertEquals(dayAndMonth(3), text(monday, R.id.dateText));
        assertEquals("Monday", text(monday, R.id.dayText));
        LinearLayout body = paragraphs(monday);
        Spanned first = (Spanned) ((TextView) body.getChildAt(0)).getText();
        assertEquals("\nThe bold part of day 3 reads Genesis 1:1-2.", first.toString());
        StyleSpan bold = first.getSpans(0, first.length(), StyleSpan.class)[0];
        assertEquals("bold", first.subSequence(first.getSpanStart(bold), first.getSpanEnd(bold)).toString());
        link = first.getSpans(0, first.length(), ClickableSpan.class)[0];
        assertEquals("Genesis 1:1-2", first.subSequence(first.getSpanStart(link), first.getSpanEnd(link)).toString());
        // Day 3's content is expected as text, picture, text, and then the final text as the
        // fourth child.
        assertTrue(body.getChildAt(1).findViewById(R.id.illustration) instanceof ImageView);
        assertEquals("After the picture of day 3.", ((TextView) body.getChildAt(2)).getText().toString());
        assertEquals("A closing text of day 3", text(body.getChildAt(3), R.id.finalText));
        assertEquals(3, paragraphs(page(2)).getChildCount());
        LinearLayout twoPictures = paragraphs(page(4));
        // Children alternate between text and picture: 0 One, 1 picture, 2 Two, 3 picture, 4
        // Three. Two keeps a leading newline, while Three has none.
        assertEquals("\nTwo", ((TextView) twoPictures.getChildAt(2)).getText().toString());
        assertEquals("Three", ((TextView) twoPictures.getChildAt(4)).getText().toString());

        // Page 7 is the first Friday, whose final text holds the discussion questions under their
        // own heading.
        LinearLayout friday = paragraphs(page(7));
        assertEquals("Discussion questions", ((TextView) friday.getChildAt(3)).getText().toString());
        assertEquals("1. A first question?\n\n\n2. A second question?", text(friday.getChildAt(4), R.id.finalText));

        // Page 92, after the 91 days, is the end page.
        assertEquals("End of the lesson", text(page(92), R.id.endText));
    }

    @Test
    public void searchFiltersTheTitlesAndAHitJumpsToItsDay() {
        start(quarter);
        menu(R.id.search);
        FrameLayout transitFrame = lesson.findViewById(R.id.transitFrame);
        // Opening search puts a foreground on transitFrame; 400 ms of drawn frames runs the
        // transition that shows the results.
        assertNotNull(transitFrame.getForeground());
        drawFor(400);
        assertEquals(View.VISIBLE, lesson.findViewById(R.id.searchRecycler).getVisibility());

        ((TextView) lesson.findViewById(R.id.inputText)).setText("DAY 45 ");
        RecyclerView results = lesson.findViewById(R.id.searchRecycler);
        // The query was typed in upper case with a trailing space, yet exactly one title must
        // match.
        waitFor(() -> results.getAdapter().getItemCount() == 1);
        idle(100);
        results.getChildAt(0).performClick();
        idle(700);
        // The hit for day 45 lands on page 45, and the snackbar names day index 44, the same day.
        assertEquals(45, pager.getCurrentItem());
        assertEquals(QuarterFixture.dayTitle(quarter, 44), snack());
        assertFalse(Lesson.searchIsActivated);
        drawFor(800);
        assertNull(transitFrame.getForeground());
    }

    @Test
    public void weekChooserJumpsToTheWeeksSabbath() {
        start(quarter);
        menu(R.id.overFlowMenu);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        idle(100);
        RecyclerView weeks = popup.getContentView().findViewById(R.id.recycler);
        assertEquals("Lesson 3", text(weeks.getChildAt(2), R.id.text));
        weeks.getChildAt(2).performClick();
        idle(500);
        assertFalse(popup.isShowing());
        // Lesson 3 starts at page (3 - 1) * 7 + 1 = 15, its Sabbath.
        assertEquals(15, pager.getCurrentItem());
    }

    @Test
    public void infoCardShowsTheWeeksTitleNumberAndMemoryText() {
        start(quarter);
        // Page 19 lies in week 3 (pages 15 to 21), so the card must show day index 14's title and
        // week 3's memory text.
        pager.setCurrentItem(19, false);
        lesson.findViewById(R.id.fabLayout1).performClick();
        drawFor(100); // frames lag: the first step stops part way
        idle(600);
        drawFor(600);
        assertTrue(Lesson.infoIsActivated);
        assertEquals(1f, lesson.findViewById(R.id.mfabLayout).getAlpha(), 0f);
        View card = ((ViewGroup) lesson.findViewById(R.id.mfabLayout)).getChildAt(1);
        assertEquals("The Weekly Lesson for the current page is titled : " + QuarterFixture.dayTitle(quarter, 14)
                + "\n\nThe current page is within :", text(card, R.id.infoText1));
        assertEquals("Lesson no. 3", text(card, R.id.ltext));
        assertEquals("Memory text: A memory text of week 3", text(card, R.id.qText));
    }

    /** Picks a date on the calendar as a tap on it does: through the listener the dialog set. */
    private static void pick(CalendarView calendar, int year, int month, int day) {
        // mDelegate and mOnDateChangeListener are private fields of the platform CalendarView;
        // setting a date through its API does not call the listener, so the listener is called
        // directly with year, zero-based month and day.
        Object delegate = ReflectionHelpers.getField(calendar, "mDelegate");
        CalendarView.OnDateChangeListener listener = ReflectionHelpers.getField(delegate, "mOnDateChangeListener");
        listener.onSelectedDayChange(calendar, year, month, day);
    }

    private View openDateCard() {
        lesson.findViewById(R.id.fabLayout2).performClick();
        idle(500);
        // fabLayout2 opens the fab frame, whose current child holds the findDate button leading to
        // the date card.
        return fabDialogAfter(((ViewGroup) lesson.findViewById(R.id.fabFrame)).getChildAt(0), R.id.findDate);
    }

    @Test
    public void dateFinderGoesToTodayOrAPickedDateElseShowsTheErrorStep() {
        start(quarter);
        pager.setCurrentItem(5, false);
        fabDialogAfter(openDateCard(), R.id.tareheYaLeo);
        assertEquals(today, pager.getCurrentItem());
        // getCurrMonth is one-based, hence the minus one for getMonthString.
        assertEquals("The lesson today is dated, " + MethodUtils.getCurrDate() + ", "
                + MethodUtils.getMonthString(MethodUtils.getCurrMonth() - 1), snack());
        // Waits out the snackbar and the closing dialog before the card is opened again.
        idle(3000);

        View calendar = fabDialogAfter(openDateCard(), R.id.tareheNyingine);
        // getMonthAndDateIndicesFromString gives month, day, year, so pick gets them reordered as
        // year, month, day; the tenth date is page 10.
        int[] tenth = MethodUtils.getMonthAndDateIndicesFromString(dates.get(9));
        pick(calendar.findViewById(R.id.calenderView), tenth[2], tenth[0], tenth[1]);
        calendar.findViewById(R.id.button).performClick();
        idle(600);
        assertEquals(10, pager.getCurrentItem());
        assertEquals(dayAndMonth(10), snack());
        assertFalse(Lesson.fabIsActivated);
        idle(3000);

        calendar = fabDialogAfter(openDateCard(), R.id.tareheNyingine);
        // A date outside the quarter: the button then shows the error step and leaves the pager
        // alone, and the error's own button returns to the calendar.
        pick(calendar.findViewById(R.id.calenderView), 2001, 0, 1);
        View error = fabDialogAfter(calendar, R.id.button);
        assertEquals("Date was not found", text(error, R.id.errorText1));
        assertEquals(context.getString(R.string.errorDate), text(error, R.id.errorText2));
        assertNotNull(fabDialogAfter(error, R.id.button).findViewById(R.id.calenderView));
        assertEquals(10, pager.getCurrentItem());
    }

    @Test
    public void copyPutsTodaysLessonOnTheClipboard() {
        start(quarter);
        // The pager starts on page 5, yet the copied text must be today's lesson, and the pager
        // must end on today.
        pager.setCurrentItem(5, false);
        lesson.findViewById(R.id.fabLayout2).performClick();
        idle(500);
        ((ViewGroup) lesson.findViewById(R.id.fabFrame)).getChildAt(0).findViewById(R.id.copy).performClick();
        idle(900);
        String copied = ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        // The copy must begin with LESSON, then today's month and day upper-cased with the commas
        // removed, then a blank line, and must end with a store link holding the package name.
        assertTrue(copied, copied.startsWith("LESSON, " + dayAndMonth(today).replace(",", "").toUpperCase() + "\n\n"));
        assertTrue(copied, copied.contains("The bold part of day " + today + " reads Genesis 1:1-2."));
        assertTrue(copied, copied.endsWith("details?id=" + context.getPackageName()));
        assertEquals(today, pager.getCurrentItem());
        assertEquals("Content copied to clipboard", snack());
    }

    @Test
    public void verseLinkOpensThePopupWithTheBibleVersesAndAnUnknownBookShowsItsToast() {
        start(quarter);
        TextView paragraph = (TextView) paragraphs(page(3)).getChildAt(0);
        Spanned text = (Spanned) paragraph.getText();
        // Taps the first link on page 3, Genesis 1:1-2, as a user would.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(paragraph);
        idle(500);
        Fragment popup = Lesson.fManager.findFragmentByTag("bibleVerse");
        ViewPager verses = popup.requireView().findViewById(R.id.container);
        View first = ((Fragment) verses.getAdapter().instantiateItem(verses, 0)).requireView();
        // The popup's heading is expected to join the verses with a dash, not the hyphen of the
        // link.
        assertEquals("Genesis 1:1—2", text(first, R.id.text));
        RecyclerView rows = first.findViewById(R.id.recycler);
        // The expected verse text is built from the same Bible data the popup reads; row 1 is
        // verse 2.
        List<String> genesis1 = BibleFragment.processRawString(context, BibleActivity.getBookChapter(context, 1, 1), 1);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals(genesis1.get(1), text(rows.getChildAt(1), R.id.text));
        assertEquals("2", text(rows.getChildAt(1), R.id.verseInteger));

        // A reference to a book the app does not know must give a toast instead of the popup.
        new LessonFragment.VerseClickSpan("Hezekiah 2:1").onClick(paragraph);
        assertEquals("unknown book", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadWritesTheShownDayThroughFirestore() throws Exception {
        start(quarter);
        page(3);
        // The shown day's document file is removed first, so its return proves the upload wrote
        // it.
        File day = new File(folder.getRoot(), "ssLesson/Quarter " + quarter + "/data/day_03.json");
        assertTrue(day.delete());
        menu(R.id.upload);
        waitFor(day::isFile);
        JSONObject fields = new JSONObject(new String(Files.readAllBytes(day.toPath()), StandardCharsets.UTF_8));
        // Day 3 is a weekday, so its fields go back under oKey names: oKey1 the title and oKey3
        // the closing text.
        assertEquals(dates.get(2), fields.getString("date"));
        assertEquals(QuarterFixture.dayTitle(quarter, 2), fields.getString("oKey1"));
        assertEquals("A closing text of day 3", fields.getString("oKey3"));
        idle(400);
        // Compared trimmed, so spaces around the message do not matter.
        assertEquals("upload successful", snack().trim());
    }

    @Test
    public void backClosesWhatIsOpenInOrderThenShowsTheAdThenLeaves() {
        start(quarter);
        page(3);
        lesson.findViewById(R.id.fabLayout2).performClick();
        idle(500);
        // Each back closes only the newest open part: first the fab frame, then search, the info
        // card and the Bible popup, each given time to close.
        lesson.onBackPressed();
        idle(400);
        assertFalse(Lesson.fabIsActivated);

        menu(R.id.search);
        lesson.onBackPressed();
        assertFalse(Lesson.searchIsActivated);
        idle(800);

        lesson.findViewById(R.id.fabLayout1).performClick();
        idle(600);
        lesson.onBackPressed();
        assertFalse(Lesson.infoIsActivated);
        idle(600);

        TextView paragraph = (TextView) paragraphs(page(3)).getChildAt(0);
        Spanned text = (Spanned) paragraph.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(paragraph);
        idle(500);
        lesson.onBackPressed();
        idle(500);
        assertNull(Lesson.fManager.findFragmentByTag("bibleVerse"));

        // Outside Sabbath hours one more back does not leave yet, a step the test name ties to the
        // ad; the final back then finishes the activity.
        if (!LauncherActivity.itIsSabbathHours()) {
            lesson.onBackPressed();
            assertFalse(lesson.isFinishing());
        }
        lesson.onBackPressed();
        assertTrue(lesson.isFinishing());
    }
}
