/*
 * Creates a new ПКО end to end: it is opened from the main list's floating button, every field is
 * filled through the pick lists and text inputs, and it is marked ready. The test then checks it
 * in the list and in the XML export. pick() and type() tap a row of the open document m, build
 * whatever screen that tap started, act on it, and hand its result back to m. The field m must
 * therefore be set before either helper runs. The seeded rows include ones from another
 * distributor or client, and pick()'s single-row assertion checks that each pick list filters them
 * out.
 */
package org.velravo.presaller.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import org.velravo.presaller.R;
import org.velravo.presaller.helpers.AppReset;
import org.velravo.presaller.helpers.global;
import org.velravo.presaller.myActivity;

@RunWith(RobolectricTestRunner.class)
public class PkoTest {
    @Rule public AppReset reset = new AppReset();

    order_of_money m;

    /**
     * Both the document screen and the pick screens show their rows in listView1, so one helper
     * serves all of them.
     */
    ListView list(Activity a) { return a.findViewById(R.id.listView1); }

    // taps row pos of the document, picks the only row of the pick list it opens
    void pick(int pos) throws Exception {
        list(m).performItemClick(null, pos, 0);
        Intent i = shadowOf(m).getNextStartedActivityForResult().intent;
        // The screen class is taken from the started intent and loaded by name, so the same helper
        // drives any pick screen.
        Activity p = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
        // Exactly one row must be offered. The other candidate in each table belongs to another
        // distributor or another client.
        assertEquals(1, list(p).getCount());
        list(p).performItemClick(null, 0, 0);
        shadowOf(m).receiveResult(i, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    void type(int pos, String text) {
        list(m).performItemClick(null, pos, 0);
        Intent i = shadowOf(m).getNextStartedActivityForResult().intent;
        // The text input screen returns the typed text as its result. That result is delivered to
        // m the same way as in pick().
        activity_input_box_text p = Robolectric.buildActivity(activity_input_box_text.class, i).setup().get();
        ((EditText) p.findViewById(R.id.editText1)).setText(text);
        p.findViewById(R.id.button1).performClick();
        shadowOf(m).receiveResult(i, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    @Test
    public void newPkoThroughPickListsIsListedAndExported() throws Exception {
        Data.ins("Фирмы", "Идентификатор", "f1", "Наименование", "Фирма", "Distributor", "d1");
        Data.ins("Клиенты", "Идентификатор", "c1", "Наименование", "Иванов", "Distributor", "d1");
        Data.ins("Клиенты", "Идентификатор", "c2", "Наименование", "Чужой", "Distributor", "d2");
        Data.ins("АдресаДоставки", "Идентификатор", "a1", "Владелец", "c1", "Наименование", "Склад 1", "Distributor", "d1");
        Data.ins("АдресаДоставки", "Идентификатор", "a2", "Владелец", "c2", "Наименование", "Склад 2", "Distributor", "d1");
        Data.ins("ТипыОплат", "Идентификатор", "t1", "Наименование", "Нал", "Distributor", "d1");
        Data.ins("ТипыОплат", "Идентификатор", "t2", "Наименование", "Безнал", "Distributor", "d2");
        ActivityController<myActivity> c = Robolectric.buildActivity(myActivity.class).setup();
        shadowOf(c.get()).getNextStartedActivityForResult(); // the location permission request
        shadowOf(c.get()).clickMenuItem(R.id.menu_pko);
        shadowOf(Looper.getMainLooper()).idle();
        // The floating button starts a new order_of_money, which is built from the started intent.
        // Its new id is read from global.current_order_id immediately after.
        c.get().findViewById(R.id.fab).performClick();
        m = Robolectric.buildActivity(order_of_money.class, shadowOf(c.get()).getNextStartedActivityForResult().intent).setup().get();
        String id = global.current_order_id;

        pick(1); // firm
        // The firm f1 is distributor d1's, so c2, which belongs to d2, is not offered.
        pick(2); // client: only d1's
        // a2 is also d1's but belongs to c2, so addresses are filtered by client as well.
        pick(3); // address: only the client's
        type(4, "12345,67");
        // The comma typed as the decimal separator is stored with a dot.
        assertEquals("12345.67", ((java.util.Map<?, ?>) list(m).getItemAtPosition(4)).get("Значение"));
        pick(5); // payment type
        type(6, "за май");
        list(m).performItemClick(null, 7, 0);
        // On row 7's dialog, item 1 marks the document ready. The next tap, on the amount row,
        // then starts nothing.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        list(m).performItemClick(null, 4, 0); // a ready document refuses edits
        assertNull(shadowOf(m).getNextStartedActivityForResult());
        m.finish();

        // The list activity is stopped and brought back, and on return it shows the new receipt as
        // row 0.
        c.pause().stop().restart().start().resume();
        ListView l = c.get().findViewById(R.id.listView);
        View row = l.getAdapter().getView(0, null, l);
        assertEquals("Клиент: Иванов (Склад 1)", ((TextView) row.findViewById(R.id.OrderListClient)).getText().toString());
        assertEquals("Сумма: 12345.67", ((TextView) row.findViewById(R.id.textView4)).getText().toString());

        // The new ПКО is listed first among the documents to export.
        assertEquals(id, OrderExporter.ПолучитьСписокПКОДляВыгрузки(m).get(0));
        // The export directories are created before ВыгрузитьПКОвXML writes its file. The method
        // returns the file's path, which is read back as UTF-8.
        globals.prepareDirs();
        String xml = new String(Files.readAllBytes(new File(OrderExporter.ВыгрузитьПКОвXML(id, "dev", m)).toPath()), "UTF-8");
        // Each expected attribute is looked for in the XML, and the whole XML is the failure
        // message so a mismatch shows what was written.
        for (String s : new String[]{"Client=\"c1\"", "AddressOfDelivery=\"a1\"", "Company=\"f1\"", "Summ=\"12345.67\"", "TypeOfPayment=\"t1\"", "comment=\"за май\"", "Distributor=\"d1\""})
            assertTrue(xml, xml.contains(s));
    }
}
