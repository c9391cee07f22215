/*
 * Robolectric tests of GPS tracking. In the first test, the launcher starts GPSTracker, and
 * simulated fixes reach GPSКоординаты only after location permission is granted. The second runs
 * GPSListSave directly on a buffer, and the third checks that a new order created through
 * order_cap stores the last known fix. The first test also exports the stored rows to XML and
 * inspects the text.
 */
package org.velravo.presaller.Services;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import org.velravo.presaller.R;
import org.velravo.presaller.myActivity;
import org.velravo.presaller.helpers.AppReset;
import org.velravo.presaller.helpers.myApplication;
import org.velravo.presaller.old.GPSList;
import org.velravo.presaller.old.GPSListSave;
import org.velravo.presaller.old.GpsPoint;
import org.velravo.presaller.old.OrderExporter;
import org.velravo.presaller.old.globals;
import org.velravo.presaller.old.order_cap;
import org.velravo.presaller.old.activity_input_box_text;
import org.velravo.presaller.helpers.global;

@RunWith(RobolectricTestRunner.class)
public class GPSTrackerTest {
    @Rule public AppReset reset = new AppReset();

    Application app = RuntimeEnvironment.getApplication();
    LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    /**
     * Longitude is always lat + 1. For example, 55.5 gives 56.5, as the last test expects.
     */
    static Location fix(String provider, double lat, float acc, long time) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lat + 1);
        l.setAccuracy(acc);
        l.setTime(time);
        return l;
    }

    // the host runs the tracker that the app started
    int track(Intent started, Location... fixes) {
        // Confirms the intent targets GPSTracker, then runs the service from it. The simulated
        // fixes are delivered when the main looper idles, and destroy writes the remaining buffer.
        // Returns the table's total row count, including rows from earlier runs.
        assertEquals(GPSTracker.class.getName(), started.getComponent().getClassName());
        ServiceController<GPSTracker> s = Robolectric.buildService(GPSTracker.class, started).create();
        for (Location l : fixes) shadowOf(lm).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
        s.destroy();
        Cursor c = myApplication.getDB(false).rawQuery("Select Latitude, Provider From GPSКоординаты Order by _id", null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void acceptedFixesBecomeRowsAndAreExported() throws Exception {
        long t = System.currentTimeMillis();
        // setup runs the launcher's onCreate. The service the app started is then taken from the
        // shadow application.
        myActivity a = Robolectric.buildActivity(myActivity.class).setup().get(); // first start: not granted yet
        // Permission has not been granted yet, so the fix is never delivered and the table stays
        // empty.
        assertEquals(0, track(shadowOf(app).getNextStartedService(), fix("gps", 50, 10, t)));
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        a.onRequestPermissionsResult(1, new String[]{ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // the grant restarts the tracker; the second fix is less accurate and not newer: GPShelper drops it
        assertEquals(2, track(shadowOf(app).getNextStartedService(), fix("gps", 51, 10, t), fix("gps", 52, 300, t), fix("network", 53, 5, t + 1000)));
        // Ordering by _id follows insertion order: latitude 51 first, the network fix last.
        Cursor c = myApplication.getDB(false).rawQuery("Select Latitude, Provider From GPSКоординаты Order by _id", null);
        c.moveToFirst();
        assertEquals(51.0, c.getDouble(0), 0);
        c.moveToNext();
        assertEquals("network", c.getString(1));
        c.close();
        // The export needs its directories. The XML must contain both stored latitudes and the
        // network provider.
        globals.prepareDirs();
        String xml = new String(Files.readAllBytes(new File(OrderExporter.ВыгрузитьGPSВXML("dev", app)).toPath()), "UTF-8");
        assertTrue(xml, xml.contains("Latitude=\"51\"") && xml.contains("Latitude=\"53\"") && xml.contains("Provider=\"network\""));
    }

    @Test
    public void saveThreadWritesTheBufferedPoints() {
        GPSList buffer = new GPSList();
        buffer.add(new GpsPoint(fix("gps", 50, 10, 1)));
        // Calling run instead of start does the write on the test thread, so the asserts below see
        // its result. The buffer is emptied after saving.
        new GPSListSave(buffer, app).run(); // what the started thread runs
        assertEquals(0, buffer.size());
        assertEquals("50.0", DatabaseUtils.stringForQuery(myApplication.getDB(false), "Select Latitude From GPSКоординаты", null));
    }

    @Test
    public void newOrderCarriesLastKnownFix() {
        // The grant and the fix come before the activity starts, so the last known location
        // already exists when the first write inserts the order.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        shadowOf(lm).simulateLocation(fix("gps", 55.5, 12.5f, System.currentTimeMillis()));
        global.is_new = true;
        global.current_order_id = "o1";
        order_cap a = Robolectric.buildActivity(order_cap.class).setup().get();
        ListView list = a.findViewById(R.id.listView1);
        // With a null view, performItemClick calls the click listener directly. Position 10 is the
        // comment row in order_cap's list.
        list.performItemClick(null, 10, 0); // comment row: the first write creates the order
        Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(activity_input_box_text.class.getName(), next.getComponent().getClassName());
        shadowOf(a).receiveResult(next, Activity.RESULT_OK, new Intent().putExtra("text", "x"));
        Cursor c = myApplication.getDB(false).rawQuery("Select Latitude, Longitude, Accuracy, Provider, comment From ЗаказыШапки Where Идентификатор = 'o1'", null);
        assertTrue(c.moveToFirst());
        // All five values are joined into one string, so a single assertion shows them together.
        // Accuracy is read as a float to match the 12.5f fix.
        assertEquals("55.5 56.5 12.5 gps x", c.getDouble(0) + " " + c.getDouble(1) + " " + c.getFloat(2) + " " + c.getString(3) + " " + c.getString(4));
        c.close();
    }
}
