package org.velravo.presaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import org.velravo.presaller.helpers.AppReset;
import org.velravo.presaller.helpers.myApplication;
import org.velravo.presaller.old.InputDialog;
import org.velravo.presaller.old.global_constants;
import org.velravo.presaller.old.globals;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule public AppReset reset = new AppReset();

    @Test
    public void settingsChangedOnTheScreenAreWhatTheAppReads() {
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView lv = s.getListView();
        for (int i = 0; i < 2; i++)
            lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);

        globals.init(myApplication.getApplication());
        assertTrue(global_constants.СкрыватьВыгруженное);
        assertFalse(global_constants.ПоказыватьНулевыеОстатки);

        Intent i = new Intent(s, InputDialog.class).putExtra("ИдентификаторТовара", "g1").putExtra("ИдентификаторЗаказа", "o1");
        InputDialog d = Robolectric.buildActivity(InputDialog.class, i).setup().get();
        d.findViewById(R.id.button3).performClick();
        d.findViewById(R.id.button1).performClick();
        assertFalse(d.isFinishing());
        assertEquals(s.getString(R.string.message_Not_enough_goods), ShadowToast.getTextOfLatestToast());
    }
}
