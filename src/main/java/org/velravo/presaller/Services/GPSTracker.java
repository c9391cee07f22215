package org.velravo.presaller.Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import org.velravo.presaller.helpers.GPShelper;
import org.velravo.presaller.old.GPSList;
import org.velravo.presaller.old.GPSListSave;
import org.velravo.presaller.old.GpsPoint;

/**
 * Tracks the device while it runs: every fix that GPShelper accepts is buffered as a GpsPoint, a
 * full buffer goes to GPSКоординаты through GPSListSave, and what is left is written on destroy.
 */
public class GPSTracker extends Service implements GPShelper.gpsListener {

    static final int РазмерБуфера = 10;

    GPShelper gps;
    final GPSList Буфер = new GPSList();

    public static Location получитьПоследниеИзвестныеКоординаты(Context context) {
        return GPShelper.getLastGPSdata(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        gps = new GPShelper(this);
        gps.addListener(this);
        // Without the location permission GPShelper registers nothing, so no fix ever arrives.
        gps.start();
    }

    @Override
    public void newGpsData(Location newGps) {
        Буфер.add(new GpsPoint(newGps));
        if (Буфер.size() >= РазмерБуфера)
            new GPSListSave(Буфер, this).start();
    }

    @Override
    public void onDestroy() {
        gps.stop();
        gps.removeListener(this);
        Буфер.СброситьКэшНаДиск(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
