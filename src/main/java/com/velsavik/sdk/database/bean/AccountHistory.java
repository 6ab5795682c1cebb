/*
 * Maps one row of the SQLite table AccountHistory, keyed by account, to an object holding account,
 * pwd and a millisecond time, and converts both ways through ContentValues and Cursor.
 */
package com.velsavik.sdk.database.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class AccountHistory implements IEntity<AccountHistory> {
    public static final String TABLE_NAME = "AccountHistory";
    private String account;
    private String pwd;
    // Timestamp in milliseconds, column "dt"
    private long time;

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME
                + " (account text primary key, pwd text, dt INTEGER)");
    }

    public AccountHistory() {

    }

    public String getPwd() {
        return pwd;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("pwd", pwd);
        // dt is stamped with the clock at conversion time, not taken from the time field, so each
        // write records when it happened.
        values.put("dt", System.currentTimeMillis());
        return values;
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it empty, so every stored row is lost
        // whatever oldVersion and newVersion are.
        db.execSQL("drop table if exists " + TABLE_NAME);
        createTable(db);
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    @Override
    public AccountHistory readCursor(Cursor cursor) {
        // Fills this instance from the cursor's current row and returns it, so new
        // AccountHistory().readCursor(c) yields a populated object.
        account = cursor.getString(cursor.getColumnIndex("account"));
        pwd = cursor.getString(cursor.getColumnIndex("pwd"));
        time = cursor.getLong(cursor.getColumnIndex("dt"));
        return this;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
