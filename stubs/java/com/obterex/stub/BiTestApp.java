// Stand-in for the BI test app a QA device has installed, for the example and tests; not the real app. Its
// content provider (authority funsdk.bi.test) takes the copy of each BI and advert event that BiTest inserts:
// it keeps each row, prints it as "[BI test app] type platform event data" and answers the row's Uri.
package com.obterex.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BiTestApp extends ContentProvider {

    public static final String AUTHORITY = "funsdk.bi.test";

    /** The rows received so far, oldest first (for the tests). */
    public static final List<ContentValues> ROWS = new CopyOnWriteArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ROWS.add(values);
        JSONObject event = new JSONObject();
        try {
            event = new JSONObject(values.getAsString("data"));
        } catch (Exception e) {
            // printed without its fields
        }
        System.out.println("[BI test app] " + event.optString("type") + " " + event.optString("platform") + " "
                + event.optString("event") + " " + values.getAsString("data"));
        return ContentUris.withAppendedId(uri, ROWS.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
