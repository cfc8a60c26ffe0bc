package com.myApp.mazala.quarterlyLesson;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The Bible home: the testament tabs of IntroFragmentBible. Its static members number the 66
 * books (1..39 Old Testament, 40..66 New Testament) and read their text from the assets, one file
 * per book under "bible/", named by the title lowercased without spaces (e.g. "bible/1john.txt"),
 * one verse per line as "chapter:verse text".
 */
public class BibleActivity extends AppCompatActivity {

    private static final String BIBLE_FOLDER = "bible/";

    private static final String[] BOOK_TITLES = {"Genesis", "Exodus", "Leviticus", "Numbers",
            "Deuteronomy", "Joshua", "Judges", "Ruth", "1 Samuel", "2 Samuel", "1 Kings", "2 Kings",
            "1 Chronicles", "2 Chronicles", "Ezra", "Nehemiah", "Esther", "Job", "Psalms", "Proverbs",
            "Ecclesiastes", "Song of Solomon", "Isaiah", "Jeremiah", "Lamentations", "Ezekiel",
            "Daniel", "Hosea", "Joel", "Amos", "Obadiah", "Jonah", "Micah", "Nahum", "Habakkuk",
            "Zephaniah", "Haggai", "Zechariah", "Malachi",
            "Matthew", "Mark", "Luke", "John", "Acts", "Romans", "1 Corinthians", "2 Corinthians",
            "Galatians", "Ephesians", "Philippians", "Colossians", "1 Thessalonians",
            "2 Thessalonians", "1 Timothy", "2 Timothy", "Titus", "Philemon", "Hebrews", "James",
            "1 Peter", "2 Peter", "1 John", "2 John", "3 John", "Jude", "Revelation"};

    private static final int[] BOOK_CHAPTERS = {50, 40, 27, 36, 34, 24, 21, 4, 31, 24, 22, 25, 29,
            36, 10, 13, 10, 42, 150, 31, 12, 8, 66, 52, 5, 48, 12, 14, 3, 9, 1, 4, 7, 3, 3, 3, 2, 14, 4,
            28, 16, 24, 21, 28, 16, 16, 13, 6, 6, 4, 4, 5, 3, 6, 4, 3, 1, 13, 5, 5, 3, 5, 1, 1, 1, 22};

    /**
     * Filled by loadOldTestament / loadNewTestament: keys "1".."39" and "1".."27" (book - 39) to
     * the book Bundles of getBookBundle. Books without data are empty.
     */
    static volatile Bundle oldTestamentBundle, newTestamentBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bible_book_layout);

        // On recreation the restored fragment keeps its own tab.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, IntroFragmentBible.newInstance(null));
            transaction.commit();
        }
    }

    /**
     * The title of book 1..66; any other number throws.
     */
    static String decodeBookTitle(int book) {
        if (book < 1 || book > BOOK_TITLES.length) {
            throw new IllegalArgumentException("No book " + book);
        }
        return BOOK_TITLES[book - 1];
    }

    /**
     * The number of the book with this title, case and spaces ignored ("1John", "1 john"); 0 when
     * there is none.
     */
    static int EncodeBookTitle(String name) {
        String key = name.replaceAll(" ", "").toLowerCase();
        for (int i = 0; i < BOOK_TITLES.length; i++) {
            if (fileName(i + 1).equals(key)) {
                return i + 1;
            }
        }
        return 0;
    }

    static int decodeBookChapters(int book) {
        return BOOK_CHAPTERS[book - 1];
    }

    /**
     * The chapter count of the book named by its title lowercased without spaces (e.g.
     * "1samuel"); 0 when there is no such book.
     */
    static int getBookChapterCount(Context context, String name) {
        int book = EncodeBookTitle(name);
        return book == 0 ? 0 : decodeBookChapters(book);
    }

    /**
     * Keys "1".."n" (chapters) to each chapter's raw text, its verse lines as stored. Empty when
     * the book has no data file. The loaded testaments are used when they are there.
     */
    static Bundle getBookBundle(Context context, int book) {
        Bundle testament = book <= 39 ? oldTestamentBundle : newTestamentBundle;
        if (testament != null) {
            return testament.getBundle(String.valueOf(book <= 39 ? book : book - 39));
        }
        return readBook(context, book);
    }

    static String getBookChapter(Context context, int book, int chapter) {
        return getBookBundle(context, book).getString(String.valueOf(chapter));
    }

    /**
     * Reads books 1..39 off the main thread and keeps them in oldTestamentBundle.
     */
    static Bundle loadOldTestament(Context context) {
        oldTestamentBundle = loadBooks(context, 1, 39);
        return oldTestamentBundle;
    }

    /**
     * Reads books 40..66 off the main thread and keeps them in newTestamentBundle.
     */
    static Bundle loadNewTestament(Context context) {
        newTestamentBundle = loadBooks(context, 40, 66);
        return newTestamentBundle;
    }

    private static Bundle loadBooks(Context context, int first, int last) {
        Bundle testament = new Bundle();
        for (int book = first; book <= last; book++) {
            testament.putBundle(String.valueOf(book - first + 1), readBook(context, book));
        }
        return testament;
    }

    private static String fileName(int book) {
        return decodeBookTitle(book).replaceAll(" ", "").toLowerCase();
    }

    /**
     * Groups the lines of the book's file by the chapter before their ':'; empty without a file.
     */
    private static Bundle readBook(Context context, int book) {
        Bundle bundle = new Bundle();
        String path = BIBLE_FOLDER + fileName(book) + ".txt";
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(path), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon <= 0) {
                    continue;
                }
                String chapter = line.substring(0, colon).trim();
                String text = bundle.getString(chapter);
                bundle.putString(chapter, text == null ? line : text + "\n" + line);
            }
        } catch (IOException e) {
            Log.e("BibleActivity", "readBook: no data for " + path);
            return new Bundle();
        }
        return bundle;
    }
}
