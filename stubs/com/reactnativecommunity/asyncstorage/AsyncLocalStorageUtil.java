// Stand-in for async-storage's AsyncLocalStorageUtil: reads one key of the AsyncStorage table.
package com.reactnativecommunity.asyncstorage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class AsyncLocalStorageUtil {
    public static String getItemImpl(SQLiteDatabase db, String key) {
        try (Cursor cursor = db.query(ReactDatabaseSupplier.TABLE_CATALYST,
                new String[]{ReactDatabaseSupplier.VALUE_COLUMN}, ReactDatabaseSupplier.KEY_COLUMN + "=?",
                new String[]{key}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
