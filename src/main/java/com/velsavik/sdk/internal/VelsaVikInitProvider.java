/*
 * Uses the ContentProvider lifecycle to initialize the SDK: Android creates the provider at app
 * startup, and onCreate hands the context to ContextHolder. Initialization failures are logged and
 * swallowed so app startup continues. Every data method is an inert stub that stores and returns
 * nothing.
 */
package com.velsavik.sdk.internal;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.velsavik.sdk.log.Logger;

public final class VelsaVikInitProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        try {
            ContextHolder.getInstance().init(getContext());
        } catch (Exception e) {
            Logger.debug("Failed to auto initialize the VelsaVik SDK", e);
        }
        // Returns false whether or not initialization succeeded.
        return false;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

}
