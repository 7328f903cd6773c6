package com.talreto.hundred_in_1.Utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class UriHelper {

    /**
     * The file path behind uri, or null when it has none: a file uri gives its own path, a
     * content uri the MediaStore _data column of its row.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
        if (cursor == null) return null;
        try {
            int column = cursor.getColumnIndex("_data");
            return column >= 0 && cursor.moveToFirst() ? cursor.getString(column) : null;
        } finally {
            cursor.close();
        }
    }
}
