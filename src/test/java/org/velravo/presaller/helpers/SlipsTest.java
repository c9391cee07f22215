package org.velravo.presaller.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import org.velravo.presaller.R;
import org.velravo.presaller.old.InputDialog;
import org.velravo.presaller.old.ListClientsActivity;
import org.velravo.presaller.old.OrderExporter;
import org.velravo.presaller.old.Data;
import org.velravo.presaller.old.order_cap;

@RunWith(RobolectricTestRunner.class)
public class SlipsTest {
    @Rule public AppReset reset = new AppReset();
    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void clientsListShowsOneDistributorAndFindsByPartOfName() {
        Data.ins("Клиенты", "Идентификатор", "c1", "Наименование", "Ромашка", "_search", "ромашка", "Distributor", "d1");
        Data.ins("Клиенты", "Идентификатор", "c2", "Наименование", "Василёк", "_search", "василёк", "Distributor", "d1");
        Data.ins("Клиенты", "Идентификатор", "c3", "Наименование", "Ромашка 2", "_search", "ромашка 2", "Distributor", "d2");
        Intent i = new Intent(app, ListClientsActivity.class).putExtra("Таблица", "Клиенты").putExtra("Distributor", "d1");
        ListClientsActivity a = Robolectric.buildActivity(ListClientsActivity.class, i).setup().get();
        ListView list = a.findViewById(R.id.listView1);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(a).clickMenuItem(ListClientsActivity.IDM_Search);
        ((EditText) a.findViewById(R.id.editText1)).setText("МАШ");
        a.findViewById(R.id.button1).performClick();
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        assertEquals("c1", shadowOf(a).getResultIntent().getStringExtra("Идентификатор"));
        assertEquals("Ромашка", shadowOf(a).getResultIntent().getStringExtra("Наименование"));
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
        DB.currentDB.close();
        app.deleteDatabase(DB.DATABASE_NAME);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(DB.DATABASE_NAME), null);
        for (String sql : v10) old.execSQL(sql);
        assertTrue(columns(old).get("ЗаказыШапки").size() < fresh.get("ЗаказыШапки").size());
        old.execSQL("INSERT INTO ЗаказыШапки (Идентификатор, ГотовКОтправке, Отправлен) VALUES ('o1', 1, 0)");
        old.setVersion(10);
        old.close();
        myApplication.currentDB = DB.currentDB = null;
        assertEquals(fresh, columns(myApplication.getDB(true)));
        assertEquals("[o1]", OrderExporter.ПолучитьСписокЗаявокДляВыгрузки(app).toString()); // a ready order from before Deleted
    }

    @Test
    public void scannedItemNotInOrderGetsClientDiscount() {
        global.is_new = false;
        global.current_order_id = "o1";
        Data.ins("ЗаказыШапки", "Идентификатор", "o1", "Фирма", "f1", "Склад", "s1", "Прайс", "p1", "Клиент", "k1",
                "Distributor", "d1", "ГотовКОтправке", 0, "Отправлен", 0);
        Data.ins("Товары", "Идентификатор", "g1", "Наименование", "Чай", "ГруппаТоваров", "gr1", "Distributor", "d1");
        Data.ins("Единицы", "Товар", "g1", "ШтрихКод", "4600", "Коэффициент", 1, "Distributor", "d1");
        Data.ins("Цены", "Товар", "g1", "ТипЦен", "p1", "Цена", 50, "Distributor", "d1");
        Data.ins("discounts_client_goodsgroup", "client", "k1", "goodsgroup", "gr1", "discount", 10, "Distributor", "d1");
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);

        order_cap a = Robolectric.buildActivity(order_cap.class).setup().get();
        ShadowActivity sa = shadowOf(a);
        sa.clickMenuItem(order_cap.IDM_SCAN);
        Intent scan = sa.getNextStartedActivityForResult().intent;
        sa.receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "4600").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        Intent input = sa.getNextStartedActivityForResult().intent;
        assertEquals(10.0, input.getDoubleExtra("Скидка", 0), 0);

        InputDialog d = Robolectric.buildActivity(InputDialog.class, input).setup().get();
        ((EditText) d.findViewById(R.id.editText1)).setText("3");
        d.findViewById(R.id.button1).performClick();
        sa.receiveResult(input, Activity.RESULT_OK, shadowOf(d).getResultIntent());
        Cursor c = myApplication.getDB(false).rawQuery("SELECT Скидка, Итого FROM ЗаказыТовары WHERE Владелец = ?", new String[]{"o1"});
        assertTrue(c.moveToFirst());
        assertEquals(10.0, c.getDouble(0), 0);
        assertEquals(135.0, c.getDouble(1), 1e-9);
        c.close();
    }
}
