package com.landato.wellnesscoach.detections;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.landato.wellnesscoach.sqlite.QueriesLibrary;

/**
 * The paired (detected) devices, one row per device as MainActivity.setBindDevice stores it,
 * kept in the device_detections table of the app's database (the copy of landato.sqlite that
 * QueriesLibrary opens). MTDeviceDAO, MainActivity and DashboardFragment reach it through
 * CONTENT_URI with plain selections over its columns: device_name, device_brocastID,
 * firmware_version, hardware_version, device_id, manufacture_name, device_modelnumber,
 * device_password, device_sn, software_version, device_systemID, device_type, user_number,
 * max_user_number, protocol_type, device_address.
 *
 * Every call opens the database and closes it again, as the DAOs do; a query hands back a copy of
 * the rows, so the cursor outlives the connection.
 */
public class MTDeviceContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.landato.wellnesscoach.detections.MTDeviceContentProvider";
    static final String TABLE = "device_detections";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        QueriesLibrary queriesLibrary = new QueriesLibrary(getContext());
        try {
            SQLiteDatabase database = queriesLibrary.getReadableDatabase();
            Cursor cursor = database.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
            try {
                return copyOf(cursor);
            } finally {
                cursor.close();
            }
        } finally {
            queriesLibrary.close();
        }
    }

    private static Cursor copyOf(Cursor cursor) {
        MatrixCursor copy = new MatrixCursor(cursor.getColumnNames(), cursor.getCount());
        while (cursor.moveToNext()) {
            Object[] row = new Object[cursor.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                switch (cursor.getType(i)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        row[i] = cursor.getLong(i);
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        row[i] = cursor.getDouble(i);
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        row[i] = cursor.getBlob(i);
                        break;
                    case Cursor.FIELD_TYPE_NULL:
                        row[i] = null;
                        break;
                    default:
                        row[i] = cursor.getString(i);
                }
            }
            copy.addRow(row);
        }
        return copy;
    }

    /**
     * Inserts the device, replacing a row that clashes with it on a unique column (INSERT OR
     * REPLACE). Returns the row's uri, or null when nothing was written.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        QueriesLibrary queriesLibrary = new QueriesLibrary(getContext());
        try {
            long rowId = queriesLibrary.getWritableDatabase()
                    .insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            return rowId == -1 ? null : ContentUris.withAppendedId(CONTENT_URI, rowId);
        } finally {
            queriesLibrary.close();
        }
    }

    /**
     * An empty or null selection deletes every row.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        QueriesLibrary queriesLibrary = new QueriesLibrary(getContext());
        try {
            return queriesLibrary.getWritableDatabase().delete(TABLE, selection, selectionArgs);
        } finally {
            queriesLibrary.close();
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        QueriesLibrary queriesLibrary = new QueriesLibrary(getContext());
        try {
            return queriesLibrary.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
        } finally {
            queriesLibrary.close();
        }
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + TABLE;
    }
}
