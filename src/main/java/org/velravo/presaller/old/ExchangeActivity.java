/*
 * Lets the user pick exchange options with four toggles and start a data exchange run by the bound
 * ExchangeService, keeping the screen awake while it runs. onCreate binds the service, and once it
 * is connected the toggles write into the service's flags. Each refresh event from the service
 * copies those flags, the status text and the running state back into the view. Pressing start
 * sets startExchange and asks the service to authorise; a later refresh that finds no worker
 * threads and a connected status then launches the exchange itself.
 */
package org.velravo.presaller.old;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import org.velravo.presaller.R;
import org.velravo.presaller.Services.DataRefreshEvent;
import org.velravo.presaller.Services.ExchangeService;

public class ExchangeActivity extends AppCompatActivity {
    /**
     * Set by the start button and cleared when the exchange is launched; while it is true, a
     * refresh that finds the service idle and connected starts the exchange.
     */
    public boolean startExchange = false;
    /**
     * Service instance taken from the binder; it is null until onServiceConnected and again after
     * a disconnect, which is why the listeners and refresh_all_buttons check it.
     */
    ExchangeService ES;
    ToggleButton TBSend = null;
    ToggleButton TBReceive = null;
    ToggleButton TBLocalNet = null;
    ToggleButton TBChanges = null;

    private android.os.PowerManager.WakeLock mWakeLock;
    /**
     * Locks the activity to its current orientation by comparing the rotation with the pixel size.
     * At ROTATION_90 on a 1920x1080 display, width exceeds height, so the lock is LANDSCAPE. At
     * ROTATION_90 on a display reporting 1080x1920 the check fails and the lock is PORTRAIT, as it
     * is for every ROTATION_0.
     */
    public void rot() {
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();

        int rotation = display.getRotation();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        // Stays true at 0 or 180 degrees only if the display is taller than wide, and at 90 or 270
        // degrees only if it is wider than tall.
        boolean naturalPortrait =
                rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
        if (naturalPortrait) {
            naturalPortrait = height > width;
        } else {
            naturalPortrait = width > height;
        }

        int newOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        // Lock the current rotation only when the display is naturally portrait
        if(naturalPortrait && rotation != Surface.ROTATION_0) {
            switch (rotation) {
                case Surface.ROTATION_90:
                    newOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    newOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    newOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
            }
        }

        this.setRequestedOrientation(newOrientation);

    }


    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView; it enables the title-bar progress spinner that
        // refresh_all_buttons shows and hides.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        rot();
        setContentView(R.layout.exchange);

        TBSend = findViewById(R.id.ToggleButtonSend);
        TBReceive = findViewById(R.id.ToggleButtonReceive);
        TBLocalNet = findViewById(R.id.ToggleButtonLocalNet);
        TBChanges = findViewById(R.id.ToggleButtonChanges);

        // ES is still null here, so this returns at once; the first real fill happens in
        // onServiceConnected.
        refresh_all_buttons();
        final Button button = findViewById(R.id.button_start_exchange);
        // Stays disabled until refresh_all_buttons sees an idle service and usable directories.
        button.setEnabled(false);


        // Called after bindService once the service is up, so everything that needs ES waits for
        // it.
        sConn = new ServiceConnection() {
            public void onServiceDisconnected(ComponentName name) {
               ES = null;
            }

            public void onServiceConnected(ComponentName name, IBinder binder) {
                ES = ((ExchangeService.ExchangeServiceB) binder).getServiceInstance();

                LinearLayout LL = findViewById(R.id.Linear);
                // Hands the layout to the service for its output; onDestroy passes null to undo
                // this.
                ES.УстановитьПолеОтображения( LL);

                // Attaches the listeners again, although onCreate already set them; they write
                // only while ES is non-null.
                setEventsButton();

                // Each event from the service redraws the toggles, status and button, and may
                // launch a pending exchange.
                ES.ДобавитьПодписчикаСообщений(new ExchangeService.DataRefreshListener() {
                    @Override
                    public void DataRefreshEvent(DataRefreshEvent event) {
                        refresh_all_buttons();
                    }});

                refresh_all_buttons();
            }
        };

        // BIND_AUTO_CREATE starts the service if it is not running; the connection result arrives
        // later through sConn.
        bindService(new Intent(this, ExchangeService.class), sConn,BIND_AUTO_CREATE);




        getSupportActionBar().setTitle(getResources().getString(R.string.menu_exchange));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ОбменДанными();
            }
        });

        if (!globals.prepareDirs()){
            ДлинноеСообщение(getResources().getString(R.string.errors_Failed_to_initialize_the_directory));
            button.setEnabled(false) ;
        }

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Without reference counting, one release undoes any number of acquires, so the repeated
        // acquires in ОбменДанными and onRestart do not pile up.
        mWakeLock = powerManager.newWakeLock( PowerManager.FULL_WAKE_LOCK, "presaller:Exchange" );
        mWakeLock.setReferenceCounted( false );

        setSupportProgressBarIndeterminateVisibility(false);


        setEventsButton();
    }

    /**
     * Each toggle writes straight into the matching service flag once the service is bound.
     * refresh_all_buttons writes the flags back into the toggles, which fires these listeners with
     * the same values.
     */
    public void setEventsButton(){

        TBSend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(ES != null) ES.UploadOrders = isChecked;
            }
        });

        TBReceive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(ES != null) ES.DownloadData = isChecked;
            }
        });
        TBLocalNet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(ES != null) ES.isInternetConnection = isChecked;
            }
        });

        TBChanges.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(ES != null) ES.OnlyChanges = isChecked;
            }
        });
    }

    ServiceConnection sConn;


    private void ДлинноеСообщение(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }


    /**
     * Handles the start button: resets the error count, marks the exchange as pending and keeps
     * the screen on, then starts authorisation. The exchange itself begins in _обменДанными once a
     * refresh sees a connected status.
     */
    public void ОбменДанными() {
        ES.ErrorsCount = 0;
        startExchange = true;
        mWakeLock.acquire();
        ES.auth(this);
    }

    /**
     * Clears the pending flag first so later refresh events do not start a second run.
     */
    public void _обменДанными () {
         startExchange = false;
         ES.ActivateGodMode();
         ES.ОбменДанными(this);
    }

    /**
     * Mirrors the service state into the UI, and changes nothing until the service is bound.
     */
    private void refresh_all_buttons() {
        if(ES == null) return;
        TBSend.setChecked(ES.UploadOrders);
        TBReceive.setChecked(ES.DownloadData);
        TBLocalNet.setChecked(ES.isInternetConnection);
        TBChanges.setChecked(ES.OnlyChanges);
        final TextView textField = findViewById(R.id.textView1);
        textField.setText("Status: "+ES.СтатусСтрокой());
        final Button button = findViewById(R.id.button_start_exchange);

        // ThreadCount is static on the service; zero means no exchange work is running.
        if(ExchangeService.ThreadCount==0)             {
            setSupportProgressBarIndeterminateVisibility(false);
            // A pending start proceeds only in these two statuses. Otherwise the wake lock is
            // dropped but startExchange stays set, so a later refresh with a connected status
            // still launches the exchange.
            if((ES.currentStatus == ExchangeService.ConnectionStatus.ВСети || ES.currentStatus == ExchangeService.ConnectionStatus.ПодключенБезАвторизации)  && startExchange) {
                _обменДанными();
            } else {
                РазрешитьВыключатьЭкран();
            }
            // Red after a run with errors and green otherwise; the running branch below uses
            // yellow.
            if (ES.ErrorsCount > 0) {
                textField.setBackgroundColor(Color.RED);
            } else {
                textField.setBackgroundColor(Color.GREEN);
            }
            TBSend.setEnabled(true);
            TBReceive.setEnabled(true);
            // Only with usable directories, as in onCreate.
            button.setEnabled(globals.prepareDirs());
        }
        else {
            // While threads run, the start button and the send and receive toggles are locked.
            setSupportProgressBarIndeterminateVisibility(true);
            button.setEnabled(false);
            textField.setBackgroundColor(Color.YELLOW);
            TBSend.setEnabled(false);
            TBReceive.setEnabled(false);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow leaves like back does, releasing the wake lock first.
        if (id == android.R.id.home) {
            exit();
        }
        return super.onOptionsItemSelected(item);
    }

    private void exit() {
        РазрешитьВыключатьЭкран();
        finish();
    }


    @Override
    protected void onDestroy() {
        // Takes the layout back from the service before unbinding.
        if(ES!=null)
         ES.УстановитьПолеОтображения(null);
        try {
            // Exceptions from unbinding are swallowed, for example when the connection was never
            // registered.
            if(sConn != null)  unbindService(sConn);
        } catch (Exception e) {}
        exit();
        super.onDestroy();
    }

    /**
     * The screen need not stay on while another app is in front; it does again on return while
     * the exchange runs.
     */
    @Override
    protected void onStop() {
        РазрешитьВыключатьЭкран();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reacquires the lock released in onStop if an exchange is still running.
        if(ExchangeService.ThreadCount > 0) mWakeLock.acquire();
    }

    @Override
    public void onBackPressed() {
        РазрешитьВыключатьЭкран();
        super.onBackPressed();
    }

    /**
     * Reached from the back, up, stop and destroy paths and when the service is idle, so it can
     * run more than once. Exceptions from release are ignored.
     */
    public void РазрешитьВыключатьЭкран() {

        try {
            if(mWakeLock!=null) mWakeLock.release();
        } catch (Exception e) {}

    }

}
