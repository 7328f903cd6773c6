package com.talreto.hundred_in_1.Utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class UriHelper {

    /**
     * The file path behind uri, or null when it has none. A file uri gives its own path; a
     * content uri gives the MediaStore _data column of its row, documents of the external
     * storage, downloads and media providers being mapped to their file or row first.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String id = DocumentsContract.getDocumentId(uri);
            String[] split = id.split(":", 2);
            switch (uri.getAuthority()) {
                case "com.android.externalstorage.documents":
                    // for example primary:Pictures/a.jpg
                    return "primary".equalsIgnoreCase(split[0]) ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
                case "com.android.providers.downloads.documents":
                    if (id.startsWith("raw:")) return id.substring(4);
                    return getDataColumn(context, ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(id)), null, null);
                case "com.android.providers.media.documents":
                    // for example image:42; only images are picked
                    return "image".equals(split[0]) ? getDataColumn(context,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{split[1]}) : null;
                default:
                    return null;
            }
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
        if (cursor == null) return null;
        try {
            int column = cursor.getColumnIndex("_data");
            return column >= 0 && cursor.moveToFirst() ? cursor.getString(column) : null;
        } finally {
            cursor.close();
        }
    }
}
