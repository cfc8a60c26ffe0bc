/*
 * Renders one day page of a quarterly lesson from a positional list of strings, and turns Bible
 * references wrapped in '#' pairs into tappable spans. onCreateView uses a weekly layout when the
 * computed day index is 7 and a scrolling day layout otherwise; for the day layout it builds text
 * views, illustration views and a closing card in code. A tap on a reference runs VerseClickSpan,
 * which normalises the text, parses it into codes, checks them and, when the first one passes,
 * adds a dialog whose ViewPager shows one page of verses per code. The static parsing, checking
 * and fetching helpers share one code format, "book/chapter" or "book/chapter/verses". The verse
 * part is a single number or a range written with a hyphen or an em dash, and an end of 0 means
 * the rest of the chapter.
 */
package com.myApp.mazala.quarterlyLesson;

import static com.myApp.mazala.quarterlyLesson.Lesson.TAG;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.transition.MaterialSharedAxis;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

/**
 * Holds the position and raw strings for one lesson page; item 0 of the list is a date line, item
 * 1 the title, and later items are read by index depending on the layout chosen.
 */
public class LessonFragment extends Fragment {

    /**
     * Key of the float in the "Settings" preferences that scales body text; each size is 16 + 16 *
     * factor, so the default 0 gives 16 and 0.5 gives 24.
     */
    static final String TEXT_SIZE = "textSize";
    // the fragment initialization parameters
    private static final String contentKey = "paragraphs";
    private static final String positionKey = "position";
    /**
     * Set in onCreate from the hosting activity; every view builder below uses it as its Context,
     * so none of them may run before onCreate.
     */
    private AppCompatActivity activity;
    private ArrayList<String> content;
    private View layout;
    /**
     * Assigned at the start of onCreateView; makeFinalText reads it, so that helper only works
     * once onCreateView has begun.
     */
    private SharedPreferences settingsPreferences;
    private String title;
    /**
     * Lesson position read from the arguments; it is passed to Lesson.getWeekForSaturdays for the
     * week number and is also used to derive the root view tag.
     */
    private int mPosition;
    /**
     * Day index computed from the date line in onCreateView; 7 selects the weekly layout, 6 the
     * discussion-question content and any other value the plain day content.
     */
    private int dayOfWeek;
    /**
     * Result codes of checkForBibleVerseValidity, compared in VerseClickSpan.onClick; they only
     * need to differ from each other, with NO_ERROR meaning the code may be shown.
     */
    public static final int INVALID_BOOK_ERROR_CODE = 150;
    public static final int INVALID_CHAPTER_ERROR_CODE = 151;
    public static final int INVALID_VERSE_ERROR_CODE = 152;
    public static final int NO_ERROR = 153;




    /**
     * Stores the paragraphs and position in the arguments Bundle rather than in fields, because
     * the framework restores a fragment's arguments when it recreates the fragment, while plain
     * field values would be lost.
     */
    static LessonFragment newInstance(ArrayList<String> paragraphs, int lessonPosition) {

        Bundle mbundle = new Bundle();
        mbundle.putStringArrayList(contentKey, paragraphs);
        mbundle.putInt(positionKey, lessonPosition);

        LessonFragment mFragment = new LessonFragment();
        mFragment.setArguments(mbundle);
        return mFragment;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be an AppCompatActivity; any other Activity type throws
        // ClassCastException here.
        activity = (AppCompatActivity) getActivity();



        // Without arguments, content stays null and mPosition stays 0; onCreateView reads
        // content.get(0) directly, so this fragment has to be created through newInstance.
        if (getArguments() != null) {

            content = getArguments().getStringArrayList(contentKey);
            mPosition = getArguments().getInt(positionKey);

        }


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Preferences are fetched here, before any view is built, because makeFinalText later
        // reads this field.
        settingsPreferences = activity.getSharedPreferences("Settings", Context.MODE_PRIVATE);

        // A missing key gives 0, so text stays at the 16 sp base size.
        final float scaleFactor = settingsPreferences.getFloat(TEXT_SIZE, 0);
        Log.e("tag", "onCreateView: currPage ==" + mPosition);


        Calendar.getInstance();

        String dateLine = content.get(0);
        // Splits the date line on comma-space and keeps only its first two parts, so "A, B, C"
        // becomes "A, B"; a line with fewer than two parts makes dateAndDateMonth[1] throw.
        String[] dateAndDateMonth = content.get(0).split(", ");
        String dateString = dateAndDateMonth[0] + ", " + dateAndDateMonth[1];
        // Item 1 is the title, shown in both layouts.
        String title = content.get(1);
        Log.e("TAG", "onCreateView: date == " + dateLine);
        Log.e("TAG", "onCreateView: dateString == " + dateString);
        // The three indices are passed in order to getDayOfTheWeekIndex; the result chooses the
        // layout below and is kept in the dayOfWeek field.
        int[] monthAndDateIndices = MethodUtils.getMonthAndDateIndicesFromString(dateLine);
        dayOfWeek = MethodUtils.getDayOfTheWeekIndex(monthAndDateIndices[0], monthAndDateIndices[1], monthAndDateIndices[2]);
        String dayName = MethodUtils.getDayOfTheWeek(dayOfWeek);


        // Day index 7 takes the weekly layout, which reads content items 2, 3 and 4; every other
        // index takes the scrolling day layout.
        if (content != null && dayOfWeek == 7) {


            layout = inflater.inflate(R.layout.lesson_fragment_week_layout, container, false);
            MotionLayout motionLayout = layout.findViewById(R.id.motionLayout);
            // The listener cross-fades the collapsed and expanded title copies while the header
            // animates.
            motionLayout.setTransitionListener(new motionListener());

            TextView highlights = layout.findViewById(R.id.highlights);
            TextView lessonNumber = layout.findViewById(R.id.lessonNumberText);
            TextView titleCollapsed = layout.findViewById(R.id.titleCollapsed);
            TextView contentText = layout.findViewById(R.id.contentText);
            TextView titleExpanded = layout.findViewById(R.id.titleExpanded);
            TextView date = layout.findViewById(R.id.dateText);

            // LinkMovementMethod is needed for taps on the VerseClickSpan spans in these texts to
            // reach onClick.
            highlights.setMovementMethod(LinkMovementMethod.getInstance());
            contentText.setMovementMethod(LinkMovementMethod.getInstance());

            lessonNumber.setText(String.valueOf(Lesson.getWeekForSaturdays(activity, mPosition)));
            date.setText(dateString);
            titleCollapsed.setText(title);
            titleExpanded.setText(title);

            int color = ContextCompat.getColor(activity, R.color.contentText);
            String sabbathAfternoon = getString(R.string.sabbathAfternoon);
            String ReadForThisWeek = getString(R.string.ReadForThisWeek);
            String memoryText = getString(R.string.memoryText);

            // Items 2 and 3 are the weekly reading reference and the memory text, each placed
            // after its label.
            String bibleText = content.get(2);
            String memoryTextSring = content.get(3);
            Log.d("tag", "onCreateView: content[2] == " + content.get(2));

            // Joins the three localized labels with the reading and the memory text; the
            // blank-line separators keep each label in its own paragraph.
            String highlightText = sabbathAfternoon + "\n\n" + ReadForThisWeek + " " + bibleText + "\n\n\n" + memoryText + " " + memoryTextSring;

            // The highlight text goes through the '#' parser first, so the reading and memory
            // references become clickable; the label spans are then added to the same
            // SpannableString.
            SpannableString highlightSpans = ApplyBoldAndHighlightClickableSpansText(activity, highlightText);
            // The returned spans sit in text with every '#' removed, so label positions must be
            // searched in this stripped copy and not in highlightText; in "#A# B" the B is at 2 in
            // the stripped text, not at 4.
            String plainHighlightText = highlightText.replaceAll("#", "");
            // Each label gets a colour span and a bold span over its first occurrence, ending at
            // the start offset plus the label length.
            highlightSpans.setSpan(new ForegroundColorSpan(color), plainHighlightText.indexOf(sabbathAfternoon), plainHighlightText.indexOf(sabbathAfternoon) + sabbathAfternoon.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            highlightSpans.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), plainHighlightText.indexOf(sabbathAfternoon), plainHighlightText.indexOf(sabbathAfternoon) + sabbathAfternoon.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            highlightSpans.setSpan(new ForegroundColorSpan(color), plainHighlightText.indexOf(ReadForThisWeek), plainHighlightText.indexOf(ReadForThisWeek) + ReadForThisWeek.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            highlightSpans.setSpan(new StyleSpan(Typeface.BOLD), plainHighlightText.indexOf(ReadForThisWeek), plainHighlightText.indexOf(ReadForThisWeek) + ReadForThisWeek.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            highlightSpans.setSpan(new StyleSpan(Typeface.BOLD), plainHighlightText.indexOf(memoryText), plainHighlightText.indexOf(memoryText) + memoryText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            highlightSpans.setSpan(new ForegroundColorSpan(color), plainHighlightText.indexOf(memoryText), plainHighlightText.indexOf(memoryText) + memoryText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            String bodyText = content.get(4);
            // Item 4 is the week's body text, parsed the same way so its references become
            // tappable.
            SpannableString msg = ApplyBoldAndHighlightClickableSpansText(activity, bodyText);


            // BufferType.SPANNABLE keeps the text as a Spannable inside the TextView.
            highlights.setText(highlightSpans, TextView.BufferType.SPANNABLE);
            contentText.setText(msg);
            // Both views scale from a 16 sp base; a factor of 0.25 gives 20 sp.
            highlights.setTextSize(16 + (16 * scaleFactor));
            contentText.setTextSize(16 + (16 * scaleFactor));


        } else {
            layout = inflater.inflate(R.layout.lesson_fragment_day_layout, container, false);

            NestedScrollView scroller = layout.findViewById(R.id.scroller);

            TextView title1 = layout.findViewById(R.id.title1);


            title1.setText(title);

            // Builds the body inside the scroller; passing dayOfWeek lets index 6 append the
            // discussion-question section.
            handleContentGeneration(content, scroller, dayOfWeek);


            TextView date = layout.findViewById(R.id.dateText);

            TextView dayOfTheWeek = layout.findViewById(R.id.dayText);
            // Both layouts show the shortened date; only the day layout also shows the day name.
            date.setText(dateString);
            dayOfTheWeek.setText(dayName);
        }
        // Tags the root with the position minus one, so position 1 is tagged 0.
        layout.setTag(mPosition - 1);
        return layout;
    }

    /**
     * Builds display text for a paragraph in which Bible references are wrapped in '#' pairs, such
     * as "Read #John 3:16# now". The result is boldTheText applied to the '#'-free text, plus a
     * VerseClickSpan and an orange colour over the inner text of each pair. Offsets are collected
     * in charRemoved, which loses one '#' at each step, so every recorded index is already a
     * position in the fully stripped text.
     */
    static SpannableString ApplyBoldAndHighlightClickableSpansText(Context context, String txt) {
        ArrayList<Integer> indices = new ArrayList<>();
        // The spans are laid over this stripped copy, so it must hold the same characters at the
        // same positions as charRemoved does at the end, or the span offsets drift.
        String initialTxt = txt.replaceAll("#", "");

        int color = ContextCompat.getColor(context, R.color.orangeLite);

        SpannableString msg = MethodUtils.boldTheText(initialTxt);


        String charRemoved;

        boolean verseSymbolIsPresent;
        // charRemoved still holds the '#' markers; the loop removes them one at a time and records
        // where each one stood.
        charRemoved = MethodUtils.removeTextBoldMarkers(txt);

        verseSymbolIsPresent = charRemoved.contains("#");

        if (verseSymbolIsPresent) {

            int index = charRemoved.indexOf("#");
            // Each pass removes and records at least the '#' at index, so the loop ends once
            // indexOf finds no '#' left.
            while (index >= 0) {

                Log.e(TAG, "highlightClickableBibleText: index == " + index);


                // An even count of recorded indices means this '#' opens a pair; an odd count
                // means it closes the pair opened before it and is removed without any check.
                if (indices.size() == 0 || indices.size() % 2 == 0) {
                    // Scans forward from just past the '#' to the first non-letter or period, to
                    // isolate the first word of the reference; the scan reads from txt at offsets
                    // taken from charRemoved. For "Read #John 3:16# now", index is 5,
                    // startingIndex is 6, and the scan stops at the space at 10, giving "John".
                    int startingIndex = index + 1;

                    for (int i = startingIndex; i <= charRemoved.length(); i++) {
                        if (i != startingIndex) {
                            if (!(Character.isLetter(txt.charAt(i))) || (txt.charAt(i)) == '.') {
                                String subString = txt.substring(startingIndex, i);


                                Log.e(TAG, "highlightClickableBibleText: subString == " + subString);

                                // A nonzero code from EncodeBookTitle counts as a known book name.
                                boolean subStringExits = BibleActivity.EncodeBookTitle(subString) != 0;

                                // For a known book, the opening '#' is removed and recorded here
                                // and index moves to the closing '#', which the steps after this
                                // loop then remove and record, so the whole pair is handled in one
                                // pass; in the example 5 is recorded, then the closing '#' is
                                // found at 14 in "Read John 3:16# now".
                                if (subStringExits) {
                                    charRemoved = MethodUtils.charRemoveAt(charRemoved, index);
                                    Log.e(TAG, "ApplyBoldAndHighlightClickableSpansText: # index 1 == " + index);
                                    Log.e(TAG, "highlightClickableBibleText: char removed text == " + charRemoved);
                                    indices.add(index);
                                    index = charRemoved.indexOf("#", index);
                                }

                                // The scan stops at the first word boundary whether or not the
                                // word was a book.
                                break;
                            }
                        }

                    }

                }

                // Removes and records the '#' at index; this is the opening one when the word was
                // not a book, which leaves the count odd so the next '#' closes it, or the closing
                // one after a matched book.
                charRemoved = MethodUtils.charRemoveAt(charRemoved, index);
                Log.e(TAG, "ApplyBoldAndHighlightClickableSpansText: # index 2 == " + index);
                Log.e(TAG, "highlightClickableBibleText: char removed text == " + charRemoved);
                indices.add(index);

                // Searching from index is enough, because the removal shifted every later
                // character one place to the left.
                index = charRemoved.indexOf("#", index);
            }

        }

        // every second index closes a clickable verse span
        for (int i = 0; i < indices.size(); i++) {

            // An odd i closes a pair, so indices i-1 and i bound one reference; in the example the
            // span covers [5, 14), the text "John 3:16".
            if (((i + 1) % 2) == 0) {
                // The span text comes from charRemoved, which has no '#' left after the loop, and
                // it is what VerseClickSpan later parses.
                String subString = charRemoved.substring(indices.get(i - 1), indices.get(i));
                msg.setSpan(new VerseClickSpan(subString), indices.get(i - 1), indices.get(i), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                msg.setSpan(new ForegroundColorSpan(color), indices.get(i - 1), indices.get(i), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }

        }


        return msg;

    }

    /**
     * Turns a reference such as "Name 3:16-18" into codes of the form "book/chapter" or
     * "book/chapter/verses". All spaces are removed first. Text without a colon is read as whole
     * chapters, text with one colon as verses in one chapter, and text with two or more colons as
     * a reading that runs into a second chapter.
     */
    static ArrayList<String> AnalyseTheBibleTextsForReading(String txt) {
        ArrayList<String> bibleTextCodes = new ArrayList<>();

        // remove spaces from the passed in bible text
        int index = txt.indexOf(" ");

        String newCompactString = txt;
        Log.e(TAG, "AnalyseTheBibleTextsForReading: raw Text == " + newCompactString);
        // Each removal shifts later characters left, so searching again from the same index finds
        // the next space.
        while (index >= 0) {

            Log.e(TAG, "boldTheText: index == " + index);

            newCompactString = MethodUtils.charRemoveAt(newCompactString, index);
            index = newCompactString.indexOf(" ", index);
        } // as long as there are spaces present

        // analyse the compact string
        Log.e(TAG, "AnalyseTheBibleTextsForReading: compacted Text == " + newCompactString);

        // With no colon, only a book name and chapter numbers are present.
        if (!newCompactString.contains(":")) {
            //check for the presence of an integer

            int indexInt = 0;
            int a = 0;
            int b = newCompactString.length();
            String bookName;
            String remainingPortion;
            String bookCode;
            while (a < b) {
                // Skipping position 0 keeps a leading digit inside the book name, so "1Name3"
                // splits into "1Name" and "3". Every branch below ends with break, so only the
                // first such digit is used, and text without one gives an empty list.
                if (Character.isDigit(newCompactString.charAt(a)) && a != 0) {
                    bookName = newCompactString.substring(0, a);
                    remainingPortion = newCompactString.substring(a);
                    bookCode = String.valueOf(BibleActivity.EncodeBookTitle(bookName));
                    Log.e(TAG, "AnalyseTheBibleTextsForReading: bookName == " + bookName);
                    Log.e(TAG, "AnalyseTheBibleTextsForReading: remainder == " + remainingPortion);

                    // An unknown name gives code 0 and a single "0/0" entry, which
                    // checkForBibleVerseValidity never reports as NO_ERROR.
                    if (Integer.parseInt(bookCode) == 0) {
                        bibleTextCodes.add("0/0");
                        break;
                    }
                    // For these five book codes, a number without a colon is read as a verse of
                    // chapter 1: "B5" becomes "B1:5" and goes to the single-chapter parser.
                    if ((BibleActivity.EncodeBookTitle(bookName) == 31) || (BibleActivity.EncodeBookTitle(bookName) == 57)
                            || (BibleActivity.EncodeBookTitle(bookName) == 63) || (BibleActivity.EncodeBookTitle(bookName) == 64)
                            || (BibleActivity.EncodeBookTitle(bookName) == 65)) {

                        String newCompactString2 = bookName + "1:" + remainingPortion;
                        Log.e(TAG, "AnalyseTheBibleTextsForReading: newCompactString == " + newCompactString2);
                        bibleTextCodes = AnalyseChapterReadThroughText(newCompactString2);

                        break;

                    }
                    // A comma list of chapters: for book code c, "B1,3-4" gives c/1, c/3 and c/4,
                    // taking the number after the name in the first part and then each later part
                    // as a single chapter or an inclusive range.
                    if (newCompactString.contains(",")) {

                        String[] s = newCompactString.split(",");

                        String startingIntegerString = s[0];
                        InterValLoop2:
                        for (int j = 0; j < startingIntegerString.length(); j++) {
                            if (Character.isDigit(startingIntegerString.charAt(j)) && j != 0) {
                                //get the first integer segment before the first comma
                                if (s.length == 1) {
                                    bibleTextCodes.add(bookCode + "/" + Integer.parseInt(startingIntegerString.substring(j)));
                                    break InterValLoop2;
                                }
                                bibleTextCodes.add(bookCode + "/" + Integer.parseInt(startingIntegerString.substring(j)));

                                for (int k = 1; k < s.length; k++) {
                                    // Ranges accept an em dash or a hyphen; the em dash is checked
                                    // first, so a part that contains both is split on the em dash.
                                    if (s[k].contains("—") || s[k].contains("-")) {
                                        int startingInt;
                                        int endingInt;
                                        if (s[k].contains("—")) {

                                            String[] strings = s[k].split("—");
                                            startingInt = Integer.parseInt(strings[0]);
                                            endingInt = Integer.parseInt(strings[1]);


                                        } else {

                                            String[] strings = s[k].split("-");
                                            startingInt = Integer.parseInt(strings[0]);
                                            endingInt = Integer.parseInt(strings[1]);
                                        }

                                        for (int l = startingInt; l <= endingInt; l++) {
                                            bibleTextCodes.add(bookCode + "/" + l);
                                            Log.e(TAG, "AnalyseTheBibleTextsForReading: bibleTextCodes == " + bookCode + "/" + l);
                                        }

                                    } else {
                                        bibleTextCodes.add(bookCode + "/" + s[k]);
                                    }
                                }


                                break InterValLoop2;
                            }
                        }

                        break;

                    } else if (newCompactString.contains("—") || newCompactString.contains("-")) {

                        // Already true here, since text with commas went to the branch above.
                        if (!newCompactString.contains(",")) {
                            String[] s;
                            int startingInt;
                            int endingInt;
                            if (newCompactString.contains("—")) {

                                s = newCompactString.split("—");


                            } else {

                                s = newCompactString.split("-");
                            }

                            // A single range of chapters: "B3-5" gives c/3, c/4 and c/5, with the
                            // start taken from the digits after the name in the first half and the
                            // end from the whole second half.
                            String firstBoundary = s[0];
                            InterValLoop1:
                            for (int j = 0; j < firstBoundary.length(); j++) {
                                if (Character.isDigit(firstBoundary.charAt(j)) && j != 0) {

                                    startingInt = Integer.parseInt(firstBoundary.substring(j));
                                    endingInt = Integer.parseInt(s[1]);


                                    // A start above the end adds nothing, so "B5-3" gives an empty
                                    // list.
                                    for (int k = startingInt; k <= endingInt; k++) {
                                        bibleTextCodes.add(bookCode + "/" + k);
                                        Log.e(TAG, "AnalyseTheBibleTextsForReading: bibleTextCodes == " + bookCode + "/" + k);
                                    }

                                    break InterValLoop1;
                                }
                            }
                        }

                        break;
                    } else {
                        // A single chapter: "B3" gives c/3; this scan finds the same digit
                        // position as the outer loop.
                        indexInt = 0;


                        Interval:
                        while (indexInt < newCompactString.length()) {
                            if (Character.isDigit(newCompactString.charAt(indexInt)) && indexInt != 0) {
                                bibleTextCodes.add(bookCode + "/" + Integer.parseInt(newCompactString.substring(indexInt)));

                                break Interval;
                            }
                            indexInt++;
                        }

                        break;
                    }


                }
                a++;
            }


        } else {
            // The number of colons decides the form: one means every verse is in one chapter, and
            // a second colon means the range continues into another chapter.
            int firstIndex = newCompactString.indexOf(":");
            int secondIndex = newCompactString.indexOf(":", firstIndex + 1);

            Log.e(TAG, "AnalyseTheBibleTextsForReading: firstIndex == " + firstIndex);
            Log.e(TAG, "AnalyseTheBibleTextsForReading: secondIndex == " + secondIndex);

            if (secondIndex == -1) {
                //we are dealing with a single chapter string
                // 1:1-5,11-15,19
                Log.e(TAG, "AnalyseTheBibleTextsForReading: we are dealing with a SINGLE chapter Text");
                // For example "B1:1-5,11-15,19" becomes three codes, one for each comma-separated
                // part.
                bibleTextCodes = AnalyseChapterReadThroughText(newCompactString);


            } else {
                //we are dealing with a multiple chapter string

                // the refactored bible verses for reading are now inside "bibleTextCodes"
                bibleTextCodes = AnalyseMultiChapterReadThroughText(newCompactString);


                Log.e(TAG, "AnalyseTheBibleTextsForReading: we are dealing with a MULTI chapter Text");

            }
        }


        return bibleTextCodes;
    }

    /**
     * Checks one code against the stored Bible. The book must decode, the chapter must lie in
     * 1..chapterCount, and when a verse part is present its start must lie in 1..verse count and
     * its end must not exceed that count. An end of 0 passes, which the multi-chapter parser
     * relies on for its "to the end of the chapter" marker. A number that fails to parse throws
     * NumberFormatException, which only the caller can catch.
     */
    static int checkForBibleVerseValidity(Context context, String bibleVerseCode) {

        String[] subStrings = bibleVerseCode.split("/");

        int book = Integer.parseInt(subStrings[0]);//book
        int bookChapter = Integer.parseInt(subStrings[1]);//chapter

        //check for the validity of the book and the chapter
        String bookName;

        try {

            // Only the decoding is guarded; any exception from decodeBookTitle maps to
            // INVALID_BOOK_ERROR_CODE.
            bookName = BibleActivity.decodeBookTitle(book).replaceAll(" ", "");
        } catch (Exception d) {
            return INVALID_BOOK_ERROR_CODE;
        }

        // The lookup uses the decoded name with spaces removed and in lower case.
        int chapterCount = BibleActivity.getBookChapterCount(context, bookName.toLowerCase()); // get the chapter count


        //also check for the chapter exceeding the number of chapters in the book
        if (bookChapter != 0 && bookChapter <= chapterCount) {
            //check for the validity of the verses
            // 0 -> book code
            //1 -> chapter number
            //2 -> starting of the range of verses


            if (subStrings.length == 3) {
                //fetch the chapter verse


                ArrayList<String> chapterVerses = BibleFragment.processRawString(context, BibleActivity.getBookChapter(context, book, bookChapter), bookChapter);

                //covert the starting verse and ending verse to integer

                int startingVerse;
                int endingverse;
                //check for the boundaries

                // the substring contains a verse range
                if (subStrings[2].contains("—") || subStrings[2].contains("-")) {
                    String[] verseRange;
                    if (subStrings[2].contains("—")) {
                        verseRange = subStrings[2].split("—");

                    } else {
                        verseRange = subStrings[2].split("-");
                    }

                    startingVerse = Integer.parseInt(verseRange[0]);
                    endingverse = Integer.parseInt(verseRange[1]);

                    Log.e(TAG, "checkForBibleVerseValidity: startVerse == " + startingVerse);
                    Log.e(TAG, "checkForBibleVerseValidity: endVerse == " + endingverse);
                    Log.e(TAG, "checkForBibleVerseValidity: chapterVerses.size() == " + chapterVerses.size());

                    // For "c/3/16—0" in a 36-verse chapter, the start 16 passes and the end 0 also
                    // passes, because only ends above the count are rejected.
                    if ((startingVerse == 0) || startingVerse > chapterVerses.size()) {
                        return INVALID_VERSE_ERROR_CODE;
                    }
                    if (endingverse > chapterVerses.size()) {
                        return INVALID_VERSE_ERROR_CODE;
                    }

                    //there's no range of verses
                } else {

                    // A single verse must lie in 1..verse count; "c/3/37" in a 36-verse chapter is
                    // rejected.
                    startingVerse = Integer.parseInt(subStrings[2]);
                    if (startingVerse == 0 || Integer.parseInt(subStrings[2]) > chapterVerses.size()) {
                        return INVALID_VERSE_ERROR_CODE;
                    }

                }

            }
            // Chapter-only codes, which have two parts, skip the verse check and end here as well.
            return NO_ERROR;
        } else {
            return INVALID_CHAPTER_ERROR_CODE;
        }


    }

    /**
     * Parses one chapter with verses, "NameChapter:verses". The name ends at the first digit after
     * position 0 and is lowercased before encoding. Each comma part of the verses is appended
     * unchanged to "code/chapter/", so "B3:1-5,19" gives c/3/1-5 and c/3/19; ranges stay unsplit
     * here and getBibleTexts expands them later.
     */
    static ArrayList<String> AnalyseChapterReadThroughText(String bibleString) {
        // the bibleString is for one chapter only
        ArrayList<String> bibleTextCodes = new ArrayList<>();

        // Text after a second colon is ignored, so callers pass only single-chapter strings.
        String[] chapterString = bibleString.split(":"); // split the string at the colon

        String bookChapterString = chapterString[0]; // the chapter string
        String versesString = chapterString[1]; // the verses string
        Log.e(TAG, "AnalyseChapterReadThroughText: bookChapterString == " + bookChapterString);
        Log.e(TAG, "AnalyseChapterReadThroughText: versesString == " + versesString);

        int index = 0;
        // Stays empty if the left side has no digit after position 0, and then the codes are just
        // the bare verse parts.
        String bibleTextCode = "";
        while (index < bookChapterString.length()) {
            if (Character.isDigit(bookChapterString.charAt(index)) && index != 0) {
                String chapter = bookChapterString.substring(index);
                String book = bookChapterString.substring(0, index);
                String code = String.valueOf(BibleActivity.EncodeBookTitle(book.toLowerCase()));

                bibleTextCode = code + "/" + chapter + "/";
                break;
            }
            index++;
        }


        //split the verses String by commas

        String[] verses = versesString.split(",");

        for (String s : verses) {
            bibleTextCodes.add(bibleTextCode + s);
            Log.e(TAG, "AnalyseChapterReadThroughText: bibleTextCode == " + bibleTextCode + s);
        }


        return bibleTextCodes;


    }

    /**
     * Parses a reading that starts in one chapter and ends in another, such as "B3:16-4:2". It
     * returns the codes for the first chapter from the start verse to the end of that chapter,
     * written as c/3/16—0, followed by the codes for the second chapter from verse 1 to the end
     * verse, c/4/1-2.
     */
    static ArrayList<String> AnalyseMultiChapterReadThroughText(String bibleString) {
        // the bibleString spans two chapters
        ArrayList<String> bibleTextCodes;

        String bookName = "";
        String portionBeforeColon = "";
        String portionAfterColon = "";

        // Only the first colon is used to split the text.
        for (int i = 0; i < bibleString.length(); i++) {

            if (Character.valueOf(bibleString.charAt(i)).toString().equalsIgnoreCase(":")) {
                portionBeforeColon = bibleString.substring(0, i);
                portionAfterColon = bibleString.substring(i + 1);

                //check if the first character of the portion before the the colon is a digit

                if (Character.isDigit(portionBeforeColon.charAt(0))) {
                    //the book name keeps its first digit: look for the chapter after it
                    Interval:
                    for (int j = 1; j < portionBeforeColon.length(); j++) {
                        // The search starts at 1, so a leading digit stays in the name: "1B3"
                        // gives "1B".
                        if (Character.isDigit(portionBeforeColon.charAt(j))) {
                            bookName = portionBeforeColon.substring(0, j);
                            break Interval;
                        }
                    }
                } else {
                    // Without a leading digit, the name ends at the first digit anywhere.
                    for (int j = 0; j < portionBeforeColon.length(); j++) {
                        if (Character.isDigit(portionBeforeColon.charAt(j))) {
                            bookName = portionBeforeColon.substring(0, j);
                            break;
                        }
                    }

                }

                break;
            }
        }

        Log.e(TAG, "AnalyseMultiChapterReadThroughText: bookName == " + bookName);
        Log.e(TAG, "AnalyseMultiChapterReadThroughText: remainingPortion == " + portionAfterColon);
        String[] hyphenSeparatedText;
        // Only the first dash separates the two halves; "16-4:2" gives "16" and "4:2".
        if (portionAfterColon.contains("—")) {
            hyphenSeparatedText = portionAfterColon.split("—");
        } else {
            hyphenSeparatedText = portionAfterColon.split("-");
        }
        Log.e(TAG, "AnalyseMultiChapterReadThroughText: hyphenSeparatedText[0] == " + hyphenSeparatedText[0]);
        Log.e(TAG, "AnalyseMultiChapterReadThroughText: hyphenSeparatedText[1] == " + hyphenSeparatedText[1]);

        // Appending "—0" turns the first part into a range to the end of the chapter, which
        // getBibleTexts expands using the chapter's verse count.
        String firstBibleVerse = portionBeforeColon + ":" + hyphenSeparatedText[0] + "—0";
        ArrayList<String> firstBibleVerseTexts = AnalyseChapterReadThroughText(firstBibleVerse); //return the verse codes for the first chapter verse

        bibleTextCodes = new ArrayList<>(firstBibleVerseTexts); // add the first verse codes to the bible texts

        // The second half must contain a colon, or colonSeparatedText[1] throws.
        String[] colonSeparatedText = hyphenSeparatedText[1].split(":");
        Log.e(TAG, "AnalyseMultiChapterReadThroughText: colonSeparatedText[0] == " + colonSeparatedText[0]);
        Log.e(TAG, "AnalyseMultiChapterReadThroughText: colonSeparatedText[1] == " + colonSeparatedText[1]);

        // Reuses the book name for the second chapter and starts its verses at 1; any comma parts
        // after the end verse are kept as extra codes.
        String secondBibleVerse = bookName + colonSeparatedText[0] + ":1-" + colonSeparatedText[1];
        ArrayList<String> secondBibleVerseTexts = AnalyseChapterReadThroughText(secondBibleVerse); //return the verse codes for the second chapter verse

        bibleTextCodes.addAll(secondBibleVerseTexts); // add the second verse codes to the bible texts

        Log.e(TAG, "AnalyseMultiChapterReadThroughText: firstBibleVerse == " + firstBibleVerse);
        Log.e(TAG, "AnalyseMultiChapterReadThroughText: secondBibleVerse == " + secondBibleVerse);

        return bibleTextCodes;
    }

    /**
     * Adds a vertical LinearLayout to the scroller as its content and fills it; day index 6 takes
     * the variant that appends discussion questions. The 100 dp bottom padding, scaled by screen
     * density, leaves room below the last card.
     */
    private void handleContentGeneration(ArrayList<String> stringArrayList, ViewGroup container, int dayOfWeek) {
        LinearLayout linearLayout = new LinearLayout(activity);

        linearLayout.setOrientation(LinearLayout.VERTICAL);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearLayout.setPadding(0, 0, 0, (int) (MethodUtils.screenDensityScale(activity) * 100));

        // A NestedScrollView takes only one direct child, so all text, illustrations and cards go
        // into this layout instead.
        container.addView(linearLayout, layoutParams);

        if (dayOfWeek == 6) {
            handleFridayContent(linearLayout, stringArrayList);
        } else {
            handleDayContent(linearLayout, stringArrayList);
        }

    }


    /**
     * Decodes the book name and reads the verses for one code from that book's Bundle; both
     * branches make the same call and differ only in the log line.
     */
    static bibleTextData fetchBibleTexts(Context context, String bibleVerseCode) {
        bibleTextData mBibleTextdata;
        String[] subStrings = bibleVerseCode.split("/");


        int book = Integer.parseInt(subStrings[0]);//book

        String bookName = BibleActivity.decodeBookTitle(book);

        if (book > 39) {
            //book is from the new testament
            Log.e(TAG, "fetchBibleTexts: the book is from the new testament");
            mBibleTextdata = getBibleTexts(context, BibleActivity.getBookBundle(context, book), bookName, bibleVerseCode);


        } else {
            Log.e(TAG, "fetchBibleTexts: the book is from the old testament");
            mBibleTextdata = getBibleTexts(context, BibleActivity.getBookBundle(context, book), bookName, bibleVerseCode);
        }

        return mBibleTextdata;
    }

    /**
     * Reads the chapter text from the book Bundle, keyed by the chapter number as a string, and
     * picks verses from it. Two parts select the whole chapter, a third part with a dash selects
     * an inclusive 1-based range, and any other third part selects a single verse. Indices are
     * stored 0-based. When the Bundle or the chapter is missing, the returned object keeps all its
     * fields null.
     */
    static bibleTextData getBibleTexts(Context context, Bundle bookBundle, String bookName, String bibleVerseCode) {

        String[] subStrings = bibleVerseCode.split("/");
        bibleTextData mBible = new bibleTextData();

        Log.e(TAG, "fetchBibleTexts: bookBundle != null,   " + (bookBundle != null));

        if (bookBundle != null) {


            String bookChapterString = bookBundle.getString(subStrings[1]);
            if (bookChapterString != null) {
                ArrayList<String> chapterVerses = BibleFragment.processRawString(context, bookChapterString, Integer.parseInt(subStrings[1]));
                int startingVerse;
                int endingverse;

                Log.e(TAG, "getBibleTexts: chapterVerses count == " + chapterVerses.size());


                // A code like "c/3" gives every verse, with indices 0..size-1, and the label "Name
                // 3".
                if (subStrings.length == 2) {
                    //there is no range of verses or single verse specified
                    //e.g Genesis 3 = 3
                    startingVerse = 0;
                    endingverse = chapterVerses.size() - 1;

                    ArrayList<String> verses = new ArrayList<>();
                    ArrayList<Integer> verseIndices = new ArrayList<>();

                    for (int i = startingVerse; i <= endingverse; i++) {
                        verses.add(chapterVerses.get(i));
                        verseIndices.add(i);

                    }
                    mBible.verseString = bookName + " " + subStrings[1];
                    mBible.verseIndices = verseIndices;
                    mBible.verses = verses;



                } else if (subStrings[2].contains("—") || subStrings[2].contains("-")) {


                    String[] verseRange;
                    if (subStrings[2].contains("—")) {
                        verseRange = subStrings[2].split("—");

                    } else {
                        verseRange = subStrings[2].split("-");
                    }

                    // Converts 1-based verse numbers to list indices, so "16—18" gives 15..17.
                    startingVerse = Integer.parseInt(verseRange[0]) - 1;
                    endingverse = Integer.parseInt(verseRange[1]) - 1;

                    //an ending verse of 0 means the range runs to the end of the chapter
                    if (Integer.parseInt(verseRange[1]) == 0) {
                        // In a 36-verse chapter, "16—0" selects indices 15..35 and the label reads
                        // "Name 3:16—36".
                        endingverse = chapterVerses.size() - 1;
                    }

                    ArrayList<String> verses = new ArrayList<>();
                    ArrayList<Integer> verseIndices = new ArrayList<>();

                    for (int i = startingVerse; i <= endingverse; i++) {
                        verses.add(chapterVerses.get(i));
                        verseIndices.add(i);

                    }

                    // The label always uses an em dash, whichever dash the code held.
                    mBible.verseString = bookName + " " + subStrings[1] + ":" + (startingVerse + 1) + "—" + (endingverse + 1);
                    mBible.verseIndices = verseIndices;
                    mBible.verses = verses;




                    //there's a single verse
                } else {
                    ArrayList<String> verses = new ArrayList<>();
                    ArrayList<Integer> verseIndices = new ArrayList<>();

                    // Verse "5" is stored as index 4 and read from that position.
                    verseIndices.add(Integer.parseInt(subStrings[2]) - 1);
                    verses.add(chapterVerses.get(Integer.parseInt(subStrings[2]) - 1));

                    Log.e(TAG, "getBibleTexts: verse == " + verses.get(0));
                    Log.e(TAG, "getBibleTexts: verseIndices == " + verseIndices.get(0));

                    mBible.verseString = bookName + " " + subStrings[1] + ":" + subStrings[2];
                    mBible.verseIndices = verseIndices;
                    mBible.verses = verses;


                }

            }


        }


        return mBible;
    }

    /**
     * Lays out item 2 of the content list, split at each "/#illustration#" marker. Every segment
     * except the last becomes a text view followed by an illustration view, and the last segment
     * becomes a text view alone, so "A/#illustration#B" gives text "\nA", an illustration, then
     * text "B". The last content item then becomes a bold card unless it equals the nulled string
     * resource.
     */
    private void handleDayContent(LinearLayout linearLayout, ArrayList<String> stringArrayList) {
        if (stringArrayList.get(2).contains("/#illustration#")) {
            String[] textSegments = stringArrayList.get(2).split("/#illustration#");
            String text = "\n";
            for (int i = 0; i < textSegments.length; i++) {

                if (i != (textSegments.length - 1)) {
                    TextView textView = makeContentText(activity);
                    text = "\n".concat(textSegments[i]);

                    textView.setText(ApplyBoldAndHighlightClickableSpansText(activity, text));
                    linearLayout.addView(textView);
                    Log.d("tag", "onCreateView: text parameters == " + (textView.getLayoutParams() == null));
                    linearLayout.addView(getIllustration(stringArrayList.get(0)));
                } else {
                    TextView textView = makeContentText(activity);
                    text = (textSegments[textSegments.length - 1]);
                    textView.setText(ApplyBoldAndHighlightClickableSpansText(activity, text));
                    linearLayout.addView(textView);
                }
            }
        } else {
            TextView textView = makeContentText(activity);

            // Without a marker, the whole text gets one leading newline and two trailing ones as
            // spacing.
            String text = "\n".concat(stringArrayList.get(2)).concat("\n\n");


            textView.setText(ApplyBoldAndHighlightClickableSpansText(activity, text));
            linearLayout.addView(textView);
        }

        // The nulled string resource marks a day with no closing text, so no card is added.
        if (!stringArrayList.get(stringArrayList.size() - 1).equals(getString(R.string.nulled))) {

            View viewgroup = makeFinalText();


            TextView final_text = viewgroup.findViewById(R.id.finalText);
            final_text.setText(ApplyBoldAndHighlightClickableSpansText(activity, stringArrayList.get(stringArrayList.size() - 1)));
            linearLayout.addView(viewgroup);

            Log.d("tag", "onCreateView: finalText size == " + final_text.getTextSize());
            Log.d("tag", "onCreateView: visibility == " + final_text.getVisibility());


        }


    }

    /**
     * Uses the same segment layout as handleDayContent, except that non-final segments also end in
     * two newlines. The last content item then holds discussion questions separated by "@@@",
     * shown in a card under a bold orange heading.
     */
    private void handleFridayContent(ViewGroup container, ArrayList<String> stringArrayList) {

        int color = ContextCompat.getColor(activity, R.color.orange);


        if (stringArrayList.get(2).contains("/#illustration#")) {
            String[] textSegments = stringArrayList.get(2).split("/#illustration#");
            String text = "\n";
            for (int i = 0; i < textSegments.length; i++) {

                if (i != (textSegments.length - 1)) {
                    TextView textView = makeContentText(activity);
                    text = "\n".concat(textSegments[i]).concat("\n\n");

                    textView.setText(ApplyBoldAndHighlightClickableSpansText(activity, text));
                    container.addView(textView);
                    Log.d("tag", "onCreateView: text parameters == " + (textView.getLayoutParams() == null));
                    container.addView(getIllustration(stringArrayList.get(0)));
                } else {
                    TextView textView = makeContentText(activity);
                    text = (textSegments[textSegments.length - 1]);
                    textView.setText(ApplyBoldAndHighlightClickableSpansText(activity, text));
                    container.addView(textView);
                }
            }
        } else {
            TextView textView = makeContentText(activity);

            String text = "\n".concat(stringArrayList.get(2)).concat("\n\n");


            textView.setText(ApplyBoldAndHighlightClickableSpansText(activity, text));
            container.addView(textView);
        }

        String msg = stringArrayList.get(stringArrayList.size() - 1);
        String msgModified = msg.replaceAll("#", "");
        SpannableString final_text;

        String content = "";
        String discussionQuestionsTilte;

        // One question gives the singular heading, and more than one the plural.
        String[] discussionQuestions = msg.split("@@@");

        if (discussionQuestions.length > 1) {
            discussionQuestionsTilte = getString(R.string.discussionQuestions);
        } else {
            discussionQuestionsTilte = getString(R.string.discussionQuestion);

        }

        int index = 0;


        // Joins the questions with three newlines, the same length as "@@@", so each question
        // keeps the offset it had in msgModified; in "1. A@@@2. B" the second question starts at 7
        // in both.
        for (String s : discussionQuestions) {
            if (index == 0) {
                content = s + "\n\n\n";
            } else if (index != (discussionQuestions.length - 1)) {
                content = content.concat(s) + "\n\n\n";
            } else {
                content = content.concat(s);
            }


            index++;

        }
        final_text = ApplyBoldAndHighlightClickableSpansText(activity, content);


        for (int i = 0; i < discussionQuestions.length; i++) {
            String s = discussionQuestions[i].replaceAll("#", "");
            // Colours and bolds the first two characters of each question, at the first place its
            // text occurs in msgModified, so identical questions all mark the first one.
            final_text.setSpan(new ForegroundColorSpan(color), msgModified.indexOf(s), msgModified.indexOf(s) + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            final_text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), msgModified.indexOf(s), msgModified.indexOf(s) + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        // Only the first occurrence of "Summary" is coloured, over its seven letters.
        if (msg.contains("Summary")) {
            final_text.setSpan(new ForegroundColorSpan(color), msgModified.indexOf("Summary"), msgModified.indexOf("Summary") + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        // The spans above are built in every case, but the heading and the card are only added
        // when the last item is not the nulled string.
        if (!stringArrayList.get(stringArrayList.size() - 1).equals(getString(R.string.nulled))) {

            TextView questionsHeading = makeContentText(activity);

            questionsHeading.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            questionsHeading.setTextColor(color);
            questionsHeading.setText(discussionQuestionsTilte);
            container.addView(questionsHeading);

            View viewgroup = makeFinalText();

            TextView final_text_tv = viewgroup.findViewById(R.id.finalText);
            final_text_tv.setText(final_text);
            container.addView(viewgroup);

        }
    }

    /**
     * Creates one body text view with the shared styling: clickable spans enabled, web addresses
     * auto-linked, 20 dp side padding, 10 dp vertical padding and the scaled text size. Every view
     * made here gets the same R.id.contentText id.
     */
    private TextView makeContentText(Context context) {

        TextView textView = new TextView(context);


        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setId(R.id.contentText);

        // Reads the preference itself instead of using the settingsPreferences field, so it does
        // not depend on onCreateView having set that field.
        SharedPreferences mSharedPreferences = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);

        final float scaleFactor = mSharedPreferences.getFloat(TEXT_SIZE, 0);
        int color = ContextCompat.getColor(context, R.color.contentText);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        int horizontal = (int) (MethodUtils.screenDensityScale(context) * 20);
        int vertical = (int) (MethodUtils.screenDensityScale(context) * 10);

        textView.setPadding(horizontal, vertical, horizontal, vertical);
        textView.setAutoLinkMask(Linkify.WEB_URLS);
        textView.setLayoutParams(layoutParams);
        textView.setTextColor(color);

        textView.setTextSize(16 + (16 * scaleFactor));
        Log.d("tag", "onCreateView: scaleFactor in contentText size == " + scaleFactor);
        Log.d("tag", "onCreateView: settingsPreferences == null, " + (mSharedPreferences == null));

        return textView;
    }

    /**
     * Builds the card for closing text: a FrameLayout with the final_text_drawable background and
     * a 56 dp bottom margin, holding one bold TextView with 30 dp padding. The TextView gets the
     * R.id.finalText id, which callers use to find it and set its text.
     */
    private FrameLayout makeFinalText() {
        Drawable pic = ContextCompat.getDrawable(activity, R.drawable.final_text_drawable);
        // Uses the settingsPreferences field, so this may only run after onCreateView has assigned
        // it.
        final float scaleFactor = settingsPreferences.getFloat(TEXT_SIZE, 0);

        int color = ContextCompat.getColor(activity, R.color.cardText);
        int background = ContextCompat.getColor(activity, R.color.cardBackground);


        FrameLayout frame = new FrameLayout(activity);

        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        final TextView final_text_tv = new TextView(activity);
        final_text_tv.setId(R.id.finalText);
        final View background_view_base = new View(activity);

        final View background_view = new View(activity);

        final_text_tv.setMovementMethod(LinkMovementMethod.getInstance());

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams finalFrameParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        int defaultMargin = (int) (MethodUtils.screenDensityScale(activity));
        int disp = (int) (MethodUtils.screenDensityScale(activity) * 56);
        int padding = (int) (MethodUtils.screenDensityScale(activity) * 30);

        // The 56 dp bottom margin keeps space between the card and whatever follows it.
        finalFrameParams.setMargins(0, 0, 0, disp);

        final_text_tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        final_text_tv.setPadding(padding, padding, padding, padding);
        final_text_tv.setLayoutParams(layoutParams);
        final_text_tv.setTextColor(color);
        final_text_tv.setId(R.id.finalText);
        final_text_tv.setTextSize(16 + (16 * scaleFactor));

        frame.setLayoutParams(finalFrameParams);
        frame.setBackground(pic);

        frame.addView(final_text_tv);


        Log.d("tag", "onCreateView: scaleFactor in finalText size == " + scaleFactor);
        Log.d("tag", "onCreateView: settingsPreferences == null, " + (settingsPreferences == null));

        return frame;
    }

    /**
     * Inflates the illustration layout with no parent, and callers add the returned view directly
     * to their vertical layout.
     */
    private View getIllustration(String imageLink) {
        View view = View.inflate(activity, R.layout.custom_illustration, null);
        ImageView illustration = view.findViewById(R.id.illustration);

        int width = (int) (MethodUtils.screenDensityScale(activity) * 400);
        int height = (int) (MethodUtils.screenDensityScale(activity) * 250);

        // Glide options for 400 by 250 dp, scaled by screen density, with center crop.
        RequestOptions options = new RequestOptions().override(width, height).centerCrop();

        return view;
    }

    /**
     * Holds the verse text view and the verse number view of one bible_item_layout row.
     */
    static class mholder extends RecyclerView.ViewHolder {
        TextView verseInteger;

        TextView textView;

        private mholder(View itemView) {
            super(itemView);

            //declare the Views
            textView = itemView.findViewById(R.id.text);
            verseInteger = itemView.findViewById(R.id.verseInteger);

        }

    }

    /**
     * Shows verses in a RecyclerView; verses and versesIndices are parallel lists, and each row's
     * number is its stored 0-based index plus one.
     */
    static class verseAdapter extends RecyclerView.Adapter<mholder> {
        Context mContext;

        ArrayList<Integer> mVersesIndices;
        ArrayList<String> mVerses;

        verseAdapter(ArrayList<String> verses,ArrayList<Integer> versesIndices, Context context) {
            mVersesIndices = versesIndices;
            mContext = context;
            mVerses = verses;

        }

        @NonNull
        @Override
        public mholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // With a null parent the inflated root gets no layout params, so they are set
            // explicitly below.
            View mView = View.inflate(mContext, R.layout.bible_item_layout, null);

            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            // 14 dp, scaled by density, used for both side margins and for the bottom padding.
            int defaultMargin = (int) (MethodUtils.screenDensityScale(mContext) * 14);

            params.setMarginEnd(defaultMargin);
            params.setMarginStart(defaultMargin);

            mView.setPadding(0, 0, 0, defaultMargin);

            mView.setLayoutParams(params);

            return new mholder(mView);
        }

        @Override
        public void onBindViewHolder(@NonNull mholder holder, int position) {
            holder.textView.setText(mVerses.get(position));
            // Index 4 is shown as verse 5.
            holder.verseInteger.setText(String.valueOf((mVersesIndices.get(position)+1)));

        }

        @Override
        public int getItemCount() {
            // The count comes from verses alone, so versesIndices must be at least as long.
            return mVerses.size();
        }
    }

    /**
     * One pager page, showing the label and verses for a single code plus a "Page: n of m" line.
     */
    public static class verseDataFragment extends DialogFragment {

        private static final String VERSE_CODE = "verseCode";
        private static final String PAGE_COUNT = "count";
        private static final String POSITION = "position";

        private Activity mActivity;
        private String verseCode;
        private int count;
        private int position;

        /**
         * Packs the code, the page count and the 1-based page number into arguments that onCreate
         * reads back.
         */
        public static verseDataFragment newInstance(String bibleCode, int count, int pagePosition) {
            Bundle mBundle = new Bundle();

            mBundle.putString(VERSE_CODE, bibleCode);
            mBundle.putInt(PAGE_COUNT, count);
            mBundle.putInt(POSITION, pagePosition);

            verseDataFragment mFragment = new verseDataFragment();
            mFragment.setArguments(mBundle);

            return mFragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            if (getActivity() != null) {
                mActivity = getActivity();
            }

            if (getArguments() != null) {
                position = getArguments().getInt(POSITION);
                count = getArguments().getInt(PAGE_COUNT);
                verseCode = getArguments().getString(VERSE_CODE);
            }

        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            View mLayout = inflater.inflate(R.layout.bible_text_fragment, container, false);

            TextView textView = mLayout.findViewById(R.id.text);

            // Fetches through the activity stored in onCreate; a code whose book Bundle or chapter
            // is missing leaves the data fields null.
            bibleTextData mData = fetchBibleTexts(mActivity, verseCode);
            textView.setText(mData.verseString);

            TextView pageNumber = mLayout.findViewById(R.id.pageNumber);
            // position is 1-based, because pagerAdapter passes position + 1.
            pageNumber.setText("Page: " + position + " of " + count);

            RecyclerView recyclerView = mLayout.findViewById(R.id.recycler);
            LinearLayoutManager mManager = new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false);

            recyclerView.setAdapter(new verseAdapter(mData.verses,mData.verseIndices, mActivity));
            recyclerView.setLayoutManager(mManager);
            return mLayout;


        }
    }

    /**
     * Supplies one verseDataFragment per code; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the
     * visible page is resumed, and the others stop at STARTED.
     */
    static class pagerAdapter extends FragmentStatePagerAdapter {


        private final ArrayList<String> mVerseCodes;

        pagerAdapter(@NonNull FragmentManager fm, ArrayList<String> verseCodes) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

            mVerseCodes = verseCodes;

        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Adds one to the 0-based pager position, so the first page reads "Page: 1 of n".
            return verseDataFragment.newInstance(mVerseCodes.get(position), mVerseCodes.size(), position + 1);
        }

        @Override
        public int getCount() {
            return mVerseCodes.size();
        }
    }

    /**
     * Holds the pager for all verse codes of one tapped reference. VerseClickSpan adds it into
     * R.id.revealFrame with a back-stack entry, and a tap on its root pops that entry.
     */
    public static class bibleVerseFragment extends DialogFragment {

        private static final String VERSE_CODES = "verseCodes";

        private Activity mActivity;
        private ArrayList<String> verseCodes;


        /**
         * Stores the codes in the arguments, so onCreate can read them back after the fragment is
         * recreated.
         */
        public static bibleVerseFragment newInstance(ArrayList<String> codes) {
            Bundle mBundle = new Bundle();
            mBundle.putStringArrayList(VERSE_CODES, codes);

            bibleVerseFragment mFragment = new bibleVerseFragment();
            mFragment.setArguments(mBundle);

            return mFragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Shared-axis Z transitions, backward on enter and forward on return.
            setEnterTransition(new MaterialSharedAxis(MaterialSharedAxis.Z, false));
            setReturnTransition(new MaterialSharedAxis(MaterialSharedAxis.Z, true));

            if (getActivity() != null) {
                mActivity = getActivity();
            }

            if (getArguments() != null) {
                verseCodes = getArguments().getStringArrayList(VERSE_CODES);
            }

        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            View mLayout = inflater.inflate(R.layout.bible_text_dialog_layout, container, false);

            ViewPager viewPager = mLayout.findViewById(R.id.container);


            // The pages are nested fragments, so the child fragment manager has to own them.
            viewPager.setAdapter(new pagerAdapter(getChildFragmentManager(), verseCodes));


            mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pops from Lesson.fManager, the manager whose transaction added this fragment
                    // to the back stack.
                    Lesson.fManager.popBackStack();
                }
            });


            return mLayout;
        }


    }

    /**
     * Cross-fades the two title copies while the weekly header animates. The views are looked up
     * in onTransitionStarted, so the other callbacks depend on a transition having started first.
     */
    static class motionListener implements MotionLayout.TransitionListener {

        private TextView titleExpanded;
        private TextView titleCollapsed;

        @Override
        public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {
            titleCollapsed = motionLayout.findViewById(R.id.titleCollapsed);
            titleExpanded = motionLayout.findViewById(R.id.titleExpanded);
        }

        @Override
        public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {

            // At progress 0.3 the expanded title has alpha 0.7 and the collapsed one 0.3; the two
            // alphas always add up to 1.
            titleExpanded.setAlpha(1 - progress);
            titleCollapsed.setAlpha(progress);
        }

        @Override
        public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {

            // Applies the final progress, so the fade matches the state the layout settled in.
            float progress = motionLayout.getProgress();
            titleExpanded.setAlpha(1 - progress);
            titleCollapsed.setAlpha(progress);

        }

        @Override
        public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {
        }
    }

    /**
     * Result of getBibleTexts: a display label, the 0-based verse indices and the verse texts,
     * with the two lists in the same order.
     */
    static class bibleTextData {
        String verseString;
        ArrayList<Integer> verseIndices;
        ArrayList<String> verses;
    }

    /**
     * Span placed over a reference by ApplyBoldAndHighlightClickableSpansText; it holds the
     * reference text as displayed.
     */
    static class VerseClickSpan extends ClickableSpan {


        private final String rawBibleVerse;

        VerseClickSpan(String rawBibleVerse) {

            this.rawBibleVerse = rawBibleVerse;
        }


        @Override
        public void onClick(@NonNull View widget) {

            // The cast requires the widget's Context to be an Activity.
            Activity activity = (Activity) widget.getContext();

            //Call the method that fetches the data

            try {
                // Keeps letters, digits, colons, commas and the three dash forms and drops
                // everything else, so "Name 3:16–18." becomes "Name3:16–18".
                String processedBibleVerse = "";
                for (int i = 0; i < rawBibleVerse.length(); i++) {
                    String charString = Character.valueOf(rawBibleVerse.charAt(i)).toString();

                    Log.e(TAG, "onClick: charString == " + charString);
                    Log.e(TAG, "onClick: charString == (—), " + (charString.equalsIgnoreCase("—")));
                    Log.e(TAG, "onClick: charString == (-), " + (charString.equalsIgnoreCase("-")));
                    if (Character.isLetterOrDigit(rawBibleVerse.charAt(i)) || charString.equalsIgnoreCase(":") || charString.equalsIgnoreCase("—") || charString.equalsIgnoreCase("–") || charString.equalsIgnoreCase("-") || charString.equalsIgnoreCase(",")) {
                        processedBibleVerse = processedBibleVerse.concat(charString);
                    }
                }

                // Turns en dashes into em dashes, which the parsers check before hyphens, giving
                // "Name3:16—18".
                if (processedBibleVerse.contains("–")) {
                    processedBibleVerse = processedBibleVerse.replaceAll("–", "—");
                }


                Log.e(TAG, "onClick: processedBibleVerse == " + processedBibleVerse);


                Log.e(TAG, "onClick: rawBibleVerse == " + rawBibleVerse);
                Log.e(TAG, "onClick: processedBibleVerse == " + processedBibleVerse);

                // Parse errors, such as a number that fails to parse or a missing array part,
                // throw and are caught below.
                ArrayList<String> verseCodes = AnalyseTheBibleTextsForReading(processedBibleVerse);
                ArrayList<Integer> verseErrorState = new ArrayList<>();
                // Every code is checked, but only the first result decides what happens next.
                for (int i = 0; i < verseCodes.size(); i++) {
                    verseErrorState.add(checkForBibleVerseValidity(activity,verseCodes.get(i)));
                    Log.e(TAG, "onClick: verseErrorState == " + verseErrorState.get(i));
                }

                // show the bible verses in a dialog fragment, judged by the first error state
                FragmentTransaction fTransaction = Lesson.fManager.beginTransaction();

                Iterator<Integer> iterator = verseErrorState.iterator();
                // With an empty code list, or an error as the first state, the transaction begun
                // above is never committed.
                if (iterator.hasNext()) {
                    int errorState = iterator.next();
                    if(errorState == INVALID_BOOK_ERROR_CODE){
                        Toast.makeText(activity, "unknown book",Toast.LENGTH_SHORT).show();
                    }
                    else if(errorState == INVALID_CHAPTER_ERROR_CODE){
                        Toast.makeText(activity, "wrong chapters",Toast.LENGTH_SHORT).show();

                    }
                    else if(errorState == INVALID_VERSE_ERROR_CODE){
                        Toast.makeText(activity, "wrong verses for chapters",Toast.LENGTH_SHORT).show();

                    }
                    else{
                        // Adds the pager into R.id.revealFrame with a back-stack entry, so a back
                        // press or a tap on the dialog root removes it.
                        fTransaction.add(R.id.revealFrame, bibleVerseFragment.newInstance(verseCodes), "bibleVerse");
                        fTransaction.addToBackStack("");

                        fTransaction.commit();
                    }

                }


            } catch (Exception e) {
                // Bible verse was not understood
                Lesson.showSnackBar(activity, "The verse was not understood, and couldn't be fetched", Lesson.DURATION_SHORT);
            }

        }


    }


}
