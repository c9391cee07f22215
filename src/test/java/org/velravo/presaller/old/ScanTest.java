package org.velravo.presaller.old;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.velravo.presaller.old.Data.ins;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.velravo.presaller.R;
import org.velravo.presaller.helpers.AppReset;
import org.velravo.presaller.helpers.global;
import org.velravo.presaller.helpers.myApplication;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    @Rule public AppReset reset = new AppReset();
    Application app = RuntimeEnvironment.getApplication();

    /** The scanner app answers the scan the order started; returns what order_cap starts next. */
    static IntentForResult scan(order_cap a, String code) {
        IntentForResult s = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", s.intent.getAction());
        shadowOf(a).receiveResult(s.intent, RESULT_OK, new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        IntentForResult q = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(InputDialog.class.getName(), q.intent.getComponent().getClassName());
        return q;
    }

    static void quantity(order_cap a, IntentForResult q, String n) {
        InputDialog d = Robolectric.buildActivity(InputDialog.class, q.intent).setup().get();
        ((EditText) d.findViewById(R.id.editText1)).setText(n);
        d.findViewById(R.id.button1).performClick();
        shadowOf(a).receiveResult(q.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
    }

    @Test
    public void knownAndUnknownBarcodesStoreLines() {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.google.zxing.client.android";
        ri.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), ri);
        ins("ЗаказыШапки", "Идентификатор", "N", "Клиент", "C", "Фирма", "F", "Склад", "S", "Прайс", "P", "Distributor", "D");
        ins("Товары", "Идентификатор", "I1", "Наименование", "Чай", "Distributor", "D");
        ins("Единицы", "Идентификатор", "U1", "Товар", "I1", "ШтрихКод", "4600000000017", "Коэффициент", 1, "Distributor", "D");
        ins("Цены", "Товар", "I1", "ТипЦен", "P", "Цена", 40, "Distributor", "D");
        order_cap a = OrderCapTest.open("N", false);

        shadowOf(a).clickMenuItem(order_cap.IDM_SCAN);
        IntentForResult q = scan(a, "4600000000017");
        assertEquals("I1|Чай|40.0", q.intent.getStringExtra("ИдентификаторТовара") + "|" + q.intent.getStringExtra("НаименованиеТовара")
                + "|" + q.intent.getDoubleExtra("Цена", 0));
        quantity(a, q, "2");
        String line = "Select Товар||'|'||ШтрихКод||'|'||Цена||'|'||Количество||'|'||Итого From ЗаказыТовары Where Владелец = 'N' AND ШтрихКод = ?";
        assertEquals("I1|4600000000017|40.0|2.0|80.0", Data.get(line, "4600000000017"));

        // the next scan starts at once; a barcode not in the catalogue is stored by itself
        quantity(a, scan(a, "999"), "4");
        assertEquals("|999|0.0|4.0|0.0", Data.get(line, "999"));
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
