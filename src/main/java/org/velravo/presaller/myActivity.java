/*
 * Hosts the main screen. It records itself in globals, shows the orders list on a fresh start and
 * asks for location permission. The menu either swaps the fragment in R.id.container or opens
 * another activity. The floating button acts on whatever fragment currently fills that container.
 * A permission grant runs globals.init again, so the app's location-dependent setup restarts.
 */
package org.velravo.presaller;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import org.velravo.presaller.helpers.iFragmentActivity;
import org.velravo.presaller.helpers.iFragmentObject;
import org.velravo.presaller.helpers.myApplication;
import org.velravo.presaller.old.ExchangeActivity;
import org.velravo.presaller.old.globals;
import org.velravo.presaller.old.mainOrdersListFragment;
import org.velravo.presaller.old.mainPaymentsListFragment;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

/**
 * Launcher: hosts the orders list or the ПКО list, passes the button tap to the fragment shown
 * and handles the items of R.menu.orders_list that the fragments inflate.
 */
public class myActivity extends AppCompatActivity implements iFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments set the title through globals.mainActivity when they start.
        globals.mainActivity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Every fragment placed through показать must implement iFragmentObject, because the tap
        // handler casts the container's fragment without checking.
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((iFragmentObject) getSupportFragmentManager().findFragmentById(R.id.container)).onFABclick();
            }
        });

        // After a recreation, the fragment manager restores the shown fragment itself. Replacing
        // it here would reset the screen, and the permission prompt would come back.
        if (savedInstanceState == null) {
            показать(mainOrdersListFragment.getInstance());
            // Asked once; GPShelper stores no fixes without it.
            if (ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, 1);
        }
    }

    /**
     * The request code is not checked. One granted entry is enough to rerun init, for example fine
     * denied but coarse granted. With every entry denied, or an empty array, nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // GPSTracker started before the grant and registered no listener: init starts it again.
        for (int result : grantResults)
            if (result == PackageManager.PERMISSION_GRANTED) {
                globals.init(myApplication.getApplication());
                return;
            }
    }

    /**
     * replace drops the fragment already in the container, so the menu switches lists instead of
     * stacking them. No back-stack entry is added, and the commit runs asynchronously.
     */
    private void показать(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * Satisfies iFragmentActivity. The fragments reach it through globals.mainActivity, and the
     * String goes straight to the activity title.
     */
    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the item as handled. Ids not listed here go to the superclass,
        // which lets the fragments handle their own items.
        int id = item.getItemId();
        if (id == R.id.menu_orders)
            показать(mainOrdersListFragment.getInstance());
        else if (id == R.id.menu_pko)
            показать(mainPaymentsListFragment.getInstance());
        else if (id == R.id.menu_exchange)
            startActivity(new Intent(this, ExchangeActivity.class));
        else if (id == R.id.menu_settings)
            startActivity(new Intent(this, SettingsActivity.class));
        else
            return super.onOptionsItemSelected(item);
        return true;
    }
}
