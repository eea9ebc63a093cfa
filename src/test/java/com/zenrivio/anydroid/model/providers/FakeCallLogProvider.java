package com.zenrivio.anydroid.model.providers;

import android.net.Uri;

/**
 * The phone's call log provider (call_log): the calls table.
 */
public class FakeCallLogProvider extends SqlProvider {

    @Override
    protected String[] schema() {
        return new String[]{
                "CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER, duration INTEGER,"
                        + " type INTEGER, name TEXT, geocoded_location TEXT)",
        };
    }

    @Override
    protected String table(Uri uri, boolean write) {
        if (!uri.getPathSegments().get(0).equals("calls")) {
            throw new IllegalArgumentException(uri.toString());
        }
        return "calls";
    }
}
