package com.myApp.mazala.quarterlyLesson;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.transition.TransitionManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.transition.MaterialSharedAxis;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Static helpers shared by the app: screen metrics, network state, dates in the stored
 * "Month, d, yyyy" form, bitmaps and the wallpaper file, pager transitions and the lesson text
 * bold markup.
 */
public class MethodUtils {

    private static final String TAG = "MethodUtils";

    /**
     * Marks a bold run in lesson text, on both sides: "a **bold** word". '#' is not a bold marker;
     * it marks Bible references.
     */
    private static final String BOLD_MARKER = "**";

    private static final String[] MONTHS = {"January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"};

    private static final String[] DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday",
            "Friday", "Saturday"};

    private static final String WALLPAPER_FILE = "customWallpaper.jpg";

    private static final String WALLPAPER_PATH_KEY = "wallpaperFilePath";

    /**
     * The blur works on a copy scaled down by this factor, which also widens the blur.
     */
    private static final float BLUR_SCALE = 0.25f;

    private MethodUtils() {
    }

    /**
     * The display density, the factor from dp to px.
     */
    public static float screenDensityScale(Context context) {
        return getDisplayMetrics(context).density;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * True when there is an active network and it is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Today's day of the month.
     */
    public static int getCurrDate() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Today's month, 1-based: January is 1.
     */
    public static int getCurrMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getCurrYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * The 12 month names, January first. Every stored date is built from them.
     */
    public static List<String> getMonths() {
        return new ArrayList<>(Arrays.asList(MONTHS));
    }

    /**
     * The name of a 0-based month, the same as getMonths().get(month).
     */
    public static String getMonthString(int month) {
        return MONTHS[month];
    }

    /**
     * Reads "Month, d, yyyy" (e.g. "October, 3, 2026") into {0-based month, day, year}.
     */
    public static int[] getMonthAndDateIndicesFromString(String date) {
        String[] parts = date.split(",");
        int month = getMonths().indexOf(parts[0].trim());
        return new int[]{month, Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim())};
    }

    /**
     * The Calendar.DAY_OF_WEEK of a date (Sunday 1 ... Saturday 7). month is 0-based.
     */
    public static int getDayOfTheWeekIndex(int month, int date, int year) {
        return new GregorianCalendar(year, month, date).get(Calendar.DAY_OF_WEEK);
    }

    /**
     * The name of a Calendar.DAY_OF_WEEK index, for display.
     */
    public static String getDayOfTheWeek(int dayIndex) {
        return DAYS[dayIndex - 1];
    }

    /**
     * The number of days in a month, leap years included. month is 1-based.
     */
    public static int getNoOfDays(int month, int year) {
        return new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Pads 0..9 with a leading zero (1 gives "01"); other numbers are unchanged.
     */
    public static String convertIntegerToZeroPadded(int number) {
        return (number >= 0 && number < 10) ? "0" + number : String.valueOf(number);
    }

    /**
     * A picture of a laid-out view at its current size.
     */
    public static Bitmap getViewBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()),
                Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A blurred copy of bitmap, made with a box blur on a scaled-down copy. The source is left
     * untouched, and all state is local, so worker threads may call it.
     */
    public static BitmapDrawable BlurProcessor(Context context, Bitmap bitmap, int radius) {
        int width = Math.max(1, Math.round(bitmap.getWidth() * BLUR_SCALE));
        int height = Math.max(1, Math.round(bitmap.getHeight() * BLUR_SCALE));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // A mutable ARGB_8888 copy, as hardware or other configs allow no pixel access.
        Bitmap blurred = scaled.copy(Bitmap.Config.ARGB_8888, true);

        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        blurred.getPixels(pixels, 0, width, 0, 0, width, height);
        // Two rounds of box blur come close to a gaussian blur.
        for (int round = 0; round < 2 && radius > 0; round++) {
            boxBlurRowsTransposed(pixels, buffer, width, height, radius);
            boxBlurRowsTransposed(buffer, pixels, height, width, radius);
        }
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return new BitmapDrawable(context.getResources(), blurred);
    }

    /**
     * Box-blurs each row of in (width x height) and writes it as a column of out (height x width),
     * so a second call with width and height swapped blurs the columns and restores the layout.
     */
    private static void boxBlurRowsTransposed(int[] in, int[] out, int width, int height, int radius) {
        int window = radius * 2 + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int[] sums = new int[4];
            for (int i = -radius; i <= radius; i++)
                addPixel(sums, in[row + Math.min(Math.max(i, 0), width - 1)], 1);
            for (int x = 0; x < width; x++) {
                out[x * height + y] = (sums[0] / window) << 24 | (sums[1] / window) << 16
                        | (sums[2] / window) << 8 | (sums[3] / window);
                addPixel(sums, in[row + Math.min(x + radius + 1, width - 1)], 1);
                addPixel(sums, in[row + Math.max(x - radius, 0)], -1);
            }
        }
    }

    /**
     * Adds (sign 1) or removes (sign -1) a pixel's alpha, red, green and blue to the sums.
     */
    private static void addPixel(int[] sums, int pixel, int sign) {
        sums[0] += sign * (pixel >>> 24);
        sums[1] += sign * ((pixel >> 16) & 0xff);
        sums[2] += sign * ((pixel >> 8) & 0xff);
        sums[3] += sign * (pixel & 0xff);
    }

    /**
     * Writes the chosen wallpaper to the app's files and stores its path under
     * "Settings"/"wallpaperFilePath", where the launcher loads it from at start.
     */
    public static void saveWallpaperBitmap(Bitmap bitmap, Context context) {
        File file = new File(context.getFilesDir(), WALLPAPER_FILE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e(TAG, "saveWallpaperBitmap: " + e.getMessage());
            return;
        }
        getSettings(context).edit().putString(WALLPAPER_PATH_KEY, file.getAbsolutePath()).apply();
    }

    /**
     * Deletes the saved wallpaper file and its stored path, so the launcher falls back to the
     * built-in wallpaper at "wallpaperIndex".
     */
    public static void deleteWallpaperBitmap(Context context) {
        SharedPreferences settings = getSettings(context);
        String path = settings.getString(WALLPAPER_PATH_KEY, null);
        if (path != null && !new File(path).delete())
            Log.e(TAG, "deleteWallpaperBitmap: nothing deleted at " + path);
        settings.edit().remove(WALLPAPER_PATH_KEY).apply();
    }

    private static SharedPreferences getSettings(Context context) {
        return context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    /**
     * Moves pager to page with a forward X shared-axis transition of frame.
     */
    public static void layoutPagerTransition(FrameLayout frame, ViewPager pager, int page) {
        pagerTransition(frame, pager, page, true);
    }

    /**
     * Moves pager to page with a backward X shared-axis transition of frame.
     */
    public static void layoutPagerBackTransition(FrameLayout frame, ViewPager pager, int page) {
        pagerTransition(frame, pager, page, false);
    }

    /**
     * The page change must follow beginDelayedTransition for it to be animated. With no frame
     * the page is just set.
     */
    private static void pagerTransition(FrameLayout frame, ViewPager pager, int page, boolean forward) {
        if (frame != null)
            TransitionManager.beginDelayedTransition(frame, new MaterialSharedAxis(MaterialSharedAxis.X, forward));
        pager.setCurrentItem(page, false);
    }

    /**
     * The text without its bold markers ("**"). It matches boldTheText character for character.
     */
    public static String removeTextBoldMarkers(String text) {
        return text.replace(BOLD_MARKER, "");
    }

    /**
     * The text of removeTextBoldMarkers, with a bold span over each run between a pair of
     * markers: "a **bold** word" gives "a bold word" with "bold" in bold. An unpaired last marker
     * is dropped without bolding.
     */
    public static SpannableString boldTheText(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int from = 0;
        int open = -1;
        int marker = text.indexOf(BOLD_MARKER);
        while (marker >= 0) {
            builder.append(text, from, marker);
            if (open < 0) {
                open = builder.length();
            } else {
                if (builder.length() > open)
                    builder.setSpan(new StyleSpan(Typeface.BOLD), open, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                open = -1;
            }
            from = marker + BOLD_MARKER.length();
            marker = text.indexOf(BOLD_MARKER, from);
        }
        builder.append(text, from, text.length());
        return new SpannableString(builder);
    }

    /**
     * The string without the character at index.
     */
    public static String charRemoveAt(String text, int index) {
        return new StringBuilder(text).deleteCharAt(index).toString();
    }
}
