/*
 * Drives the Bible screens under Robolectric: BibleActivity's two testament tabs,
 * BibleBookActivity's chapter list and BibleBookContentActivity's chapter pager. Most tests go
 * through openBook, which taps a row in the Old Testament list, takes the intent that tap starts
 * and builds the reader from it, so the extras arrive as they do in the app. Expected verses are
 * read from the Genesis asset file on disk, so the assertions follow the sample data rather than
 * fixed strings. After each step the main looper idles 500 ms so that fragments, pagers and lists
 * lay out.
 */
package com.myApp.mazala.quarterlyLesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The Bible screens as the user goes through them: testament tabs, a book's chapter pager, Copy
 * and the chapter chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class BibleTest {

    /**
     * idleFor moves the clock 500 ms ahead and runs everything due by then, delayed posts
     * included.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The verses of a chapter of the shipped sample, read straight from the asset file. */
    private static List<String> sampleVerses(int chapter) throws Exception {
        // The path is relative, so it resolves against the working directory. Lines are kept only
        // when they start with "chapter:", and everything up to the first space is dropped: "2:3
        // text" becomes "text" for chapter 2. "10:" does not match "1:".
        List<String> verses = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("src/main/assets/bible/genesis.txt"), StandardCharsets.UTF_8)) {
            if (line.startsWith(chapter + ":")) verses.add(line.substring(line.indexOf(' ') + 1));
        }
        return verses;
    }

    private static RecyclerView books(ViewPager pager, int page) {
        // The tab page's fragment is taken from the pager adapter and its booksRecycler looked up,
        // so the page's view must exist, which the idle before each call provides.
        Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
        return fragment.getView().findViewById(R.id.booksRecycler);
    }

    private static String rowText(RecyclerView recycler, int position) {
        // findViewHolderForAdapterPosition is null for rows not laid out, so only rows already on
        // screen can be read.
        return ((TextView) recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.text)).getText().toString();
    }

    /** Opens BibleActivity as FragmentBible's fab does and taps the Old Testament book at position. */
    private static ActivityController<BibleBookContentActivity> openBook(int position) {
        // Position 0 is Genesis and position 1 is Exodus.
        BibleActivity bible = Robolectric.buildActivity(BibleActivity.class).setup().get();
        idle();
        books((ViewPager) bible.findViewById(R.id.viewPager), 0).findViewHolderForAdapterPosition(position).itemView.performClick();
        // getNextStartedActivity removes the recorded intent as it returns it.
        Intent intent = shadowOf(bible).getNextStartedActivity();
        assertEquals(BibleBookContentActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<BibleBookContentActivity> reader = Robolectric.buildActivity(BibleBookContentActivity.class, intent).setup();
        idle();
        return reader;
    }

    private static BibleBookContentActivity openGenesis() {
        return openBook(0).get();
    }

    private static String clipboardText() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The text of the first item of the primary clip, which every Copy in these tests
        // replaces.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void bibleShowsTwoTestamentTabsOf39And27Books() {
        BibleActivity activity = Robolectric.buildActivity(BibleActivity.class).setup().get();
        idle();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(2, tabs.getTabCount());
        assertEquals("OLD TESTAMENT", tabs.getTabAt(0).getText().toString());
        assertEquals(39, books(pager, 0).getAdapter().getItemCount());
        assertEquals("Genesis", rowText(books(pager, 0), 0));

        // Selecting the second tab must move the pager to page 1.
        tabs.getTabAt(1).select();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(27, books(pager, 1).getAdapter().getItemCount());
        assertEquals("Matthew", rowText(books(pager, 1), 0));
    }

    @Test
    public void aBookOpensOnePagePerChapterWithNumberedVerses() throws Exception {
        BibleBookContentActivity reader = openGenesis();
        assertEquals("Genesis", reader.getSupportActionBar().getTitle().toString());
        ViewPager pager = reader.findViewById(R.id.viewPager);
        // One page per Genesis chapter, 50 in all, the same count getBookChapterCount gives.
        assertEquals(50, pager.getAdapter().getCount());

        // instantiateItem hands back the page's fragment, whose heading joins the title and the
        // chapter number counted from 1.
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
        assertEquals("Genesis 1", ((TextView) page.findViewById(R.id.heading)).getText().toString());
        RecyclerView verses = page.findViewById(R.id.recycler);
        List<String> expected = sampleVerses(1);
        assertEquals(expected.size(), verses.getAdapter().getItemCount());
        // Row 1 shows verse number "2", one more than its position, next to the text without its
        // prefix.
        View row = verses.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("2", ((TextView) row.findViewById(R.id.verseInteger)).getText().toString());
        assertEquals(expected.get(1), ((TextView) row.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void copyPutsTitleNumberedVersesAndFooterOnTheClipboard() throws Exception {
        BibleBookContentActivity reader = openGenesis();
        ((ViewPager) reader.findViewById(R.id.viewPager)).setCurrentItem(1);
        assertTrue(shadowOf(reader).clickMenuItem(R.id.copy));

        // Expected clip: upper-case title and chapter, three newlines, then each verse as "n.
        // text" followed by a blank line, then the footer. For example "GENESIS 2\n\n\n1. …\n\n2.
        // …\n\n".
        StringBuilder expected = new StringBuilder("GENESIS 2\n\n\n");
        List<String> verses = sampleVerses(2);
        for (int i = 0; i < verses.size(); i++) expected.append(i + 1).append(". ").append(verses.get(i)).append("\n\n");
        String footer = "These verses were obtained from the following app : https://play.google.com/store/apps/details?id="
                + reader.getPackageName();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's label is the book title as shown, not the upper-case heading.
        assertEquals("Genesis", clipboard.getPrimaryClip().getDescription().getLabel().toString());
        assertEquals(expected + footer, clipboardText());

        // a book without a data file copies as a chapter without verses
        BibleBookContentActivity exodus = openBook(1).get();
        // Exodus has no verses, so the header runs straight into the footer.
        assertTrue(shadowOf(exodus).clickMenuItem(R.id.copy));
        assertEquals("EXODUS 1\n\n\n" + footer, clipboardText());
    }

    @Test
    public void chapterChooserListsTheChaptersAndMovesThePager() {
        BibleBookContentActivity reader = openGenesis();
        ViewPager pager = reader.findViewById(R.id.viewPager);
        // The overflow item opens the chapter chooser as a PopupWindow, found through the shadow
        // application's latest popup.
        assertTrue(shadowOf(reader).clickMenuItem(R.id.overFlowMenu));
        idle();

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView chapters = popup.getContentView().findViewById(R.id.recycler);
        assertEquals(50, chapters.getAdapter().getItemCount());
        // Position 2 is labelled "Chapter 3", since positions count from 0 and chapters from 1.
        assertEquals("Chapter 3", rowText(chapters, 2));

        // A tap must both close the popup and page the reader to index 2.
        chapters.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertFalse(popup.isShowing());
        idle();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void aChapterChosenInTheBookPageOpensTheReaderOnIt() {
        // BibleActivity is set up before BibleBookActivity, which gets book 1 through BOOK_INDEX.
        Robolectric.buildActivity(BibleActivity.class).setup();
        Intent book = new Intent(RuntimeEnvironment.getApplication(), BibleBookActivity.class).putExtra(BibleBookActivity.BOOK_INDEX, 1);
        BibleBookActivity activity = Robolectric.buildActivity(BibleBookActivity.class, book).setup().get();
        idle();
        RecyclerView chapters = activity.findViewById(R.id.chaptersRecycler);
        assertEquals("Chapter 3", rowText(chapters, 2));
        // The chosen chapter travels in the started intent, and the reader built from it must open
        // on page 2.
        chapters.findViewHolderForAdapterPosition(2).itemView.performClick();
        BibleBookContentActivity reader = Robolectric.buildActivity(BibleBookContentActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        idle();
        assertEquals(2, ((ViewPager) reader.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void recreationKeepsTheChapter() {
        ActivityController<BibleBookContentActivity> controller = openBook(0);
        ((ViewPager) controller.get().findViewById(R.id.viewPager)).setCurrentItem(1);
        // recreate rebuilds the activity from its saved state. get then returns the new instance,
        // so the pager is looked up again.
        controller.recreate();
        idle();
        ViewPager pager = controller.get().findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        // The heading proves page 1 still shows chapter 2 after the rebuild.
        assertEquals("Genesis 2", ((TextView) page.findViewById(R.id.heading)).getText().toString());
    }
}
