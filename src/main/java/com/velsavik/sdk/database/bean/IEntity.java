package com.velsavik.sdk.database.bean;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A row of a database table: written through ContentValues, read back from a Cursor.
 */
public interface IEntity<T> {
    ContentValues toContentValues();

    T readCursor(Cursor cursor);
}
