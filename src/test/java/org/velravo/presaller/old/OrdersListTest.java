/*
 * Checks the main document list for orders and for ПКО documents. Each test inserts rows straight
 * into the tables, builds myActivity, and inspects each row's client line, summary, dates, state
 * icon, and block and error icons. The list hides deleted documents by default. With
 * HideSentDocuments it also hides sent ones, and invoking the first submenu item ("all documents")
 * shows everything. Preference changes are applied by calling globals.init before a new activity
 * is built. A tap stores the tapped document's id in global.current_order_id and opens that
 * document's screen.
 */
package org.velravo.presaller.old;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.velravo.presaller.old.Data.ins;

import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.velravo.presaller.R;
import org.velravo.presaller.helpers.AppReset;
import org.velravo.presaller.helpers.global;
import org.velravo.presaller.helpers.myApplication;
import org.velravo.presaller.myActivity;

@RunWith(RobolectricTestRunner.class)
public class OrdersListTest {
    @Rule public AppReset reset = new AppReset();
    static final long DAY = 86400000L, T = 1709640000000L; // 05-03-2024 12:00 UTC

    /**
     * The delivery date is always one DAY after the creation date, which gives each row's "created
     * / delivered" pair.
     */
    static void order(String id, int ready, int sent, int deleted, long created) {
        ins("ЗаказыШапки", "Идентификатор", id, "Клиент", "C", "АдресДоставки", "A", "ДатаСоздания", created,
                "ДатаДоставки", created + DAY, "ГотовКОтправке", ready, "Отправлен", sent, "Deleted", deleted, "Distributor", "D");
    }

    /**
     * Passing a null info skips the summary check; the test does this for the rows it does not
     * assert a summary on. block and error are the expected View visibilities of imageView2 and
     * imageView3.
     */
    static void row(ListView l, int pos, String info, String dates, int icon, int block, int error) {
        View v = l.getAdapter().getView(pos, null, l);
        assertEquals("Клиент: Ромашка (Лесная 1)", ((TextView) v.findViewById(R.id.OrderListClient)).getText().toString());
        if (info != null) assertEquals(info, ((TextView) v.findViewById(R.id.textView4)).getText().toString());
        assertEquals(dates, ((TextView) v.findViewById(R.id.OrderListDate)).getText().toString());
        assertEquals(icon, shadowOf(((ImageView) v.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
        assertEquals(block, v.findViewById(R.id.imageView2).getVisibility());
        assertEquals(error, v.findViewById(R.id.imageView3).getVisibility());
    }

    static void allDocuments(myActivity a) {
        // Invokes the first item of every submenu in the options menu. The tests use this to turn
        // on the "all documents" view.
        Menu m = shadowOf(a).getOptionsMenu();
        for (int i = 0; i < m.size(); i++)
            if (m.getItem(i).hasSubMenu()) ((MenuItemImpl) m.getItem(i).getSubMenu().getItem(0)).invoke();
    }

    @Test
    public void listShowsOrdersWithStatusAndFilters() {
        Data.directory();
        order("O1", 0, 0, 0, T);
        order("O2", 1, 0, 0, T - DAY);
        order("O3", 1, 1, 0, T - 2 * DAY);
        order("O4", 0, 0, 1, T - 3 * DAY);
        ins("ЗаказыТовары", "Идентификатор", "L1", "Владелец", "O1", "Итого", 100, "Distributor", "D");
        ins("ЗаказыТовары", "Идентификатор", "L2", "Владелец", "O1", "Итого", 50.5, "Distributor", "D");
        ins("statuses", "id", "ERR", "Name", "Ошибка", "IsError", 1, "IsBlock", 0, "Distributor", "D");
        // This row has the same status id ERR under distributor D2, with IsError 0. O2 still shows
        // the error icon below, so the status is resolved within the order's own distributor.
        ins("statuses", "id", "ERR", "Name", "Чужой", "IsError", 0, "IsBlock", 0, "Distributor", "D2"); // another distributor's
        ins("statuses", "id", "BLK", "Name", "Блок", "IsError", 0, "IsBlock", 1, "Distributor", "D");
        ins("OrderStatus", "id", "s1", "OwnerId", "O2", "StatusDate", 1, "Status", "BLK", "Distributor", "D");
        // ERR has the later StatusDate (2 against 1), and only its error icon shows, not BLK's
        // block icon. So the row takes its icons from the latest status.
        ins("OrderStatus", "id", "s2", "OwnerId", "O2", "StatusDate", 2, "Status", "ERR", "Distributor", "D");

        myActivity a = Robolectric.buildActivity(myActivity.class).setup().get();
        ListView l = a.findViewById(R.id.listView);
        assertEquals(3, l.getCount()); // the deleted order hides
        // The summary counts O1's two lines and adds their Итого: 100 + 50.5 = 150.5. Rows run
        // from newest to oldest creation date.
        row(l, 0, "Позиций: 2, сумма: 150.5", "05-03-2024 / 06-03-2024", R.drawable.document, View.GONE, View.GONE);
        row(l, 1, "Позиций: 0, сумма: 0", "04-03-2024 / 05-03-2024", R.drawable.document_ready_to_sending, View.GONE, View.VISIBLE);
        row(l, 2, null, "03-03-2024 / 04-03-2024", R.drawable.document_sent, View.GONE, View.GONE);
        allDocuments(a);
        assertEquals(4, l.getCount());
        row(l, 3, null, "02-03-2024 / 03-03-2024", R.drawable.document_deleted, View.GONE, View.GONE);

        // the tap opens the tapped order
        l.performItemClick(null, 1, 0);
        assertEquals(order_cap.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The tap sets the current order id and clears is_new before order_cap starts, which is
        // what order_cap reads to load an existing order.
        assertEquals("O2", global.current_order_id);
        assertFalse(global.is_new);

        // with HideSentDocuments the sent order hides until "all documents" is checked
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("HideSentDocuments", true).commit();
        globals.init(myApplication.getApplication());
        // A newer BLK status (date 3) now outranks ERR, so in the new activity the block icon
        // shows and the error icon hides.
        ins("OrderStatus", "id", "s3", "OwnerId", "O2", "StatusDate", 3, "Status", "BLK", "Distributor", "D");
        myActivity b = Robolectric.buildActivity(myActivity.class).setup().get();
        l = b.findViewById(R.id.listView);
        assertEquals(3, l.getCount());
        // Position 1 is still O2, the ready order.
        row(l, 1, null, "04-03-2024 / 05-03-2024", R.drawable.document_ready_to_sending, View.VISIBLE, View.GONE);
        allDocuments(b);
        assertEquals(4, l.getCount());
    }

    @Test
    public void paymentsListShowsReceiptsAndFilters() {
        Data.directory();
        long t = T;
        for (String[] p : new String[][]{{"P1", "0", "0"}, {"P2", "1", "0"}, {"P3", "1", "1"}})
            ins("ПКО", "Идентификатор", p[0], "Клиент", "C", "АдресДоставки", "A", "Сумма", 1500.256, "ДатаСоздания", t -= DAY,
                    "ГотовКОтправке", p[1], "Отправлен", p[2], "Distributor", "D");
        myActivity a = Robolectric.buildActivity(myActivity.class).setup().get();
        // The ПКО menu item switches the list to receipts. The looper is idled so the reload
        // finishes before the title and rows are checked.
        assertTrue(shadowOf(a).clickMenuItem(R.id.menu_pko));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("ПКО", a.getTitle().toString());
        ListView l = a.findViewById(R.id.listView);
        assertEquals(3, l.getCount());
        // The Сумма of 1500.256 is shown rounded to two decimals, as 1500.26.
        row(l, 0, "Сумма: 1500.26", "04-03-2024", R.drawable.document, View.GONE, View.GONE);
        row(l, 1, null, "03-03-2024", R.drawable.document_ready_to_sending, View.GONE, View.GONE);
        row(l, 2, null, "02-03-2024", R.drawable.document_sent, View.GONE, View.GONE);
        l.performItemClick(null, 1, 0);
        assertEquals(order_of_money.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("P2", global.current_order_id);

        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("HideSentDocuments", true).commit();
        globals.init(myApplication.getApplication());
        a = Robolectric.buildActivity(myActivity.class).setup().get();
        shadowOf(a).clickMenuItem(R.id.menu_pko);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        l = a.findViewById(R.id.listView);
        // With HideSentDocuments on, the sent receipt P3 drops out, leaving 2. "All documents"
        // brings it back.
        assertEquals(2, l.getCount());
        allDocuments(a);
        assertEquals(3, l.getCount());
    }
}
