package org.velravo.presaller.helpers;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class DbTest {
    @Rule public AppReset reset = new AppReset();

    @Test
    public void freshInstallCreatesEveryTable() {
        SQLiteDatabase db = myApplication.getDB(false);
        assertEquals(DB.CURRENT_VERSION, db.getVersion());
        TreeSet<String> names = new TreeSet<>();
        Cursor c = db.rawQuery("Select name From sqlite_master Where type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence')", null);
        while (c.moveToNext()) names.add(c.getString(0));
        c.close();
        TreeSet<String> want = new TreeSet<>(java.util.Arrays.asList("ЗаказыШапки", "ЗаказыТовары", "Клиенты", "АдресаДоставки",
                "МестаХранения", "ТипыЦен", "Фирмы", "Остатки", "Цены", "Товары", "ГруппыТоваров", "Производители", "ЕдиницыИзмерения",
                "Единицы", "ВидыЗаявок", "ТипыОплат", "ДатыОбновлений", "ПКО", "statuses", "OrderStatus", "OrderStringAccept",
                "discounts_client_goodsgroup", "GPSКоординаты", "dialog_not_show"));
        assertEquals(want, names);
    }
}
