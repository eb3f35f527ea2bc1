/*
 * Keeps one app-wide SQLite store of file paths in the dashboard table, each with a hidden flag
 * stored as the text "1" or "0". getInstance opens the database and creates the table on first
 * use, and the read and write methods then run against that shared connection. getAllFiles,
 * addFile and isFileExist print and swallow exceptions, while updateFile and deleteFile let SQL
 * errors propagate.
 */
package com.braredex.fh;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Process-wide single instance, set once by getInstance.
     */
    private static DatabaseHelper dbHelper;

    /**
     * Stays null until createTable runs, so every query method relies on the helper having been
     * obtained through getInstance.
     */
    private SQLiteDatabase sqLiteDB = null;

    private DatabaseHelper(Context context) {
        super(context, getDBPath(context), null, 1);
    }

    /**
     * Synchronized so two threads cannot both see null and build separate helpers. Only the first
     * call's context is used to locate the database; later contexts are ignored.
     */
    static synchronized DatabaseHelper getInstance(Context context) {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
            dbHelper.createTable();
        }
        return dbHelper;
    }

    private void createTable() {
        sqLiteDB = getWritableDatabase();
        sqLiteDB.execSQL("create table if not exists dashboard(filepath text PRIMARY KEY,hiddenstate text)");
    }

    private static String getDBPath(Context context) {
        // Builds the fixed path /data/data/<package>/databases/HiddenFileDatabase. The directory
        // is created only when the database file is absent, mkdir's result is not checked, and the
        // path is returned either way.
        String dbPath = "/data/data/" + context.getPackageName() + "/databases/";
        File dbFile = new File(dbPath + "HiddenFileDatabase");
        try {
            if (!dbFile.exists())
                new File(dbPath).mkdir();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return dbPath + "HiddenFileDatabase";
    }

    ArrayList<FileStats> getAllFiles() {
        ArrayList<FileStats> fileStats = new ArrayList<>();
        try {
            Cursor cursor = sqLiteDB.rawQuery("select * from dashboard", null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Column 0 is filepath and column 1 is hiddenstate, matching the create
                    // statement. Any stored value other than "1" reads as not hidden.
                    fileStats.add(new FileStats(cursor.getString(0), cursor.getString(1).equals("1")));
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileStats;
    }

    void addFile(FileStats fileStats) {
        try {
            // filepath is the primary key, so a path already present is left unchanged and keeps
            // its old hidden flag.
            if (!isFileExist(fileStats)) {
                ContentValues values = new ContentValues();
                values.put("filepath", fileStats.getFilepath());
                values.put("hiddenstate", fileStats.isHidden() ? "1" : "0");
                sqLiteDB.insert("dashboard", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isFileExist(FileStats fileStats) {
        try {
            Cursor cursor = sqLiteDB.rawQuery("select * from dashboard where filepath = ?", new String[]{fileStats.getFilepath()});
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    void updateFile(FileStats stats) {
        // Rows whose path is absent are left untouched; no row is created.
        sqLiteDB.execSQL("UPDATE dashboard SET hiddenstate = ? where filepath = ?",
                new Object[]{stats.isHidden() ? "1" : "0", stats.getFilepath()});
    }

    void deleteFile(String filepath) {
        sqLiteDB.execSQL("DELETE FROM dashboard WHERE filepath = ?", new Object[]{filepath});
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

}
