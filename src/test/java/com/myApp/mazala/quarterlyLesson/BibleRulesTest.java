/*
 * Tests the static helpers of BibleActivity and BibleFragment without showing a screen. Book
 * titles must map to numbers 1..66 and back, and decodeBookChapters must agree with
 * getBookChapterCount. Raw chapter text must split into verses, and the asset lookups must fill
 * the static testament bundles. In the sample data Genesis holds three chapters, while Exodus,
 * Matthew and 1 John come back empty.
 */
package com.myApp.mazala.quarterlyLesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The book numbering, the chapter counts, the data lookups and the splitting of a chapter's raw
 * text, which the Bible screens and the lesson's verse popups rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class BibleRulesTest {

    /**
     * The Robolectric application context, which the asset-reading calls need.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void titlesAndNumbersRoundTripIgnoringCaseAndSpaces() {
        // Each title must encode back to its own number whatever its case and with its spaces
        // removed, so "1 John", "1 JOHN" and "1john" all give 62.
        for (int book = 1; book <= 66; book++) {
            String title = BibleActivity.decodeBookTitle(book);
            assertEquals(book, BibleActivity.EncodeBookTitle(title));
            assertEquals(book, BibleActivity.EncodeBookTitle(title.toUpperCase()));
            assertEquals(book, BibleActivity.EncodeBookTitle(title.replaceAll(" ", "").toLowerCase()));
        }
        assertEquals("Genesis", BibleActivity.decodeBookTitle(1));
        assertEquals("Malachi", BibleActivity.decodeBookTitle(39));
        assertEquals("Matthew", BibleActivity.decodeBookTitle(40));
        assertEquals(62, BibleActivity.EncodeBookTitle("1John"));
        assertEquals(62, BibleActivity.EncodeBookTitle("1 john"));
        // Mixed case with no spaces still finds book 22.
        assertEquals(22, BibleActivity.EncodeBookTitle("SongOfSolomon"));
    }

    @Test
    public void unknownBooksGiveZeroOrThrow() {
        // Unknown names, a lone digit and the empty string all encode to 0. decodeBookTitle
        // instead throws for numbers outside 1..66.
        assertEquals(0, BibleActivity.EncodeBookTitle("Gospel"));
        assertEquals(0, BibleActivity.EncodeBookTitle("1"));
        assertEquals(0, BibleActivity.EncodeBookTitle(""));
        assertThrows(RuntimeException.class, () -> BibleActivity.decodeBookTitle(0));
        assertThrows(RuntimeException.class, () -> BibleActivity.decodeBookTitle(67));
        assertEquals(0, BibleActivity.getBookChapterCount(context, "gospel"));
    }

    @Test
    public void chapterCountsAgreeAndMatchTheCanon() {
        // Books 1..39 count as Old Testament. 929 and 260 are the chapter totals of the 66-book
        // canon, and books 31, 57, 63, 64 and 65 are its one-chapter books.
        int oldChapters = 0, newChapters = 0;
        List<Integer> oneChapterBooks = new ArrayList<>();
        for (int book = 1; book <= 66; book++) {
            int chapters = BibleActivity.decodeBookChapters(book);
            // getBookChapterCount takes the title lowercased with its spaces removed, as in
            // "genesis".
            String name = BibleActivity.decodeBookTitle(book).replaceAll(" ", "").toLowerCase();
            assertEquals(chapters, BibleActivity.getBookChapterCount(context, name));
            if (book <= 39) oldChapters += chapters; else newChapters += chapters;
            if (chapters == 1) oneChapterBooks.add(book);
        }
        assertEquals(929, oldChapters);
        assertEquals(260, newChapters);
        assertEquals(Arrays.asList(31, 57, 63, 64, 65), oneChapterBooks);
        assertEquals(50, BibleActivity.getBookChapterCount(context, "genesis"));
    }

    @Test
    public void processRawStringSplitsVersesInOrderWithoutNumbers() {
        // Null and empty text give an empty list rather than an exception.
        assertTrue(BibleFragment.processRawString(context, null, 1).isEmpty());
        assertTrue(BibleFragment.processRawString(context, "", 1).isEmpty());
        // Each line loses its "12:n " prefix, while the colon inside the second verse's text
        // survives.
        assertEquals(Arrays.asList("First one.", "Second: with a colon."),
                BibleFragment.processRawString(context, "12:1 First one.\n12:2 Second: with a colon.", 12));
    }

    @Test
    public void bookDataComesFromTheAssetsAndTheLoadersFillTheStatics() {
        // The Genesis bundle has 3 entries. Chapter 2 splits into 4 verses, and chapter 4 is null
        // because it is not in the bundle.
        Bundle genesis = BibleActivity.getBookBundle(context, 1);
        assertEquals(3, genesis.size());
        assertEquals(4, BibleFragment.processRawString(context, BibleActivity.getBookChapter(context, 1, 2), 2).size());
        assertNull(BibleActivity.getBookChapter(context, 1, 4));
        assertTrue(BibleActivity.getBookBundle(context, 2).isEmpty());

        // loadOldTestament returns the very bundle it stores in the static field, keyed by book
        // number and then chapter, so old.getBundle("1").getString("1") is Genesis 1.
        Bundle old = BibleActivity.loadOldTestament(context);
        assertSame(old, BibleActivity.oldTestamentBundle);
        assertEquals(genesis.getString("1"), old.getBundle("1").getString("1"));
        assertSame(BibleActivity.loadNewTestament(context), BibleActivity.newTestamentBundle);
        // Book 1 of the New Testament bundle is empty, and book 62 gives no chapter text.
        assertTrue(BibleActivity.newTestamentBundle.getBundle("1").isEmpty());
        assertNull(BibleActivity.getBookChapter(context, 62, 1));
    }
}
