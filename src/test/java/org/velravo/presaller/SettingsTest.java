/*
 * Drives the settings screen the way a user does and then checks the code that reads those
 * settings. It shows a sent order on the orders list, clicks the first two preference rows and
 * types a server address and port. It then expects ExchangeService to use that server, the orders
 * list to hide the order and the input dialog to refuse the quantity.
 */
package org.velravo.presaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import org.velravo.presaller.Services.ExchangeService;
import org.velravo.presaller.helpers.AppReset;
import org.velravo.presaller.old.InputDialog;
import org.velravo.presaller.old.global_constants;
import org.velravo.presaller.old.Data;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule public AppReset reset = new AppReset();

    @Test
    public void settingsChangedOnTheScreenAreWhatTheAppReads() throws Exception {
        Data.ins("ЗаказыШапки", "Идентификатор", "o1", "Отправлен", 1, "Deleted", 0);
        ActivityController<myActivity> main = Robolectric.buildActivity(myActivity.class).setup();
        ListView orders = main.get().findViewById(R.id.listView);
        // The order is listed before any setting changes, so the later count of 0 comes from the
        // settings.
        assertEquals(1, orders.getCount());
        main.pause().stop();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity s = settings.get();
        ListView lv = s.getListView();
        // Rows 0 and 1 are clicked once each; the asserts after the restart expect this to leave
        // СкрыватьВыгруженное on and ПоказыватьНулевыеОстатки off.
        for (int i = 0; i < 2; i++)
            lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);

        String[] server = {"127.0.0.1", "55123"};
        // Rows 3 and 4 must be EditTextPreferences or the cast fails; server[i - 3] gives row 3
        // the address and row 4 the port, and only the positive button stores the typed text.
        for (int i = 3; i < 5; i++) {
            lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
            EditTextPreference p = (EditTextPreference) lv.getAdapter().getItem(i);
            p.getEditText().setText(server[i - 3]);
            ((AlertDialog) p.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        ExchangeService es = Robolectric.buildService(ExchangeService.class).create().get();
        es.auth(s);
        assertEquals("127.0.0.1", es.serverAddress);
        assertEquals(55123, es.serverPort);
        // auth may leave worker threads running; this waits up to 30 s for
        // ExchangeService.ThreadCount to reach 0, idling the main looper so their posted callbacks
        // run.
        for (long end = System.currentTimeMillis() + 30000; ExchangeService.ThreadCount > 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }

        settings.pause(); // back to the orders list: the sent order hides
        main.restart().start().resume();
        assertEquals(0, orders.getCount());
        assertTrue(global_constants.СкрыватьВыгруженное);
        assertFalse(global_constants.ПоказыватьНулевыеОстатки);

        // No row for g1 was inserted anywhere, and pressing button3 then button1 must keep the
        // dialog open and show the not-enough-goods toast.
        Intent i = new Intent(s, InputDialog.class).putExtra("ИдентификаторТовара", "g1").putExtra("ИдентификаторЗаказа", "o1");
        InputDialog d = Robolectric.buildActivity(InputDialog.class, i).setup().get();
        d.findViewById(R.id.button3).performClick();
        d.findViewById(R.id.button1).performClick();
        assertFalse(d.isFinishing());
        assertEquals(s.getString(R.string.message_Not_enough_goods), ShadowToast.getTextOfLatestToast());
    }
}
