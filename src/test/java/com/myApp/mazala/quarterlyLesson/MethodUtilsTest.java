/*
 * Unit checks for MethodUtils helpers and the lesson table, run under Robolectric for Android
 * types. The tests cover the "Month, d, yyyy" date form, the bold markup, the creation of a day
 * table and the saving and deleting of a wallpaper.
 */
package com.myApp.mazala.quarterlyLesson;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MethodUtilsTest {

    @Test
    public void dateHelpersRoundTripTheStoredDateForm() {
        // The month comes back zero-based and the day and year as written: October gives 9.
        int[] indices = MethodUtils.getMonthAndDateIndicesFromString("October, 3, 2026");
        assertArrayEquals(new int[]{9, 3, 2026}, indices);
        assertEquals("October, 3, 2026", MethodUtils.getMonths().get(indices[0]) + ", " + indices[1] + ", " + indices[2]);
        assertEquals(MethodUtils.getMonths().get(0), MethodUtils.getMonthString(0));
        // This helper takes a zero-based month and returns Calendar constants; 3 October 2026 is a
        // Saturday.
        assertEquals(Calendar.SATURDAY, MethodUtils.getDayOfTheWeekIndex(9, 3, 2026));
        assertEquals(Calendar.FRIDAY, MethodUtils.getDayOfTheWeekIndex(9, 2, 2026));
        assertEquals("Saturday", MethodUtils.getDayOfTheWeek(Calendar.SATURDAY));
        // Here the month is one-based: 2 is February, with 29 days in leap year 2024 and 28 in
        // 2026.
        assertEquals(29, MethodUtils.getNoOfDays(2, 2024));
        assertEquals(28, MethodUtils.getNoOfDays(2, 2026));
        // Numbers below ten get a leading zero, and two-digit values pass through unchanged.
        assertEquals("05", MethodUtils.convertIntegerToZeroPadded(5));
        assertEquals("81", MethodUtils.convertIntegerToZeroPadded(81));
    }

    @Test
    public void boldMarkupAgreesWithTheTextWithoutMarkers() {
        String marked = "Read **this** in #John 3:16# and **that**.";
        SpannableString bold = MethodUtils.boldTheText(marked);
        // The stripped text equals the plain text with the markers removed, so span offsets refer
        // to that text.
        assertEquals(MethodUtils.removeTextBoldMarkers(marked), bold.toString());
        // Only the ** pairs are removed; the # markers around the verse stay.
        assertEquals("Read this in #John 3:16# and that.", bold.toString());
        StyleSpan[] spans = bold.getSpans(0, bold.length(), StyleSpan.class);
        // One bold span for each ** pair.
        assertEquals(2, spans.length);
        assertEquals(Typeface.BOLD, spans[0].getStyle());
        assertEquals("this", bold.subSequence(bold.getSpanStart(spans[0]), bold.getSpanEnd(spans[0])).toString());
        assertEquals("that", bold.subSequence(bold.getSpanStart(spans[1]), bold.getSpanEnd(spans[1])).toString());
        // Removes the character at the given index.
        assertEquals("John", MethodUtils.charRemoveAt("#John", 0));
    }

    @Test
    public void lessonTableTakesADayRowAndIsCreatedTwiceWithoutError() {
        SQLiteDatabase db = new databaseForLessonHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.execSQL(databaseForLessonHelper.createLessonTableSqlStatement("quarter2"));
        // A second create of the same table must not throw.
        db.execSQL(databaseForLessonHelper.createLessonTableSqlStatement("quarter2"));
        ContentValues values = new ContentValues();
        values.put("number", 0);
        values.put("dateToday", "October, 3, 2026");
        values.put("title", "A title");
        values.put("memoryText", "A verse");
        db.insert("quarter2", null, values);
        // Days are looked up by their stored date string.
        Cursor cursor = db.query("quarter2", new String[]{"title"}, "dateToday=?", new String[]{"October, 3, 2026"}, null, null, null);
        cursor.moveToFirst();
        assertEquals("A title", cursor.getString(0));
        cursor.close();
        db.close();
    }

    @Test
    public void wallpaperIsSavedThenDeleted() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // The saved file's path goes into the "Settings" preferences under "wallpaperFilePath".
        MethodUtils.saveWallpaperBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), context);
        String path = settings.getString("wallpaperFilePath", null);
        assertNotNull(path);
        File file = new File(path);
        assertEquals(true, file.exists());
        MethodUtils.deleteWallpaperBitmap(context);
        // Deleting removes both the file and its stored path.
        assertFalse(file.exists());
        assertNull(settings.getString("wallpaperFilePath", null));
    }
}
