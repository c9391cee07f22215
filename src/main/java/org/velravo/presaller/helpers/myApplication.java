/*
 * Application subclass that keeps process-wide state in static fields. onCreate publishes the
 * instance through app, opens the database, and loads SyncHelper.TOKEN, SyncHelper.time_plus and
 * globals.current_ws from the "settings" preferences. It then creates and stores a device id once
 * and finally calls globals.init. saveParam writes the three synced values back, and getDB hands
 * out a cached database handle; both static helpers go through getApplication(), so onCreate must
 * have run before either is called.
 */
package org.velravo.presaller.helpers;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.UUID;

import org.velravo.presaller.old.globals;

public class myApplication extends Application {
    public Location GPS;

    public static final String APP_PREFERENCES = "settings";
    public static final String APP_PREFERENCES_DEVICE_TOKEN = "token";
    public static final String APP_PREFERENCES_DEVICE_TIME_PLUS = "time_plus";
    public static final String APP_PREFERENCES_WS = "ws";
    public static final String APP_PREFERENCES_DEVICE_ID = "device_id";

    public static String device_id;
    public static String system_ws;
    public static myApplication app;

    static public myApplication getApplication() {
        return app;
    }
    
    /**
     * Writes SyncHelper.TOKEN, SyncHelper.time_plus and globals.current_ws under the same keys
     * onCreate reads them from; device_id is not part of this write because onCreate stores it.
     * apply() commits asynchronously.
     */
    public static void saveParam()
    {
        SharedPreferences mSettings = getApplication().getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor Editor = mSettings.edit();
        Editor.putString(APP_PREFERENCES_DEVICE_TOKEN, SyncHelper.TOKEN);
        Editor.putLong(APP_PREFERENCES_DEVICE_TIME_PLUS, SyncHelper.time_plus);
        Editor.putString(APP_PREFERENCES_WS, globals.current_ws);

        Editor.apply();
    }

    /**
     * Filled lazily by the first getDB call and reused by every later call.
     */
    static DB currentDB;

    public static SQLiteDatabase getDB(boolean rw) {

        // The first call builds currentDB from getApplication(), so app must already be set; later
        // calls only choose between writable and readable access.
        if (currentDB == null) {
            currentDB = DB.getDB(getApplication());
        }
        if (rw)
            return currentDB.getWritableDatabase();
        else
            return currentDB.getReadableDatabase();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the getDB call below, which reaches the application through
        // getApplication().
        if (app == null)
            app = this;

        getDB(false);

        SharedPreferences mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        device_id = mSettings.getString(APP_PREFERENCES_DEVICE_ID, "");
        SyncHelper.TOKEN = mSettings.getString(APP_PREFERENCES_DEVICE_TOKEN, "");
        SyncHelper.time_plus = mSettings.getLong(APP_PREFERENCES_DEVICE_TIME_PLUS, 0);
        globals.current_ws = mSettings.getString(APP_PREFERENCES_WS,"");
        // A random UUID is created only when StringHelper.empty reports no stored id, so the same
        // id is returned on every later launch while the preferences are kept.
        if (StringHelper.empty(device_id))
        {
            device_id = UUID.randomUUID().toString();
            SharedPreferences.Editor Editor = mSettings.edit();
            Editor.putString(APP_PREFERENCES_DEVICE_ID, device_id);
            Editor.apply();
        }

        globals.init(this);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when there is an active network and it reports itself available.
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
    }

}
