package org.velravo.presaller.Services;

import android.app.Notification;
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

import java.io.BufferedInputStream;
import java.io.BufferedReader;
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
     * Static, so entries are shared by all instances and stay in the map until removed explicitly.
     */
    public static HashMap<Integer, DataExchangeWorker> объектыОбмена = new HashMap<>();
    public LinearLayout Linear;
    public int ErrorsCount = 0;
    public boolean PartsUploads = false;
    /**
     * Static, so the count is shared across instances rather than tracked per service.
     */
    public static int ThreadCount;

    /**
     * Built-in defaults. ИнициализациястроковыхРесурсов replaces every one of these from
     * resources, so text read before that call stays in this language.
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
     * True when the address contains the cloud host name or when CloudServer is set. The substring
     * test also matches longer host names or paths that contain it. serverAddress must not be
     * null, or contains throws.
     */
    public boolean isCloudServer()
    {
        return serverAddress.contains("cloud.vendor.example") || CloudServer;
    }

    /**
     * Reads from getResources(), so it must run after the service has a context, not from static
     * code. The targets are static, so the last call sets the text for every reader in the
     * process.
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

    public static class WhereClause{
        public String Условие = null;
        public String[] Параметры = null;
    }

    /**
     * Codes are spaced by 1000 and are compile-time constants, so changing a value requires
     * recompiling every class that uses it.
     */
    public class OperationCodes
    {
        public final static int Авторизация = 1000;
        public final static int ВыгрузкаДокументов = 2000;
        public final static int ЗагрузкаДанных = 3000;
        public final static int ВыгрузкаGPS = 4000;
        public final static int ВыгрузкаПКО = 5000;
    }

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
     * A new service instance starts as Отключен until a status is assigned.
     */
    public ConnectionStatus currentStatus = ConnectionStatus.Отключен;
    public String messageString = "";

    Animation anim;

    private static int NOTIFICATION_ID = 1;

    public String serverAddress = "";
    /**
     * Default port, used until settings replace it.
     */
    public int serverPort = 55000;
    public boolean CloudServer = false;
    public  boolean isInternetConnection= true;

    public boolean UploadOrders = true;
    public boolean DownloadData = true;
    public boolean OnlyChanges = true;

    String DeviceID = "";

    public String sessionId = "";

    /**
     * Отключен gives "offline" and Подключение gives "connecting". Statuses not matched by any
     * branch yield the empty string.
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

    // TODO skeleton: [Exchange] fills these
    public class ExchangeServiceB extends Binder {
        public ExchangeService getServiceInstance() {
            return ExchangeService.this;
        }
    }

    public class DataExchangeWorker {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ExchangeServiceB();
    }

    public void УстановитьПолеОтображения(LinearLayout linear) {
        Linear = linear;
    }

    public void ДобавитьПодписчикаСообщений(DataRefreshListener listener) {
    }

    public void auth(Context context) {
    }

    public void ActivateGodMode() {
    }

    public void ОбменДанными(Context context) {
    }
}
