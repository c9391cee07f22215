/*
 * Gives the tests short ways to put rows into the app's database and read one value back, both
 * through myApplication.getDB, so they use the same database the app code opens.
 */
package org.velravo.presaller.old;

import android.content.ContentValues;
import android.database.Cursor;

import org.velravo.presaller.helpers.myApplication;

/** Rows for the tests: ins("Table", "column", value, ...) and one-value reads. */
public class Data {
    /**
     * kv alternates column names and values; each value is stored as String.valueOf(value), so
     * numbers go in as text and null as "null", and an odd count throws
     * ArrayIndexOutOfBoundsException. Returns the row id from SQLiteDatabase.insert, -1 on
     * failure.
     */
    public static long ins(String table, Object... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) v.put((String) kv[i], String.valueOf(kv[i + 1]));
        return myApplication.getDB(true).insert(table, null, v);
    }

    /**
     * Returns column 0 of the first row, or null when there is none; the cursor is closed either
     * way.
     */
    static String get(String sql, String... args) {
        Cursor c = myApplication.getDB(false).rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** One distributor D with firm F, store S, order type V, payment type T, client C with address A. */
    static void directory() {
        ins("Фирмы", "Идентификатор", "F", "Наименование", "Фирма", "Distributor", "D", "DistributorName", "Дистрибьютор");
        ins("МестаХранения", "Идентификатор", "S", "Наименование", "Склад", "Distributor", "D");
        ins("ВидыЗаявок", "Идентификатор", "V", "Наименование", "Вид", "Distributor", "D");
        ins("ТипыОплат", "Идентификатор", "T", "Наименование", "Нал", "Distributor", "D");
        ins("ТипыЦен", "Идентификатор", "P", "Наименование", "Опт", "ОтображатьВСписке", 1, "Distributor", "D");
        ins("Клиенты", "Идентификатор", "C", "Наименование", "Ромашка", "Distributor", "D");
        // The address points at client C through Владелец and at price type P through ТипЦен.
        ins("АдресаДоставки", "Идентификатор", "A", "Владелец", "C", "Наименование", "Лесная 1", "ТипЦен", "P", "Distributor", "D");
    }
}
