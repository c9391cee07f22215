/*
 * Drives an order header into its goods table, changes one line's quantity through the input
 * dialog, and checks that the change reaches both the database and the header's summary row. The
 * table rows are built from ЗаказыТовары joined to Товары, and OrderStringAccept supplies the
 * shipped figure. Each screen is opened from the intent the previous one started, and its result
 * is handed back with receiveResult so the real request-and-result path runs. The shared state is
 * global.current_order_id and global.is_new, which must be set before order_cap is built.
 */
package org.velravo.presaller.old;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.velravo.presaller.R;
import org.velravo.presaller.helpers.AppReset;
import org.velravo.presaller.helpers.global;
import org.velravo.presaller.helpers.myApplication;

@RunWith(RobolectricTestRunner.class)
public class GoodsTableTest {
    @Rule public AppReset reset = new AppReset();

    /**
     * Builds a fresh row view for position pos with no view to recycle, then returns the text of
     * view id followed by "|" and the row's background colour, so one assertion checks both. The
     * cast assumes the adapter paints rows with a plain ColorDrawable.
     */
    static String text(ListView l, int pos, int id) {
        View v = l.getAdapter().getView(pos, null, l);
        return ((TextView) v.findViewById(id)).getText() + "|" + ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void tableShowsLinesAndQuantityChangeReachesOrder() {
        Data.ins("ЗаказыШапки", "Идентификатор", "o1", "Фирма", "f", "Склад", "s", "Прайс", "p", "Distributor", "d", "ГотовКОтправке", 0);
        Data.ins("Товары", "Идентификатор", "g1", "Наименование", "Чай", "Артикул", "A1", "Distributor", "d");
        Data.ins("Товары", "Идентификатор", "g2", "Наименование", "Кофе", "Distributor", "d");
        Data.ins("ЗаказыТовары", "Идентификатор", "l1", "Владелец", "o1", "Товар", "g1", "Цена", 10, "Количество", 2, "Сумма", 20, "Итого", 20, "Distributor", "d");
        Data.ins("ЗаказыТовары", "Идентификатор", "l2", "Владелец", "o1", "Товар", "g2", "Цена", 5, "Количество", 3, "Сумма", 15, "Итого", 15, "Distributor", "d");
        // The OrderStringAccept quantities are what the rows show as shipped: g1 has 2 of 2 and g2
        // has 1 of 3. In the assertions below, green pairs with the fully matched line and orange
        // with the short one.
        Data.ins("OrderStringAccept", "Владелец", "o1", "Товар", "g1", "Количество", 2, "Distributor", "d");
        Data.ins("OrderStringAccept", "Владелец", "o1", "Товар", "g2", "Количество", 1, "Distributor", "d");
        global.is_new = false;
        global.current_order_id = "o1";
        // Both globals have to be set before the activity is built, because order_cap reads them
        // while it starts up.
        order_cap cap = Robolectric.buildActivity(order_cap.class).setup().get();
        ListView capList = cap.findViewById(R.id.listView1);
        capList.performItemClick(null, 9, 0);
        Intent toTable = shadowOf(cap).getNextStartedActivityForResult().intent;
        order_table t = Robolectric.buildActivity(order_table.class, toTable).setup().get();
        ListView l = t.findViewById(R.id.listView1);
        int green = Color.rgb(240, 255, 240), orange = Color.rgb(255, 235, 205);
        // Кофе comes before A1/Чай, so the rows are not ordered by their displayed text. A1/Чай
        // shows the Артикул before the name because g1 has one and g2 does not.
        assertEquals("Кофе|" + orange, text(l, 0, android.R.id.text1));
        assertEquals("A1/Чай|" + green, text(l, 1, android.R.id.text1));
        assertEquals("Цена: 5.0 Заказано: 3.0 Отгружено: 1.0|" + orange, text(l, 0, android.R.id.text2));

        l.performItemClick(null, 0, 0);
        InputDialog d = Robolectric.buildActivity(InputDialog.class, shadowOf(t).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) d.findViewById(R.id.editText1)).setText("4");
        d.findViewById(R.id.button1).performClick();
        // The dialog's own starting intent is passed as the request, matching the intent the table
        // started, so the table's result handler runs as it would on a device.
        shadowOf(t).receiveResult(d.getIntent(), shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        Cursor c = myApplication.getDB(false).rawQuery("Select Количество, Сумма From ЗаказыТовары Where Идентификатор = 'l2'", null);
        c.moveToFirst();
        // Сумма is recomputed from the stored Цена: 5 × 4 = 20.
        assertEquals("4.0 20.0", c.getDouble(0) + " " + c.getDouble(1));
        c.close();
        // The same row is rebuilt after the change, which shows the adapter now reads the new
        // quantity.
        assertEquals("Цена: 5.0 Заказано: 4.0 Отгружено: 1.0|" + orange, text(l, 0, android.R.id.text2));

        // Leaving the table yields a result that is fed back to the header so it can refresh. The
        // summary then covers both lines: 2 positions and 20 + 20 = 40.
        t.onBackPressed();
        shadowOf(cap).receiveResult(toTable, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
        assertEquals("Позиций: 2, сумма: 40", ((HashMap) capList.getAdapter().getItem(9)).get("Значение"));
    }
}
