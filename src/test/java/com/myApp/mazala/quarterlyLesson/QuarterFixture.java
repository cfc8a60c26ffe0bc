package com.myApp.mazala.quarterlyLesson;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test data: writes lesson quarters through the Firestore replacement's own set(), in the shapes
 * that the download reads. Quarter q of year y starts on the Saturday on or before the first day
 * of its first month; quarter 1's start date carries the year before (the app adds one to its
 * January to March dates).
 */
class QuarterFixture {

    static final String[] TITLES = {"First Quarter Title", "Second Quarter Title",
            "Third Quarter Title", "Fourth Quarter Title"};

    /** The year whose quarters the fixture writes for quarter q: next year's 1 to 3 once this year's quarter 4 has ended. */
    static int yearOf(int quarter) {
        int year = MethodUtils.getCurrYear();
        if (quarter < 4 && today().after(lastDay(4, year)))
            return year + 1;
        return year;
    }

    /** The quarter, 1 to 4, that the download takes as the latest: the first whose last day is not past. */
    static int currentQuarter() {
        for (int q = 1; q <= 4; q++)
            if (!today().after(lastDay(q, yearOf(q))))
                return q;
        return 4;
    }

    /** The stored start date, "Month, d, yyyy", of quarter q. */
    static String startDate(int quarter) {
        Calendar start = start(quarter, yearOf(quarter));
        int storedYear = quarter == 1 && start.get(Calendar.MONTH) < 3 ? start.get(Calendar.YEAR) - 1 : start.get(Calendar.YEAR);
        return MethodUtils.getMonthString(start.get(Calendar.MONTH)) + ", " + start.get(Calendar.DAY_OF_MONTH) + ", " + storedYear;
    }

    /** The 91 dates of quarter q, "Month, d, yyyy", as the app generates them. */
    static List<String> dates(int quarter) {
        List<String> dates = new ArrayList<>();
        Calendar day = start(quarter, yearOf(quarter));
        for (int i = 0; i < 91; i++) {
            dates.add(MethodUtils.getMonthString(day.get(Calendar.MONTH)) + ", " + day.get(Calendar.DAY_OF_MONTH) + ", " + day.get(Calendar.YEAR));
            day.add(Calendar.DATE, 1);
        }
        return dates;
    }

    /** The title of day index i (0..90) in the data. */
    static String dayTitle(int quarter, int day) {
        return "Q" + quarter + " day " + (day + 1) + " title";
    }

    /** Writes the four quarter documents (state, QuarterStartDate, QuarterTitle). */
    static void writeQuarterDocuments() {
        for (int q = 1; q <= 4; q++) {
            Map<String, String> fields = new HashMap<>();
            fields.put("state", String.valueOf(yearOf(q)));
            fields.put("QuarterStartDate", startDate(q));
            fields.put("QuarterTitle", TITLES[q - 1]);
            quarter(q).set(fields);
        }
    }

    /** Writes the 91 day documents of quarter q, day_01 to day_91, but the ones in skip. */
    static void writeDays(int quarter, int... skip) {
        List<String> dates = dates(quarter);
        outer:
        for (int i = 0; i < 91; i++) {
            for (int s : skip)
                if (s == i + 1)
                    continue outer;
            int[] date = MethodUtils.getMonthAndDateIndicesFromString(dates.get(i));
            int weekday = MethodUtils.getDayOfTheWeekIndex(date[0], date[1], date[2]);
            Map<String, String> fields = new HashMap<>();
            fields.put("date", dates.get(i));
            String title = dayTitle(quarter, i);
            String content = "The **bold** part of day " + (i + 1) + " reads #Genesis 1:1-2#."
                    + "/#illustration#After the picture of day " + (i + 1) + ".";
            if (weekday == Calendar.SATURDAY) {
                fields.put("sKey1", title);
                fields.put("sKey2", "#Genesis 1#");
                fields.put("sKey3", "A memory text of week " + (i / 7 + 1));
                fields.put("sKey4", content);
            } else if (weekday == Calendar.FRIDAY) {
                fields.put("fKey1", title);
                fields.put("fKey2", content);
                fields.put("fKey3", "1. A first question?@@@2. A second question?");
            } else {
                fields.put("oKey1", title);
                fields.put("oKey2", content);
                fields.put("oKey3", i % 2 == 0 ? "A closing text of day " + (i + 1) : "none");
            }
            quarter(quarter).collection("data").document("day_" + MethodUtils.convertIntegerToZeroPadded(i + 1)).set(fields);
        }
    }

    static DocumentReference quarter(int q) {
        return FirebaseFirestore.getInstance().collection("ssLesson").document("Quarter " + q);
    }

    private static Calendar start(int quarter, int year) {
        Calendar start = new GregorianCalendar(year, (quarter - 1) * 3, 1);
        start.add(Calendar.DATE, -(start.get(Calendar.DAY_OF_WEEK) % 7));
        return start;
    }

    private static Calendar lastDay(int quarter, int year) {
        Calendar last = start(quarter, year);
        last.add(Calendar.DATE, 90);
        return last;
    }

    private static Calendar today() {
        return new GregorianCalendar(MethodUtils.getCurrYear(), MethodUtils.getCurrMonth() - 1, MethodUtils.getCurrDate());
    }
}
