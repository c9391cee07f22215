/*
 * Opens the app's SQLite database through one shared helper and hands table creation and schema
 * upgrades to InfoDialog and AMSDDB, in that order. It also offers static helpers that build DDL
 * strings for indexes, table drops and added columns, which those classes call from their create
 * and upgrade code.
 */
package org.velravo.presaller.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.velravo.presaller.old.AMSDDB;

public class DB extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "VelravoAMSD";
    public static final int CURRENT_VERSION = 20;

    /**
     * Cached by getDB so every caller shares one helper, which keeps the Context it was first
     * built with.
     */
    public static DB currentDB;

    public DB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public static DB getDB(Context context) {
        // The first call fixes the name and version; later calls ignore their Context argument and
        // return the cached helper.
        if (currentDB == null) currentDB = new DB(context, DATABASE_NAME, null, CURRENT_VERSION);
        return currentDB;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        InfoDialog.onCreateDB(db);
        AMSDDB.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        InfoDialog.onUpgradeDB(db,oldVersion,newVersion);
        AMSDDB.onUpgrade(db,oldVersion,newVersion);
    }
    public static void createIndex(SQLiteDatabase db, String table_name, String field) {
        // The index name is built from the field list, with commas and spaces turned into
        // underscores: field "a, b" on table t gives IX_a__b_t. Identifiers go into the SQL
        // exactly as given, and an index that already exists makes execSQL throw.
        db.execSQL("CREATE Index IX_"+field.replace(",","_").replace(" ","_")+"_"+table_name+" ON "+table_name+" ("+field+")");
    }
    public static void dropTable(SQLiteDatabase db, String tableName) {
        try {
            // Any exception is swallowed, so a failing drop does not abort the caller's create or
            // upgrade sequence.
            db.execSQL("DROP TABLE IF EXISTS "+tableName);
        } catch (Exception e) {}
    }
    public static void addField(SQLiteDatabase db, String tableName, String fieldName, String fieldType, boolean addIndex) {
        // The type string is placed verbatim after the column name, for example "TEXT" or "INTEGER
        // DEFAULT 0". The optional index is named as in createIndex.
        db.execSQL("Alter Table " +tableName+" ADD "+fieldName+" "+fieldType);
        if (addIndex) DB.createIndex(db, tableName, fieldName);
    }
}
