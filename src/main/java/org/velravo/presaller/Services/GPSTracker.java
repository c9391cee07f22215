package org.velravo.presaller.Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import org.velravo.presaller.helpers.GPShelper;

// TODO skeleton: [GPS] fills this
public class GPSTracker extends Service {

    public static Location получитьПоследниеИзвестныеКоординаты(Context context) {
        return GPShelper.getLastGPSdata(context);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
