package com.myApp.mazala.quarterlyLesson;

import static com.myApp.mazala.quarterlyLesson.LessonFragment.AnalyseTheBibleTextsForReading;
import static com.myApp.mazala.quarterlyLesson.LessonFragment.checkForBibleVerseValidity;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The rules by which a verse link ("#Genesis 1:1-2#", spaces already dropped) becomes verse codes
 * "book/chapter[/verses]", and how a code is judged before the popup opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferenceParserTest {

    @Test
    public void referencesBecomeVerseCodes() {
        // No colon: chapters only.
        assertEquals(Arrays.asList("1/3"), AnalyseTheBibleTextsForReading("Genesis3"));
        assertEquals(Arrays.asList("1/1", "1/2", "1/3"), AnalyseTheBibleTextsForReading("Genesis1-3"));
        assertEquals(Arrays.asList("1/1", "1/3", "1/5", "1/6"), AnalyseTheBibleTextsForReading("Genesis1,3,5-6"));
        // One colon: verses of one chapter.
        assertEquals(Arrays.asList("1/1/1-5", "1/1/11-15", "1/1/19"), AnalyseTheBibleTextsForReading("Genesis1:1-5,11-15,19"));
        // Two colons: to the end of the first chapter, then from verse 1 of the next.
        assertEquals(Arrays.asList("1/1/20—0", "1/2/1-5"), AnalyseTheBibleTextsForReading("Genesis1:20-2:5"));
        assertEquals(Arrays.asList("62/3/16—0", "62/4/1-2"), AnalyseTheBibleTextsForReading("1John3:16-4:2"));
        // One-chapter books: the number is a verse of chapter 1.
        assertEquals(Arrays.asList("65/1/5-7"), AnalyseTheBibleTextsForReading("Jude5-7"));
        assertEquals(Arrays.asList("31/1/3"), AnalyseTheBibleTextsForReading("Obadiah3"));
        // Unknown book.
        assertEquals(Arrays.asList("0/0"), AnalyseTheBibleTextsForReading("Hezekiah3"));
    }

    @Test
    public void codesAreCheckedAgainstTheBible() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(LessonFragment.NO_ERROR, checkForBibleVerseValidity(context, "1/1/1-2"));
        assertEquals(LessonFragment.INVALID_BOOK_ERROR_CODE, checkForBibleVerseValidity(context, "0/0"));
        assertEquals(LessonFragment.INVALID_CHAPTER_ERROR_CODE, checkForBibleVerseValidity(context, "1/51"));
        assertEquals(LessonFragment.INVALID_VERSE_ERROR_CODE, checkForBibleVerseValidity(context, "1/1/200"));
    }
}
