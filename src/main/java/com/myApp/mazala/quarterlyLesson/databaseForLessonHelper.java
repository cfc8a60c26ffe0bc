package com.myApp.mazala.quarterlyLesson;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the local lesson database. It creates no table itself: the tables quarter1..quarter4 are
 * made only by a download, through createLessonTableSqlStatement, so a query on a quarter that was
 * never downloaded throws.
 */
public class databaseForLessonHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "lessons.db";

    private static final int DATABASE_VERSION = 1;

    public databaseForLessonHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Quarter tables are created on download.
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }

    /**
     * The statement creating one quarter table, with one row per day (number 0..90). It can be
     * run on every download, as it leaves an existing table untouched.
     */
    static String createLessonTableSqlStatement(String tableName) {
        return "CREATE TABLE IF NOT EXISTS " + tableName + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "number INTEGER, "
                + "dateToday TEXT, "
                + "title TEXT, "
                + "sabbathText TEXT, "
                + "memoryText TEXT, "
                + "finalText TEXT, "
                + "content TEXT)";
    }
}
