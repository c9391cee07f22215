/*
 * Covers the order header screen. Each header row is tapped by its "Ключ" value, the screen it
 * starts is answered with a result intent, and the stored ЗаказыШапки row is read back through
 * SQL. Filling the first field of a new order writes the row. Choosing a firm or client fills
 * dependent columns, a ready order refuses edits, and the goods picker is launched with the
 * header's values. A separate test checks that missing price list, store and firm each produce
 * their own toast, and a third checks the statuses tab. global.current_order_id and global.is_new
 * select the order and must be set before the activity is built.
 */
package org.velravo.presaller.old;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.velravo.presaller.old.Data.ins;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.velravo.presaller.R;
import org.velravo.presaller.helpers.AppReset;
import org.velravo.presaller.helpers.global;

import java.util.Calendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OrderCapTest {
    @Rule public AppReset reset = new AppReset();

    static order_cap open(String id, boolean isNew) {
        global.current_order_id = id;
        global.is_new = isNew;
        return Robolectric.buildActivity(order_cap.class).setup().get();
    }

    /** Taps the header row of the given key; returns the screen it starts, if any. */
    static IntentForResult click(order_cap a, int key) {
        // Walks the rows of the header list for the one whose "Ключ" equals key. The int is boxed
        // to Integer before equals, so a row storing that key as a Long or String would never
        // match. The method returns the activity started by the tap, or null when the tap started
        // nothing, for example when an edit was refused with a toast.
        ListView l = a.findViewById(R.id.listView1);
        for (int i = 0; i < l.getCount(); i++)
            if (((Map<?, ?>) l.getItemAtPosition(i)).get("Ключ").equals(key)) {
                l.performItemClick(null, i, i);
                return shadowOf(a).getNextStartedActivityForResult();
            }
        throw new AssertionError("no row " + key);
    }

    static void answer(order_cap a, IntentForResult r, Intent data) {
        // Delivers data as a RESULT_OK answer to the request r, as if the started screen had
        // finished.
        shadowOf(a).receiveResult(r.intent, RESULT_OK, data);
    }

    static String h(String column) {
        // column is placed into the SQL as written, so it can be a whole expression such as
        // several columns joined with ||. The order id goes in as a bound argument.
        return Data.get("Select " + column + " From ЗаказыШапки Where Идентификатор = ?", "N");
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void headerFieldsFillAndReadyDocumentRefusesChanges() {
        Data.directory();
        ins("ВидыЗаявок", "Идентификатор", "V2", "Наименование", "Вид 2", "Distributor", "D");
        ins("ТипыОплат", "Идентификатор", "T2", "Наименование", "Безнал", "Distributor", "E");
        ins("ДатыОбновлений", "Идентификатор", 8, "ДатаОбновления", 1709640000000L, "Distributor", "D");
        // With pref_UseOrdersKey on, the key row 15 has to be filled before row 8 can mark the
        // order ready. This is checked further down.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("pref_UseOrdersKey", true).commit();
        order_cap a = open("N", true);

        // the first field set writes the new order's row
        IntentForResult r = click(a, 16);
        assertEquals(activity_input_box_text.class.getName(), r.intent.getComponent().getClassName());
        answer(a, r, new Intent().putExtra("text", "Звонить"));
        assertEquals("Звонить", h("comment"));
        assertEquals("0", h("ГотовКОтправке"));

        r = click(a, 1);
        assertEquals(ListCompanyActivity.class.getName(), r.intent.getComponent().getClassName());
        answer(a, r, new Intent().putExtra("Идентификатор", "F").putExtra("Distributor", "D"));
        // One firm pick fills Склад, ТипОплаты and ДатаСинхронизацииЦен as well. The last comes
        // from the ДатыОбновлений row with id 8. ВидЗаявки stays null even though V2 exists, and
        // T2, which belongs to distributor E, is not the type chosen.
        assertEquals("F|D|S|T|null|1709640000000", h("Фирма||'|'||Distributor||'|'||Склад||'|'||ТипОплаты||'|'||ifnull(ВидЗаявки,'null')||'|'||ДатаСинхронизацииЦен"));
        assertEquals("Дистрибьютор", a.getSupportActionBar().getSubtitle().toString());

        r = click(a, 2);
        assertEquals("Клиенты", r.intent.getStringExtra("Таблица"));
        answer(a, r, new Intent().putExtra("Идентификатор", "C"));
        // Choosing client C also fills АдресДоставки and Прайс. Once that happens, the price list
        // row 7 refuses changes, as the toast on the next lines shows.
        assertEquals("C|A|P", h("Клиент||'|'||АдресДоставки||'|'||Прайс"));
        assertNull(click(a, 7));
        assertEquals("Используется индивидуальный прайс клиента", toast());

        click(a, 4);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months count from zero, so month 2 in updateDate and in Calendar.MONTH refer to
        // the same month.
        d.updateDate(2024, 2, 10);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Long.parseLong(h("ДатаДоставки")));
        // year × 400 + month × 31 + day packs the date into one number. The month-and-day part is
        // at most 11 × 31 + 31 = 372, below 400, so different dates never collide. The time of day
        // stored in the column plays no part.
        assertEquals(2024 * 400 + 2 * 31 + 10, c.get(Calendar.YEAR) * 400 + c.get(Calendar.MONTH) * 31 + c.get(Calendar.DAY_OF_MONTH));

        // with pref_UseOrdersKey the key comes before "ready"; entering it makes the order ready
        assertNull(click(a, 8));
        assertEquals("Сначала введите ключ заказа", toast());
        r = click(a, 15);
        assertEquals(input_box_key_Activity.class.getName(), r.intent.getComponent().getClassName());
        answer(a, r, new Intent().putExtra("Значение", "123"));
        // Entering the key both saves it in КодПодтверждения and sets ГотовКОтправке to 1.
        assertEquals("123|1", h("КодПодтверждения||'|'||ГотовКОтправке"));
        assertNull(click(a, 16));
        assertEquals("Документ готов к отправке, изменения запрещены", toast());
        shadowOf(a).clickMenuItem(order_cap.IDM_SCAN);
        // The scan menu item starts no activity on an order that is ready.
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        click(a, 8);
        // On row 8's dialog, item 0 clears the key and takes the order back to not ready. That
        // reopens it for edits.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("|0", h("КодПодтверждения||'|'||ГотовКОтправке"));
        click(a, 9);
        // On row 9's dialog, item 1 sets Отправлен to 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("1", h("Отправлен"));

        // goods open with the header's price, store and distributor
        shadowOf(a).clickMenuItem(order_cap.IDM_SELECT);
        Intent g = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(order_item_select.class.getName() + "|N|P|S|D|C", g.getComponent().getClassName()
                + "|" + g.getStringExtra("ИДЗаказа") + "|" + g.getStringExtra("ИдентификаторПрайса") + "|" + g.getStringExtra("ИдентификаторСклада")
                + "|" + g.getStringExtra("Distributor") + "|" + g.getStringExtra("ClientID"));
    }

    @Test
    public void goodsWithoutPriceStoreOrFirmShowEachMessage() {
        // The order is new and no header field has been set, so it has no firm, store or price
        // list yet.
        order_cap a = open("N", true);
        shadowOf(a).clickMenuItem(order_cap.IDM_SELECT);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        // A single select attempt shows all three messages rather than stopping at the first
        // missing field.
        assertTrue(ShadowToast.showedToast("Не выбран прайс"));
        assertTrue(ShadowToast.showedToast("Не выбран склад"));
        assertTrue(ShadowToast.showedToast("Не выбрана фирма"));
    }

    @Test
    public void statusesTabListsStatusRowsWithNames() {
        ins("ЗаказыШапки", "Идентификатор", "N", "Distributor", "D");
        // IsBlock 1 with IsError 0: in the row below, the block icon (imageView2) is shown and the
        // error icon (imageView3) is hidden.
        ins("statuses", "id", "OK", "Name", "Принят", "IsError", 0, "IsBlock", 1, "Distributor", "D");
        ins("OrderStatus", "id", "s1", "OwnerId", "N", "StatusDate", 1709640000000L, "Status", "OK", "Comment", "склад", "Distributor", "D");
        order_cap a = open("N", false);
        ActionBar bar = a.getSupportActionBar();
        // Tab 1 swaps the header rows in listView1 for this order's OrderStatus rows.
        bar.selectTab(bar.getTabAt(1));
        ListView l = a.findViewById(R.id.listView1);
        assertEquals(1, l.getCount());
        View v = l.getAdapter().getView(0, null, l);
        assertEquals("Принят", ((TextView) v.findViewById(R.id.StatusName)).getText().toString());
        assertEquals("склад", ((TextView) v.findViewById(R.id.StatusComment)).getText().toString());
        assertEquals(View.VISIBLE, v.findViewById(R.id.imageView2).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.imageView3).getVisibility());
    }
}
