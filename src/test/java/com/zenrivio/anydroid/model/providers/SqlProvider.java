package com.zenrivio.anydroid.model.providers;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the phone's providers that Robolectric lacks: an in-memory SQLite database, a Uri that
 * names a table and may end with a row id, and the SQL limit a Bundle query carries.
 */
public abstract class SqlProvider extends ContentProvider {
    protected SQLiteDatabase db;

    protected abstract String[] schema();

    /** The table (or view, when reading) that the Uri names, null for none. */
    protected abstract String table(Uri uri, boolean write);

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String sql : schema()) {
            db.execSQL(sql);
        }
        return true;
    }

    /** Adds the row id that ends the Uri to the selection. */
    protected String where(Uri uri, String selection, List<String> args) {
        String last = uri.getLastPathSegment();
        if (last == null || !TextUtils.isDigitsOnly(last)) {
            return selection;
        }
        args.add(last);
        return TextUtils.isEmpty(selection) ? "_id=?" : "(" + selection + ") AND _id=?";
    }

    protected static List<String> args(String[] selectionArgs) {
        return selectionArgs == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(selectionArgs));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal signal) {
        Bundle a = queryArgs == null ? Bundle.EMPTY : queryArgs;
        String sort = a.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER);
        String limit = a.getString(ContentResolver.QUERY_ARG_SQL_LIMIT);
        if (limit != null) {
            sort = (sort == null ? "_id" : sort) + " LIMIT " + limit;
        }
        return query(uri, projection, a.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
                a.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), sort);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = args(selectionArgs);
        String sel = where(uri, selection, args);
        return db.query(table(uri, false), projection, sel, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri, true), "_id", values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = args(selectionArgs);
        String sel = where(uri, selection, args);
        return db.update(table(uri, true), values, sel, args.toArray(new String[0]));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = args(selectionArgs);
        String sel = where(uri, selection, args);
        return db.delete(table(uri, true), sel, args.toArray(new String[0]));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
