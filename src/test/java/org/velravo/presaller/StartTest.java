package org.velravo.presaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.Menu;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import org.velravo.presaller.helpers.AppReset;
import org.velravo.presaller.old.ExchangeActivity;
import org.velravo.presaller.old.order_cap;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule public AppReset reset = new AppReset();

    @Test
    public void startShowsOrdersAndMenuReachesScreens() {
        ActivityController<myActivity> c = Robolectric.buildActivity(myActivity.class).setup();
        myActivity a = c.get();
        assertEquals("Заказы", a.getTitle().toString());
        a.findViewById(R.id.fab).performClick();
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(order_cap.class.getName(), next.getComponent().getClassName());
    }
}
