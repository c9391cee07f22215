/*
 * Starts the main activity on a fresh install and walks its menu to check which screen each entry
 * reaches. The floating button's target depends on the section picked in the menu: order_cap for
 * orders, order_of_money after switching to ПКО. Section switches are checked through the title
 * after idling the looper, started screens through the started-activity queue.
 */
package org.velravo.presaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import org.velravo.presaller.helpers.AppReset;
import org.velravo.presaller.helpers.global;
import org.velravo.presaller.old.ExchangeActivity;
import org.velravo.presaller.old.globals;
import org.velravo.presaller.old.order_cap;
import org.velravo.presaller.old.order_of_money;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule public AppReset reset = new AppReset();

    @Test
    public void startShowsOrdersAndMenuReachesEveryScreen() {
        myActivity a = Robolectric.buildActivity(myActivity.class).setup().get();
        ShadowActivity sa = Shadows.shadowOf(a);
        assertEquals(a, globals.mainActivity);
        // The first permission requested at start-up must be fine location.
        assertEquals(android.Manifest.permission.ACCESS_FINE_LOCATION, sa.getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("Заказы", a.getTitle().toString());
        assertTrue(sa.getOptionsMenu().findItem(R.id.menu_pko).isVisible());

        a.findViewById(R.id.fab).performClick();
        // getNextStartedActivity removes the intent it returns, so each later check sees only the
        // screen started since the previous one.
        assertEquals(order_cap.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
        // Pressing the button also sets the static global.is_new.
        assertTrue(global.is_new);

        sa.clickMenuItem(R.id.menu_pko);
        // The section change is posted, so the title updates only once the main looper runs.
        ShadowLooper.idleMainLooper();
        assertEquals("ПКО", a.getTitle().toString());
        a.findViewById(R.id.fab).performClick();
        assertEquals(order_of_money.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());

        sa.clickMenuItem(R.id.menu_orders);
        ShadowLooper.idleMainLooper();
        assertEquals("Заказы", a.getTitle().toString());

        sa.clickMenuItem(R.id.menu_exchange);
        assertEquals(ExchangeActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
        sa.clickMenuItem(R.id.menu_settings);
        assertEquals(SettingsActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
    }
}
