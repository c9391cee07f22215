/*
 * Runs a bound Android service that synchronises the device with a server through PacketClient
 * packages. A screen binds through ExchangeServiceB, registers listeners and an optional
 * LinearLayout, then calls auth to get a sessionId and ОбменДанными to queue DataExchangeWorker
 * tasks. These tasks upload orders, ПКО documents and GPS points, and download table rows into
 * SQLite. Each worker builds packages with НовыйПакет, sends them through ВыполнитьКоманду,
 * reports lines through ВывестиСообщение and is counted in the static ThreadCount. ActivateGodMode
 * keeps the service in the foreground, and when ThreadCount drops back to zero ЗавершитьGodMode
 * leaves the foreground and stops the service.
 */
package org.velravo.presaller.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.velravo.presaller.R;
import org.velravo.presaller.helpers.SyncHelper;
import org.velravo.presaller.helpers.myApplication;
import org.velravo.presaller.old.DataExchangeResult;
import org.velravo.presaller.old.ExchangeActivity;
import org.velravo.presaller.old.GpsPoint;
import org.velravo.presaller.old.Package;
import org.velravo.presaller.old.execResult;
import org.velravo.presaller.old.globals;
import org.velravo.presaller.old.OrderExporter;
import org.velravo.presaller.old.PacketClient;
import org.velravo.presaller.old.DataTables;
import org.json.JSONObject;

public class ExchangeService extends Service {

    /**
     * Pending workers keyed by operation code: the constructor adds an entry and onPostExecute
     * removes it, so a screen can see which steps are still running. It is static and so shared
     * across service instances.
     */
    public static HashMap<Integer, DataExchangeWorker> объектыОбмена = new HashMap<>();
    public LinearLayout Linear;
    /**
     * Incremented in onPostExecute for each worker whose result is false.
     */
    public int ErrorsCount = 0;
    public boolean PartsUploads = false;
    /**
     * Raised in each DataExchangeWorker constructor and lowered in its onPostExecute; reaching
     * zero there ends the foreground state.
     */
    public static int ThreadCount;

    /**
     * Status and error texts for progress lines. These defaults hold until onCreate replaces them
     * with localized resources, and being static they are read by workers directly.
     */
    public static String ДанныеПолученыОтправкаНаОбработку = "Данные получены, отправка на обработку...";
    public static String ОшибкаПолученияДанных = "Ошибка получения данных";
    public static String ОшибкаСвязи = "Ошибка связи";
    public static String ОчисткаТаблицы = "Очистка таблицы...";
    public static String ЗапросДанных = "Запрос данных...";
    public static String ОбработаноОбъектов = "Обработано объектов: ";
    public static String Запрос = "Запрос...";

    public static String ПодключениеОграничено = "Подключение ограничено";
    public static String НеАвторизован = "Не авторизован";

    public static String ПолучениеСпискаДокументовДляВыгрузки = "Получение списка документов для выгрузки...";
    public static String ВыгрузкаДокумента = "Выгрузка документа ";
    public static String ВыгрузкаДокументаИз = " из ";
    public static String ОшибкаЗаписиДокумента = "Ошибка записи документа в XML:";
    public static String ВыгрузкаДанныхGPS= "Выгрузка GPS данных";
    public static String ОшибкаФормированияПакета= "Ошибка формирования пакета";
    public static String НетДанныхДляОтправки= "Нет данных для отправки";

    public static String Авторизация= "Авторизация";
    public static String ВыгрузкаЗаказов= "Выгрузка заказов";
    public static String ВыгрузкаПКО = "Выгрузка ПКО";
    public static String ПолучениеДанных = "Получение данных";

    public static int sleepCounter = 100;

    /**
     * True when the configured address contains the fixed host substring or when the CloudServer
     * flag is set; either one is enough.
     */
    public boolean isCloudServer()
    {
        return serverAddress.contains("cloud.vendor.example") || CloudServer;
    }

    /**
     * Called from onCreate; each static text is overwritten with the string resource of the same
     * name, so the texts follow the device locale once a service has been created.
     */
    public void ИнициализациястроковыхРесурсов()
    {

        ДанныеПолученыОтправкаНаОбработку = getResources().getString(R.string.ДанныеПолученыОтправкаНаОбработку);
        ОшибкаПолученияДанных = getResources().getString(R.string.ОшибкаПолученияДанных);
        ОшибкаСвязи = getResources().getString(R.string.ОшибкаСвязи);
        ОчисткаТаблицы = getResources().getString(R.string.ОчисткаТаблицы);
        ЗапросДанных = getResources().getString(R.string.ЗапросДанных);
        ОбработаноОбъектов = getResources().getString(R.string.ОбработаноОбъектов);
        Запрос = getResources().getString(R.string.Запрос);

        ПодключениеОграничено = getResources().getString(R.string.ПодключениеОграничено);
        НеАвторизован = getResources().getString(R.string.НеАвторизован);

        ПолучениеСпискаДокументовДляВыгрузки = getResources().getString(R.string.ПолучениеСпискаДокументовДляВыгрузки);
        ВыгрузкаДокумента = getResources().getString(R.string.ВыгрузкаДокумента);
        ВыгрузкаДокументаИз = getResources().getString(R.string.ВыгрузкаДокументаИз);
        ОшибкаЗаписиДокумента = getResources().getString(R.string.ОшибкаЗаписиДокумента);
        ВыгрузкаДанныхGPS = getResources().getString(R.string.ВыгрузкаДанныхGPS);

        ОшибкаФормированияПакета = getResources().getString(R.string.ОшибкаФормированияПакета);
        НетДанныхДляОтправки = getResources().getString(R.string.НетДанныхДляОтправки);
        Авторизация = getResources().getString(R.string.Авторизация);

        ВыгрузкаЗаказов = getResources().getString(R.string.ВыгрузкаЗаказов);
        ВыгрузкаПКО = getResources().getString(R.string.ВыгрузкаПКО);
        ПолучениеДанных = getResources().getString(R.string.ПолучениеДанных);
    }

    /**
     * Filled by OrderExporter.ЗаполнитьПараметры for each downloaded row and passed to
     * SQLiteDatabase.update as selection and arguments; if Условие stays null, update applies to
     * every row of the table.
     */
    public static class WhereClause{
        public String Условие = null;
        public String[] Параметры = null;
    }

    /**
     * Each code serves three roles: the package ID sent to the server as a decimal string, the key
     * in объектыОбмена and the case in doInBackground.
     */
    public class OperationCodes
    {
        public final static int Авторизация = 1000;
        public final static int ВыгрузкаДокументов = 2000;
        public final static int ЗагрузкаДанных = 3000;
        public final static int ВыгрузкаGPS = 4000;
        public final static int ВыгрузкаПКО = 5000;
    }

    /**
     * auth sets Подключение; Авторизоваться then moves it to ВСети on an OK answer or to
     * ОшибкаСоединения otherwise.
     */
    public enum ConnectionStatus
    {
        Отключен,
        Подключение,
        ВСети,
        ОшибкаСоединения,
        ПодключенБезАвторизации
    }

    public interface DataRefreshListener {
        void DataRefreshEvent(DataRefreshEvent event);
    }

    /**
     * Written by auth on the caller's thread and by Авторизоваться on the worker's background
     * thread.
     */
    public ConnectionStatus currentStatus = ConnectionStatus.Отключен;
    /**
     * Last text given to ВывестиСообщение, kept so listeners can read it after a DataRefreshEvent.
     */
    public String messageString = "";

    Animation anim;

    private static int NOTIFICATION_ID = 1;

    /**
     * Loaded from the default SharedPreferences by ПрочитатьНастройки at each auth.
     */
    public String serverAddress = "";
    public int serverPort = 55000;
    public boolean CloudServer = false;
    /**
     * Decides in НовыйПакет whether the data are gzip-compressed and flagged "1".
     */
    public  boolean isInternetConnection= true;

    /**
     * Direction flags read by ОбменДанными: UploadOrders queues the three upload steps and
     * DownloadData the download step. With OnlyChanges off, the download clears tables before
     * writing.
     */
    public boolean UploadOrders = true;
    public boolean DownloadData = true;
    public boolean OnlyChanges = true;

    String DeviceID = "";

    /**
     * Empty until an authorization succeeds. Every package built by НовыйПакет carries the current
     * value, so the authorization package itself goes out with an empty one.
     */
    public String sessionId = "";

    /**
     * Only Отключен and Подключение map to text; ВСети and every other state give an empty string.
     */
    public String СтатусСтрокой()
    {
        String result = "";

        if(currentStatus == ConnectionStatus.Отключен)
            result = "offline";
        else if(currentStatus == ConnectionStatus.Подключение)
            result = "connecting";
        else if(currentStatus == ConnectionStatus.ВСети)
            result = "";

        return result;
    }

    /**
     * Returned by onBind so a bound screen can call the service's methods directly through
     * getServiceInstance.
     */
    public class ExchangeServiceB extends Binder {
        public ExchangeService getServiceInstance() {
            return ExchangeService.this;
        }
    }

    private final ArrayList<DataRefreshListener> подписчики = new ArrayList<>();
    /**
     * Bound to the main looper, so posts made from worker threads run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Notification channel id used by ActivateGodMode on Android O and later.
     */
    private static final String КАНАЛ = "exchange";

    @Override
    public void onCreate() {
        super.onCreate();
        ИнициализациястроковыхРесурсов();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder on each bind; every one returns this same service.
        return new ExchangeServiceB();
    }

    public void УстановитьПолеОтображения(LinearLayout linear) {
        Linear = linear;
    }

    public void ДобавитьПодписчикаСообщений(DataRefreshListener listener) {
        подписчики.add(listener);
    }

    /**
     * Listeners touch views, so they are always called on the main thread.
     */
    void ОповеститьПодписчиков() {
        handler.post(() -> {
            // Iterates over a copy, so a listener that subscribes during its callback does not
            // cause a ConcurrentModificationException. Each listener gets its own
            // DataRefreshEvent.
            for (DataRefreshListener l : new ArrayList<>(подписчики))
                l.DataRefreshEvent(new DataRefreshEvent(ExchangeService.this));
        });
    }

    /**
     * Adds one line to the Linear area (if a screen has given one) and tells the listeners.
     */
    void ВывестиСообщение(final String текст) {
        // Stored at once on the calling thread, while the TextView is added later on the main
        // thread. The null check runs inside the post, so a layout set before the post runs still
        // gets the line.
        messageString = текст;
        handler.post(() -> {
            if (Linear == null) return;
            TextView tv = new TextView(Linear.getContext());
            tv.setText(текст);
            Linear.addView(tv);
        });
        // This post is queued after the view update on the same handler, so listeners run once the
        // new line is already in the layout.
        ОповеститьПодписчиков();
    }

    void ПрочитатьНастройки() {
        // The port is stored as text, hence the parse and the fallback to 55000 for non-numeric
        // values.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        serverAddress = prefs.getString("serverAddress", "");
        try {
            serverPort = Integer.parseInt(prefs.getString("serverPort", "55000"));
        } catch (NumberFormatException e) {
            serverPort = 55000;
        }
    }

    /**
     * Builds a request: ID is the operation code, packageId names the document. On the internet
     * the data go gzip-compressed with the flag "1", on the local network plain.
     */
    Package НовыйПакет(int код, String packageId, byte[] data) {
        // Example: code 3000 with null data gives ID "3000", the current sessionId and null data.
        // With isInternetConnection true, compressed is still "1" although nothing was compressed.
        Package p = new Package();
        p.ID = String.valueOf(код);
        p.sessionId = sessionId;
        p.packageId = packageId;
        if (isInternetConnection) {
            p.compressed = "1";
            if (data != null) data = SyncHelper.Compressor.compress(data);
        }
        p.data = data;
        return p;
    }

    /**
     * Sends one package and returns the answer: РезультатЛ is true when its ID is "OK", РезультатС
     * holds its text. Without an answer it returns null and РезультатС is ОшибкаСвязи.
     */
    Package ВыполнитьКоманду(int код, String packageId, byte[] data, execResult рез) {
        // A new PacketClient for every command, so no connection is kept between packages.
        PacketClient client = new PacketClient(serverAddress, serverPort);
        client.packageЗапроса = НовыйПакет(код, packageId, data);
        // A failed exchange and an answer with an empty ID both count as a communication failure.
        // The null return lets callers tell this apart from a server refusal, where a package
        // comes back with РезультатЛ false.
        if (!client.ВыполнитьКоманду() || client.ответныйPackage.ID.isEmpty()) {
            рез.РезультатЛ = false;
            рез.РезультатС = ОшибкаСвязи;
            return null;
        }
        рез.РезультатЛ = client.ответныйPackage.ID.equals("OK");
        рез.РезультатС = client.ответныйPackage.ПолучитьДанныеВВидеСтроки();
        return client.ответныйPackage;
    }

    static byte[] ПрочитатьФайл(String имя) throws IOException {
        File f = new File(имя);
        // The array is sized from the file length, and readFully fills it completely or throws
        // EOFException. That IOException reaches the worker's catch, and an empty file gives an
        // empty array.
        byte[] data = new byte[(int) f.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
            in.readFully(data);
        }
        return data;
    }

    /**
     * Sends the device id; the answer's sessionId is used by every later package.
     */
    public void auth(Context context) {
        ПрочитатьНастройки();
        // Cleared before the worker is queued, so the authorization package carries no old
        // session.
        sessionId = "";
        currentStatus = ConnectionStatus.Подключение;
        // Touches views, so auth belongs on the main thread; it also drops the lines of the
        // previous exchange.
        if (Linear != null) Linear.removeAllViews();
        // Queued on AsyncTask's serial executor behind any workers already waiting.
        new DataExchangeWorker(OperationCodes.Авторизация, context).execute();
        ОповеститьПодписчиков();
    }

    /**
     * Keeps the service running in the foreground while the exchange goes on, even if the screen
     * goes away; ЗавершитьGodMode ends it when the last worker is done.
     */
    public void ActivateGodMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel канал = new NotificationChannel(КАНАЛ, getString(R.string.menu_exchange), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(канал);
        }
        // FLAG_IMMUTABLE is added from Android M, where it exists; tapping the notification opens
        // ExchangeActivity.
        PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this, ExchangeActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        Notification notification = new NotificationCompat.Builder(this, КАНАЛ)
                .setSmallIcon(R.drawable.fa_paper_plane_o)
                .setContentTitle(getString(R.string.menu_exchange))
                .setContentIntent(pi)
                .setOngoing(true)
                .build();
        // startService makes the service a started one, so it outlives unbinding; startForeground
        // then shows the ongoing notification.
        startService(new Intent(this, ExchangeService.class));
        startForeground(NOTIFICATION_ID, notification);
    }

    void ЗавершитьGodMode() {
        // The notification goes away with the foreground state. stopSelf ends only the started
        // state, so a service that is still bound stays alive.
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    /**
     * Starts the workers of the chosen directions. AsyncTask.execute runs them one after another
     * in this order: orders, ПКО, GPS, then the data download.
     */
    public void ОбменДанными(Context context) {
        // Each constructor raises ThreadCount at once, so the check below finds zero only when
        // both flags are off and no earlier worker is pending. For example, UploadOrders true and
        // DownloadData false add 3.
        globals.prepareDirs();
        if (UploadOrders) {
            new DataExchangeWorker(OperationCodes.ВыгрузкаДокументов, context).execute();
            new DataExchangeWorker(OperationCodes.ВыгрузкаПКО, context).execute();
            new DataExchangeWorker(OperationCodes.ВыгрузкаGPS, context).execute();
        }
        if (DownloadData)
            new DataExchangeWorker(OperationCodes.ЗагрузкаДанных, context).execute();
        if (ThreadCount == 0) ЗавершитьGodMode();
        ОповеститьПодписчиков();
    }

    /**
     * One step of the exchange, named by its operation code. It is counted in ThreadCount from
     * its creation on the main thread until onPostExecute, so the screen never sees a zero count
     * between steps.
     */
    public class DataExchangeWorker extends AsyncTask<Void, String, DataExchangeResult> {
        /**
         * Operation code picked in doInBackground's switch and used as the key in объектыОбмена.
         */
        final int операция;
        final Context context;

        DataExchangeWorker(int операция, Context context) {
            this.операция = операция;
            this.context = context;
            ThreadCount++;
            // A second worker with the same code replaces the map entry.
            объектыОбмена.put(операция, this);
        }

        @Override
        protected DataExchangeResult doInBackground(Void... voids) {
            DataExchangeResult рез = new DataExchangeResult();
            рез.type = операция;
            // Any exception, such as an IOException from reading a file or a parse error during
            // download, ends the step with result false and its text as resultString. An unknown
            // code matches no case, and exchangeDone is set in every case.
            try {
                switch (операция) {
                    case OperationCodes.Авторизация:
                        Авторизоваться(рез);
                        break;
                    case OperationCodes.ВыгрузкаДокументов:
                        publishProgress(ВыгрузкаЗаказов);
                        publishProgress(ПолучениеСпискаДокументовДляВыгрузки);
                        ВыгрузитьДокументы(рез, OrderExporter.ПолучитьСписокЗаявокДляВыгрузки(context), false);
                        break;
                    case OperationCodes.ВыгрузкаПКО:
                        publishProgress(ВыгрузкаПКО);
                        publishProgress(ПолучениеСпискаДокументовДляВыгрузки);
                        ВыгрузитьДокументы(рез, OrderExporter.ПолучитьСписокПКОДляВыгрузки(context), true);
                        break;
                    case OperationCodes.ВыгрузкаGPS:
                        ВыгрузитьGPS(рез);
                        break;
                    case OperationCodes.ЗагрузкаДанных:
                        ЗагрузитьДанные(рез);
                        break;
                }
            } catch (Exception e) {
                рез.result = false;
                рез.resultString = e.toString();
            }
            рез.exchangeDone = true;
            return рез;
        }

        @Override
        protected void onProgressUpdate(String... тексты) {
            // Runs on the main thread and shows only the first text, so each publishProgress
            // passes a single line.
            ВывестиСообщение(тексты[0]);
        }

        @Override
        protected void onPostExecute(DataExchangeResult рез) {
            // Runs on the main thread; the count drops before the zero check, so the last worker
            // to finish stops the foreground service.
            объектыОбмена.remove(операция);
            ThreadCount--;
            if (!рез.result) ErrorsCount++;
            if (!рез.resultString.isEmpty()) ВывестиСообщение(рез.resultString);
            if (ThreadCount == 0) ЗавершитьGodMode();
            ОповеститьПодписчиков();
        }

        void Авторизоваться(DataExchangeResult рез) throws IOException {
            publishProgress(Авторизация);
            execResult ответ = new execResult();
            // The device id goes as windows-1251 bytes. An unsupported charset throws
            // UnsupportedEncodingException, which is an IOException, hence the throws clause.
            Package p = ВыполнитьКоманду(OperationCodes.Авторизация, "", myApplication.device_id.getBytes("windows-1251"), ответ);
            // On OK the session id comes from the answer package. Otherwise a null package means
            // no answer (ОшибкаСвязи) and a returned one means a refusal (НеАвторизован).
            if (ответ.РезультатЛ) {
                sessionId = p.sessionId;
                currentStatus = ConnectionStatus.ВСети;
                рез.result = true;
            } else {
                currentStatus = ConnectionStatus.ОшибкаСоединения;
                рез.resultString = p == null ? ОшибкаСвязи : НеАвторизован;
            }
        }

        /**
         * Sends each document as its XML file and marks it sent only after the server's "OK";
         * the first failure ends the step.
         */
        void ВыгрузитьДокументы(DataExchangeResult рез, ArrayList<String> список, boolean пко) throws IOException {
            // An empty list still finishes with result true and 0 processed.
            if (список.isEmpty()) publishProgress(НетДанныхДляОтправки);
            for (int i = 0; i < список.size(); i++) {
                String id = список.get(i);
                // Example: three documents give lines numbered 1, 2 and 3 before
                // ВыгрузкаДокументаИз and 3 after it.
                publishProgress(ВыгрузкаДокумента + (i + 1) + ВыгрузкаДокументаИз + список.size());
                String файл;
                try {
                    файл = пко ? OrderExporter.ВыгрузитьПКОвXML(id, myApplication.device_id, context)
                            : OrderExporter.ВыгрузитьЗаявкуВXML(id, myApplication.device_id, context);
                } catch (RuntimeException e) {
                    рез.resultString = ОшибкаЗаписиДокумента + " " + id;
                    return;
                }
                execResult ответ = new execResult();
                // The server gets code 5000 for ПКО and 2000 otherwise, with the document id as
                // packageId.
                ВыполнитьКоманду(пко ? OperationCodes.ВыгрузкаПКО : OperationCodes.ВыгрузкаДокументов, id, ПрочитатьФайл(файл), ответ);
                if (!ответ.РезультатЛ) {
                    рез.resultString = ответ.РезультатС;
                    return;
                }
                // Marking comes only after the OK, so a refused or unanswered document stays
                // unmarked.
                if (пко) OrderExporter.ПометитьПкоКакОтправленный(id, context);
                else OrderExporter.ПометитьЗаявкуКакОтправленную(id, context);
                // Example: if the second of three fails, param is 1 and the method returns before
                // result is set true, with the server text in resultString.
                рез.param++;
            }
            publishProgress(ОбработаноОбъектов + рез.param);
            рез.result = true;
        }

        void ВыгрузитьGPS(DataExchangeResult рез) throws IOException {
            publishProgress(ВыгрузкаДанныхGPS);
            // An empty path means there are no points to send.
            String файл = OrderExporter.ВыгрузитьGPSВXML(myApplication.device_id, context);
            if (файл.isEmpty()) {
                publishProgress(НетДанныхДляОтправки);
            } else {
                execResult ответ = new execResult();
                // The packageId is the file name with its ".xml" removed, so a file gps_12.xml
                // gives gps_12.
                ВыполнитьКоманду(OperationCodes.ВыгрузкаGPS, new File(файл).getName().replace(".xml", ""), ПрочитатьФайл(файл), ответ);
                if (!ответ.РезультатЛ) {
                    рез.resultString = ответ.РезультатС;
                    return;
                }
                // Points are deleted only after the server's OK, so a failed send keeps them.
                GpsPoint.УдалитьВсеГотовоеКОтправке();
            }
            рез.result = true;
        }

        /**
         * The answer holds one row a line (КонецСтроки), fields split by tabs, field 0 the
         * DataTables id. Each row updates its table's row that the WhereClause finds, or is
         * inserted; with OnlyChanges off every table is cleared first.
         */
        void ЗагрузитьДанные(DataExchangeResult рез) {
            publishProgress(ПолучениеДанных);
            publishProgress(ЗапросДанных);
            execResult ответ = new execResult();
            // The request carries no data; the answer holds every row as text.
            Package p = ВыполнитьКоманду(OperationCodes.ЗагрузкаДанных, "", null, ответ);
            if (!ответ.РезультатЛ) {
                рез.resultString = p == null ? ОшибкаСвязи : ОшибкаПолученияДанных + " " + ответ.РезультатС;
                return;
            }
            publishProgress(ДанныеПолученыОтправкаНаОбработку);
            SQLiteDatabase db = myApplication.getDB(true);
            // One transaction covers the clearing and all rows. A bad row, such as a non-numeric
            // field 0, throws before setTransactionSuccessful, and endTransaction then rolls
            // everything back, cleared tables included.
            db.beginTransaction();
            try {
                if (!OnlyChanges) {
                    // Table ids 1 to 19 are scanned, and an id with an empty table name is
                    // skipped.
                    for (int t = 1; t < 20; t++) {
                        if (DataTables.ПолучитьНаименованиеТаблицы(t).isEmpty()) continue;
                        publishProgress(ОчисткаТаблицы + " " + DataTables.ПолучитьИмя(t, context));
                        OrderExporter.УдалитьДанныеВТаблице(db, DataTables.ПолучитьНаименованиеТаблицы(t), null, null);
                    }
                }
                for (String строка : p.ПолучитьДанныеВВидеСтроки().split(PacketClient.КонецСтроки)) {
                    if (строка.isEmpty()) continue;
                    // Limit -1 keeps trailing empty fields, so "5\tA\t\t" gives four fields, not
                    // two, and positions stay fixed.
                    String[] поля = строка.split("\t", -1);
                    int тип = Integer.parseInt(поля[0]);
                    String таблица = DataTables.ПолучитьНаименованиеТаблицы(тип);
                    ContentValues v = new ContentValues();
                    WhereClause where = new WhereClause();
                    OrderExporter.ЗаполнитьПараметры(v, тип, поля, where);
                    // Update first; when no row matched (0 changed), the row is inserted.
                    if (db.update(таблица, v, where.Условие, where.Параметры) == 0)
                        db.insert(таблица, null, v);
                    рез.param++;
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            publishProgress(ОбработаноОбъектов + рез.param);

            // One timestamp is shared by every table and distributor. These updates run after the
            // commit, outside the transaction.
            long сейчас = System.currentTimeMillis();
            String[] дистрибьюторы = OrderExporter.ПолучитьСписокДистрибьюторов(context);
            // A null distributor list skips this bookkeeping, but the step still succeeds.
            if (дистрибьюторы != null) {
                for (String d : дистрибьюторы) {
                    for (int t = 1; t < 20; t++)
                        if (!DataTables.ПолучитьНаименованиеТаблицы(t).isEmpty())
                            OrderExporter.ОбновитьИнформациюОбОбмене(t, сейчас, d, context);
                    OrderExporter.ОбновитьСтатусГотовности(d, context);
                }
            }
            рез.result = true;
        }
    }
}
