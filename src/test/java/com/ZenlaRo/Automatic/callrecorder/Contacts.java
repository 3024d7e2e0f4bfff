/*
 * Answers contact lookups for the tests from a static map of number to display name, registered
 * under the contacts authority; it stores nothing else and changes nothing.
 */
package com.ZenlaRo.Automatic.callrecorder;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/** The phone's contacts app, as the host gives it: PhoneLookup by number. */
public class Contacts extends ContentProvider {
    /**
     * Static because the host creates the provider instance; install fills it before registering.
     */
    static final Map<String, String> NAMES = new HashMap<>();

    static void install(String number, String name) {
        NAMES.put(number, name);
        // Registers again on each call; entries from earlier calls stay in the map.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID});
        // The number is taken from the last path segment of the lookup URI.
        String name = NAMES.get(uri.getLastPathSegment());
        // An unknown number gives an empty cursor with both columns.
        if (name != null) cursor.addRow(new Object[]{name, 1});
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
