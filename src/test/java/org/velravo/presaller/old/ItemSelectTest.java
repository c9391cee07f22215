/*
 * Exercises the goods picker for an order: filtering by group and manufacturer, entering a
 * quantity, stock and price loading in rows, and name search. The @Before setup seeds one order
 * for client C with store S and price list P, two groups, two manufacturers, three goods with
 * prices and stock, and a 10% discount for client C on group G1. Every test opens the picker
 * through open(), which passes the order, store, price list, distributor and client as extras.
 * AsyncTasks are forced to run inline and the main looper is drained after each action, so row
 * loaders and list reloads finish before any assertion.
 */
package org.velravo.presaller.old;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.velravo.presaller.old.Data.ins;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.velravo.presaller.R;
import org.velravo.presaller.helpers.AppReset;
import org.velravo.presaller.helpers.myApplication;

@RunWith(RobolectricTestRunner.class)
public class ItemSelectTest {
    @Rule public AppReset reset = new AppReset();

    @Before
    public void goods() {
        // Runs every AsyncTask on the calling thread, so the background loaders finish inside
        // execute() rather than at some later point.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ins("ЗаказыШапки", "Идентификатор", "N", "Клиент", "C", "Склад", "S", "Прайс", "P", "Distributor", "D");
        ins("ГруппыТоваров", "Идентификатор", "G1", "Наименование", "Чай", "Distributor", "D");
        ins("ГруппыТоваров", "Идентификатор", "G2", "Наименование", "Кофе", "Distributor", "D");
        ins("Производители", "Идентификатор", "M1", "Наименование", "Альфа", "Distributor", "D");
        ins("Производители", "Идентификатор", "M2", "Наименование", "Бета", "Distributor", "D");
        // Each row is id, name, group, manufacturer, stock. Prices are 100 × (i + 1), so I1 costs
        // 100, I2 costs 200 and I3 costs 300. I2 has zero stock.
        String[][] g = {{"I1", "Чай зелёный", "G1", "M1", "5"}, {"I2", "Чай чёрный", "G1", "M2", "0"}, {"I3", "Кофе молотый", "G2", "M1", "7"}};
        for (int i = 0; i < 3; i++) {
            ins("Товары", "Идентификатор", g[i][0], "Наименование", g[i][1], "ГруппаТоваров", g[i][2], "Производитель", g[i][3],
                    "_search", (g[i][0] + " " + g[i][1]).toLowerCase(), "Distributor", "D");
            ins("Цены", "Товар", g[i][0], "ТипЦен", "P", "Цена", 100 * (i + 1), "Distributor", "D");
            ins("Остатки", "Товар", g[i][0], "Склад", "S", "Количество", g[i][4], "Distributor", "D");
        }
        ins("discounts_client_goodsgroup", "client", "C", "goodsgroup", "G1", "discount", 10, "Distributor", "D");
    }

    static order_item_select open(boolean search) {
        Intent i = new Intent().putExtra("ИДЗаказа", "N").putExtra("РежимПоиска", search).putExtra("ИдентификаторСклада", "S")
                .putExtra("ИдентификаторПрайса", "P").putExtra("Distributor", "D").putExtra("ClientID", "C");
        order_item_select a = Robolectric.buildActivity(order_item_select.class, i).setup().get();
        // Drains work the activity posted to the main looper during setup, such as the list
        // filling.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static String names(order_item_select a, int list) {
        ListView l = a.findViewById(list);
        StringBuilder s = new StringBuilder();
        // Each row is built fresh from the adapter, and its text1 is joined with a trailing ";".
        // An empty list therefore yields "".
        for (int i = 0; i < l.getCount(); i++)
            s.append(((TextView) l.getAdapter().getView(i, null, l).findViewById(android.R.id.text1)).getText()).append(';');
        return s.toString();
    }

    static void tap(order_item_select a, int list, int pos) {
        ((ListView) a.findViewById(list)).performItemClick(null, pos, pos);
        // Idles the looper so any reload or activity start triggered by the tap has completed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void portraitPicksByGroupAndStoresTheEnteredQuantity() {
        // The ДатыОбновлений row with id 8 is what the subtitle date on the action bar is drawn
        // from.
        ins("ДатыОбновлений", "Идентификатор", 8, "ДатаОбновления", 1709640000000L, "Distributor", "D");
        order_item_select a = open(false);
        ActionBar bar = a.getSupportActionBar();
        assertTrue(bar.getSubtitle().toString().startsWith("05.03.2024"));
        assertEquals(4, bar.getNavigationItemCount());
        bar.setSelectedNavigationItem(3); // Чай/Бета
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Чай чёрный;", names(a, R.id.listView1));
        bar.setSelectedNavigationItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Кофе молотый;Чай зелёный;Чай чёрный;", names(a, R.id.listView1));

        // With the list unfiltered (Кофе молотый, Чай зелёный, Чай чёрный), position 1 is I1.
        tap(a, R.id.listView1, 1);
        Intent q = shadowOf(a).getNextStartedActivityForResult().intent;
        InputDialog d = Robolectric.buildActivity(InputDialog.class, q).setup().get();
        ((EditText) d.findViewById(R.id.editText1)).setText("3");
        d.findViewById(R.id.button1).performClick();
        assertEquals(RESULT_OK, shadowOf(d).getResultCode());
        shadowOf(a).receiveResult(q, RESULT_OK, shadowOf(d).getResultIntent());
        // I1 is in group G1, where client C has a 10% discount. So Цена 100 × Количество 3 = Сумма
        // 300, Скидка 10, and Итого 300 − 30 = 270.
        assertEquals("I1|100.0|3.0|300.0|10.0|270.0|D", Data.get(
                "Select Товар||'|'||Цена||'|'||Количество||'|'||Сумма||'|'||Скидка||'|'||Итого||'|'||Distributor From ЗаказыТовары Where Владелец = 'N'"));
        ListView l = a.findViewById(R.id.listView1);
        // The row that now has a quantity entered is repainted with this highlight colour.
        assertEquals(Color.rgb(127, 255, 212), ((ColorDrawable) l.getAdapter().getView(1, null, l).getBackground()).getColor());

        // globals.init is rerun after the commit so that the picker opened next sees the new
        // setting. With it on, I2, which has zero stock, drops out of the list.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("НеПродаватьБольшеДоступного", true).commit();
        globals.init(myApplication.getApplication());
        assertEquals("Кофе молотый;Чай зелёный;", names(open(false), R.id.listView1));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapePanelsNarrowTheGoods() {
        order_item_select a = open(false);
        assertEquals("Кофе;Чай;", names(a, R.id.listView2));
        // Position 1 in the group panel is Чай. Only manufacturers and goods of that group stay
        // listed.
        tap(a, R.id.listView2, 1);
        assertEquals("Альфа;Бета;", names(a, R.id.listView3));
        assertEquals("Чай зелёный;Чай чёрный;", names(a, R.id.listView1));
        tap(a, R.id.listView3, 1);
        assertEquals("Чай чёрный;", names(a, R.id.listView1));
        // In this layout button1 clears both panel choices, and all three goods come back.
        a.findViewById(R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Кофе молотый;Чай зелёный;Чай чёрный;", names(a, R.id.listView1));
    }

    @Test
    public void rowLoaderFillsStockPriceAndKeepsNameVisible() {
        order_item_select a = open(false);
        AdapterOrderItemSelect ad = (AdapterOrderItemSelect) ((ListView) a.findViewById(R.id.listView1)).getAdapter();
        TextView name = new TextView(a), info = new TextView(a);
        // Runs one row loader by hand with an empty order line for I1. Because execution is
        // inline, the info text is set by the time the looper is idle.
        ad.new OrderItemSelectЗаполнитель(name, info, "N", "I1", "Чай зелёный", 0.0, myApplication.getDB(false), "...").execute();
        shadowOf(Looper.getMainLooper()).idle();
        // The info text joins the label constants with stock 5.0, price 100.0 from price list P,
        // and ordered 0.0.
        assertEquals(global_constants.Остаток + "5.0 " + global_constants.Цена + "100.0 " + global_constants.Заказано + "0.0", info.getText().toString());
        assertEquals(Color.BLACK, name.getCurrentTextColor());
    }

    @Test
    public void searchFindsByPartOfName() {
        order_item_select a = open(true);
        ((EditText) a.findViewById(R.id.editText1)).setText("ЧЁРН");
        a.findViewById(R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Чай чёрный;", names(a, R.id.listView1));
    }
}
