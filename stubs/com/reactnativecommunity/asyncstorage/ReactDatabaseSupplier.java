// Stand-in for async-storage's ReactDatabaseSupplier: the SQLite database that holds AsyncStorage's
// key/value table.
package com.reactnativecommunity.asyncstorage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ReactDatabaseSupplier extends SQLiteOpenHelper {
    static final String TABLE_CATALYST = "catalystLocalStorage";
    static final String KEY_COLUMN = "key";
    static final String VALUE_COLUMN = "value";
    private static ReactDatabaseSupplier instance;

    private ReactDatabaseSupplier(Context context) {
        super(context, "RKStorage", null, 1);
    }

    public static ReactDatabaseSupplier getInstance(Context context) {
        if (instance == null) {
            instance = new ReactDatabaseSupplier(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_CATALYST + " (" + KEY_COLUMN + " TEXT PRIMARY KEY, "
                + VALUE_COLUMN + " TEXT NOT NULL)");
    }

    /**
     * Does nothing here, while async-storage's supplier deletes and recreates the database when
     * the versions differ.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void closeDatabase() {
        close();
    }
}
