/*
 * Tests three helpers: the InfoDialog whose "don't show again" box is remembered under a name, the
 * totals WorkOrder.updateHead writes into an order JSON, and the saving and reloading of static
 * values across an application restart.
 */
package org.velravo.presaller.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.velravo.presaller.R;
import org.velravo.presaller.myActivity;
import org.velravo.presaller.old.globals;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Rule public AppReset reset = new AppReset();

    @Test
    public void infoDialogDontShowAgainIsKeptByName() {
        ActivityController<myActivity> c = Robolectric.buildActivity(myActivity.class).setup();
        InfoDialog d = new InfoDialog();
        // setPar returns true while the dialog may still be shown for the name "hint".
        assertTrue(d.setPar(R.string.discounts_client_goodsgroup, R.string.message_Not_enough_goods, c.get(), "hint"));
        d.show(c.get().getSupportFragmentManager(), "info");
        // Idling completes the fragment transaction started by show before the activity is
        // recreated.
        shadowOf(Looper.getMainLooper()).idle();
        // rotation: the system recreates the dialog without setPar
        myActivity a = c.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation the fragment is found by its tag and must have rebuilt title and
        // message on its own.
        AlertDialog dlg = (AlertDialog) ((InfoDialog) a.getSupportFragmentManager().findFragmentByTag("info")).getDialog();
        assertTrue(dlg.isShowing());
        assertEquals(a.getString(R.string.discounts_client_goodsgroup), shadowOf(dlg).getTitle().toString());
        assertEquals(a.getString(R.string.message_Not_enough_goods), ((TextView) dlg.findViewById(R.id.message)).getText().toString());
        CheckBox box = dlg.findViewById(R.id.checkBox1);
        // The tick takes effect at once: a new InfoDialog for the same name reports false while
        // this dialog is still open, and unticking makes it true again.
        box.performClick();
        assertFalse(new InfoDialog().setPar(R.string.discounts_client_goodsgroup, R.string.message_Not_enough_goods, a, "hint"));
        box.performClick();
        assertTrue(new InfoDialog().setPar(R.string.discounts_client_goodsgroup, R.string.message_Not_enough_goods, a, "hint"));
        // button1 dismisses the dialog, which only happens once the looper is idled.
        dlg.findViewById(R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dlg.isShowing());
    }

    @Test
    public void workOrderHeadTotals() throws Exception {
        JSONObject o = new JSONObject("{works:[{sum:10.01},{sum:5},{name:x}],goods:[{sum:3.33}],discount:7}");
        // updateHead writes the totals into o itself; the third work has no sum and adds 0 to
        // sum_works but still counts, giving 10.01 + 5 + 0 = 15.01 over 3 works, and total is
        // compared with delta 0, so 17.0562 must be rounded to exactly 17.06.
        WorkOrder.updateHead(o);
        assertEquals(15.01, o.getDouble("sum_works"), 1e-9);
        assertEquals(3.33, o.getDouble("sum_goods"), 1e-9);
        assertEquals(18.34, o.getDouble("sum"), 1e-9);
        assertEquals(3, o.getDouble("count_works"), 0);
        assertEquals(1, o.getDouble("count_goods"), 0);
        // 18.34 less 7 % is 17.0562
        assertEquals(17.06, o.getDouble("total"), 0);
    }

    @Test
    public void deviceIdAndSavedParamsSurviveRestart() {
        // device_id is already set by the application start before the test body runs.
        String id = myApplication.device_id;
        assertFalse(StringHelper.empty(id));
        SyncHelper.TOKEN = "tok";
        SyncHelper.time_plus = 3600;
        globals.current_ws = "ws1";
        // saveParam stores the four values; they are then nulled or zeroed so the asserts pass
        // only if onCreate reads them back.
        myApplication.saveParam();
        SyncHelper.TOKEN = myApplication.device_id = globals.current_ws = null;
        SyncHelper.time_plus = 0;
        // A second onCreate reloads the stored values, and the device id must come back unchanged
        // rather than be made anew.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(id, myApplication.device_id);
        assertEquals("tok", SyncHelper.TOKEN);
        assertEquals(3600, SyncHelper.time_plus);
        assertEquals("ws1", globals.current_ws);
    }
}
