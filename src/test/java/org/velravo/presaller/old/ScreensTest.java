package org.velravo.presaller.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import org.velravo.presaller.R;
import org.velravo.presaller.helpers.AppReset;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Rule public AppReset reset = new AppReset();
    Application app = RuntimeEnvironment.getApplication();

    static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Opens search from the menu, types the text and taps the search button. */
    static void search(Activity a, int menuId, String s) {
        shadowOf(a).clickMenuItem(menuId);
        ((EditText) a.findViewById(R.id.editText1)).setText(s);
        a.findViewById(R.id.button1).performClick();
    }

    @Test
    public void companyListShowsFirmsFindsAndReturnsTappedOne() {
        Data.ins("Фирмы", "Идентификатор", "f1", "Наименование", "Альфа", "Distributor", "d1", "DistributorName", "Опт 1");
        Data.ins("Фирмы", "Идентификатор", "f2", "Наименование", "Бета", "Distributor", "d2", "DistributorName", "Опт 2");
        Data.ins("Фирмы", "Идентификатор", "f3", "Наименование", "Гамма", "Distributor", "d1", "DistributorName", "Опт 1");
        ListCompanyActivity a = Robolectric.buildActivity(ListCompanyActivity.class,
                new Intent(app, ListCompanyActivity.class).putExtra("Таблица", "Фирмы")).setup().get();
        ListView list = a.findViewById(R.id.listView1);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Бета", text(list, 1, android.R.id.text1));
        assertEquals("Опт 2", text(list, 1, android.R.id.text2));
        list.performItemClick(null, 0, 0); // as a key press does, after row 1 was bound
        assertEquals("f1", shadowOf(a).getResultIntent().getStringExtra("Идентификатор"));
        search(a, ListCompanyActivity.IDM_Search, "амм");
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        Intent r = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("f3", r.getStringExtra("Идентификатор"));
        assertEquals("Гамма", r.getStringExtra("Наименование"));
        assertEquals("d1", r.getStringExtra("Distributor"));
    }

    @Test
    public void objectsListKeepsDistributorAndOwnerFindsAndReturnsTappedOne() {
        Data.ins("АдресаДоставки", "Идентификатор", "a1", "Наименование", "Лесная", "Владелец", "k1", "Distributor", "d1");
        Data.ins("АдресаДоставки", "Идентификатор", "a2", "Наименование", "Садовая", "Владелец", "k1", "Distributor", "d1");
        Data.ins("АдресаДоставки", "Идентификатор", "a3", "Наименование", "Садовая 2", "Владелец", "k2", "Distributor", "d1");
        Data.ins("АдресаДоставки", "Идентификатор", "a4", "Наименование", "Садовая 3", "Владелец", "k1", "Distributor", "d2");
        Intent i = new Intent(app, ListObjectsActivity.class).putExtra("Таблица", "АдресаДоставки")
                .putExtra("Владелец", "k1").putExtra("Distributor", "d1");
        ListObjectsActivity a = Robolectric.buildActivity(ListObjectsActivity.class, i).setup().get();
        ListView list = a.findViewById(R.id.listView1);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Лесная", text(list, 0, android.R.id.text1));
        list.performItemClick(null, 1, 1); // as a key press does, after row 0 was bound
        assertEquals("a2", shadowOf(a).getResultIntent().getStringExtra("Идентификатор"));
        search(a, ListObjectsActivity.IDM_Search, "адов");
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        assertEquals("a2", shadowOf(a).getResultIntent().getStringExtra("Идентификатор"));
        assertEquals("Садовая", shadowOf(a).getResultIntent().getStringExtra("Наименование"));

        // Price types list only those marked ОтображатьВСписке.
        Data.ins("ТипыЦен", "Идентификатор", "p1", "Наименование", "Опт", "ОтображатьВСписке", 1, "Distributor", "d1");
        Data.ins("ТипыЦен", "Идентификатор", "p2", "Наименование", "Закуп", "ОтображатьВСписке", 0, "Distributor", "d1");
        i = new Intent(app, ListObjectsActivity.class).putExtra("Таблица", "ТипыЦен").putExtra("Distributor", "d1");
        list = Robolectric.buildActivity(ListObjectsActivity.class, i).setup().get().findViewById(R.id.listView1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Опт", text(list, 0, android.R.id.text1));
    }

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

    @Test
    public void textAndKeyInputReturnTypedText() {
        activity_input_box_text t = Robolectric.buildActivity(activity_input_box_text.class,
                new Intent(app, activity_input_box_text.class).putExtra("text", "старый")).setup().get();
        EditText e = t.findViewById(R.id.editText1);
        assertEquals("старый", e.getText().toString());
        e.setText("после обеда");
        t.findViewById(R.id.button1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
        assertEquals("после обеда", shadowOf(t).getResultIntent().getStringExtra("text"));
        assertTrue(t.isFinishing());

        input_box_key_Activity k = Robolectric.buildActivity(input_box_key_Activity.class).setup().get();
        ((EditText) k.findViewById(R.id.editText1)).setText("7741");
        k.findViewById(R.id.button1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(k).getResultCode());
        assertEquals("7741", shadowOf(k).getResultIntent().getStringExtra("Значение"));
    }

    @Test
    public void explorerLoadsGivenUrlAndButtonCloses() {
        ExplorerActivity a = Robolectric.buildActivity(ExplorerActivity.class,
                new Intent(app, ExplorerActivity.class).putExtra("URL", "http://127.0.0.1/goods/g1")).setup().get();
        assertEquals("http://127.0.0.1/goods/g1", shadowOf((WebView) a.findViewById(R.id.webView1)).getLastLoadedUrl());
        a.findViewById(R.id.button1).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void quantityDialogAddsUnitsTimesCoefficientAndBoxesWithinStock() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("НеПродаватьБольшеДоступного", true).commit();
        Data.ins("ЗаказыШапки", "Идентификатор", "o1", "Склад", "s1", "Прайс", "p1");
        Data.ins("Товары", "Идентификатор", "g1", "Наименование", "Чай", "unit_box_id", "box");
        Data.ins("Единицы", "Идентификатор", "box", "Товар", "g1", "Коэффициент", 12);
        Data.ins("Остатки", "Товар", "g1", "Склад", "s1", "Количество", 30);
        Intent i = new Intent(app, InputDialog.class).putExtra("ИдентификаторЗаказа", "o1")
                .putExtra("ИдентификаторТовара", "g1").putExtra("Коэффициент", 2.0);
        InputDialog d = Robolectric.buildActivity(InputDialog.class, i).setup().get();
        EditText units = d.findViewById(R.id.editText1), boxes = d.findViewById(R.id.editText2);
        d.findViewById(R.id.button5).performClick();  // +10 units
        boxes.requestFocus();
        d.findViewById(R.id.button2).performClick();  // 0 boxes
        d.findViewById(R.id.button3).performClick();  // +1 box
        d.findViewById(R.id.button1).performClick();  // 10 * 2 + 12 = 32, over the stock of 30
        assertEquals(d.getString(R.string.message_Not_enough_goods), ShadowToast.getTextOfLatestToast());
        assertFalse(d.isFinishing());

        units.requestFocus();
        d.findViewById(R.id.button2).performClick();  // 0
        d.findViewById(R.id.button4).performClick();  // +5 units
        d.findViewById(R.id.button1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        assertEquals(22.0, shadowOf(d).getResultIntent().getDoubleExtra("Значение", 0), 0);
    }
}
