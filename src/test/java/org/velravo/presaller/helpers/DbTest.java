/*
 * Checks the SQLite schema of a fresh install and of an upgrade from version 10. The upgrade check
 * builds a version-10 file from the current CREATE statements with later columns cut out, reopens
 * it through myApplication.getDB and needs the same columns per table as a fresh database. An
 * order stored under the old schema must still be found for export.
 */
package org.velravo.presaller.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.velravo.presaller.old.OrderExporter;

@RunWith(RobolectricTestRunner.class)
public class DbTest {
    @Rule public AppReset reset = new AppReset();
    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void freshInstallCreatesEveryTable() {
        SQLiteDatabase db = myApplication.getDB(false);
        assertEquals(DB.CURRENT_VERSION, db.getVersion());
        TreeSet<String> names = new TreeSet<>();
        // android_metadata and sqlite_sequence are SQLite and Android bookkeeping tables, so they
        // are left out.
        Cursor c = db.rawQuery("Select name From sqlite_master Where type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence')", null);
        while (c.moveToNext()) names.add(c.getString(0));
        c.close();
        TreeSet<String> want = new TreeSet<>(java.util.Arrays.asList("ЗаказыШапки", "ЗаказыТовары", "Клиенты", "АдресаДоставки",
                "МестаХранения", "ТипыЦен", "Фирмы", "Остатки", "Цены", "Товары", "ГруппыТоваров", "Производители", "ЕдиницыИзмерения",
                "Единицы", "ВидыЗаявок", "ТипыОплат", "ДатыОбновлений", "ПКО", "statuses", "OrderStatus", "OrderStringAccept",
                "discounts_client_goodsgroup", "GPSКоординаты", "dialog_not_show"));
        // Set equality fails both on a missing table and on any table not in the list.
        assertEquals(want, names);
    }

    static Map<String, Set<String>> columns(SQLiteDatabase db) {
        Map<String, Set<String>> m = new TreeMap<>();
        Cursor t = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        while (t.moveToNext()) {
            Set<String> s = new TreeSet<>();
            Cursor c = db.rawQuery("PRAGMA table_info(" + t.getString(0) + ")", null);
            while (c.moveToNext()) s.add(c.getString(1));
            c.close();
            m.put(t.getString(0), s);
        }
        t.close();
        return m;
    }

    @Test
    public void version10DatabaseOpensWithCurrentSchema() {
        SQLiteDatabase db = myApplication.getDB(true);
        Map<String, Set<String>> fresh = columns(db);
        // Version 10: the tables of onCreate without the columns that blocks 11 to 20 add.
        List<String> v10 = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT sql FROM sqlite_master WHERE type='table' AND name NOT IN ('sqlite_sequence', 'android_metadata')", null);
        while (c.moveToNext())
            v10.add(c.getString(0).replaceAll(", ?(Distributor|DistributorName|Deleted|DateOfGPS|comment|unit_box_id|_search) \\w+", ""));
        c.close();
        // The open database is closed and its file deleted so the old schema goes into an empty
        // file of the same name.
        DB.currentDB.close();
        app.deleteDatabase(DB.DATABASE_NAME);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(DB.DATABASE_NAME), null);
        for (String sql : v10) old.execSQL(sql);
        // Guards against the regex removing nothing, which would let the upgrade check pass
        // without any upgrade.
        assertTrue(columns(old).get("ЗаказыШапки").size() < fresh.get("ЗаказыШапки").size());
        // The row has no Deleted value because the old table has no such column.
        old.execSQL("INSERT INTO ЗаказыШапки (Идентификатор, ГотовКОтправке, Отправлен) VALUES ('o1', 1, 0)");
        // Version 10 makes the next open run the upgrade steps from 10 up to DB.CURRENT_VERSION.
        old.setVersion(10);
        old.close();
        // Both static references are cleared so getDB opens the file again instead of returning
        // the closed handle.
        myApplication.currentDB = DB.currentDB = null;
        assertEquals(fresh, columns(myApplication.getDB(true)));
        assertEquals("[o1]", OrderExporter.ПолучитьСписокЗаявокДляВыгрузки(app).toString()); // a ready order from before Deleted
    }
}
