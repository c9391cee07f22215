/*
 * Tests the exchange screen end to end against a local office server, and the low-level socket
 * readers against one-shot peers. open stores the server in preferences, inserts a ready order, a
 * ready ПКО and a GPS point, and binds the activity to a real ExchangeService. start presses the
 * button and polls ExchangeService.ThreadCount until the workers finish. Results are read from the
 * database, the folder the server writes received files to, the status view's colour and the wake
 * lock.
 */
package org.velravo.presaller.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowLooper;
import org.velravo.presaller.R;
import org.velravo.presaller.Services.ExchangeService;
import org.velravo.presaller.helpers.AppReset;
import org.velravo.presaller.helpers.myApplication;
import org.velravo.stubs.OfficeServer;

@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {
    @Rule public AppReset reset = new AppReset();
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by open and read by count.
     */
    SQLiteDatabase db;
    ActivityController<ExchangeActivity> screen;

    /**
     * sql follows FROM directly, so callers pass a table with an optional WHERE, or a bracketed
     * subquery as in the distributor count.
     */
    long count(String sql) {
        return DatabaseUtils.longForQuery(db, "SELECT count(*) FROM " + sql, null);
    }

    /** A ready order, a ready ПКО and a GPS point; the exchange screen with the server set at port. */
    ExchangeActivity open(int port) {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("serverAddress", "127.0.0.1").putString("serverPort", "" + port).commit();
        db = myApplication.getDB(true);
        Data.ins("ЗаказыШапки", "Идентификатор", "o1", "ГотовКОтправке", 1, "Отправлен", 0, "Deleted", 0, "Клиент", "C1", "Distributor", "D1");
        Data.ins("ЗаказыТовары", "Идентификатор", "1", "Владелец", "o1", "Товар", "T1", "Количество", 2, "Distributor", "D1");
        Data.ins("ПКО", "Идентификатор", "p1", "ГотовКОтправке", 1, "Отправлен", 0, "Сумма", 100, "Distributor", "D1");
        Data.ins("GPSКоординаты", "Latitude", 55.75, "Longitude", 37.6, "Provider", "gps", "Exchange", 0);

        ExchangeService es = Robolectric.buildService(ExchangeService.class).create().get();
        // Robolectric hands this binder to bindService for the ExchangeService component, so the
        // activity works with es.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ExchangeService.class), es.onBind(null));
        ExchangeActivity a = (screen = Robolectric.buildActivity(ExchangeActivity.class).setup()).get();
        // Idling delivers the service connection and the activity's posted start-up work.
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** Presses start and waits (30 s at most) until no worker runs. */
    ExchangeActivity start(ExchangeActivity a) throws InterruptedException {
        a.findViewById(R.id.button_start_exchange).performClick();
        long end = System.currentTimeMillis() + 30000;
        // The do-while idles the looper at least once, so work posted by the click runs before
        // ThreadCount is first read.
        do {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        } while (ExchangeService.ThreadCount > 0 && System.currentTimeMillis() < end);
        return a;
    }

    int statusColor(ExchangeActivity a) {
        // Throws ClassCastException if the background is not a plain ColorDrawable.
        return ((ColorDrawable) a.findViewById(R.id.textView1).getBackground()).getColor();
    }

    @Test
    public void exchangeFillsTablesAndSendsDocuments() throws Exception {
        // The server answers from stubs/data/office and writes the files it receives into tmp's
        // root.
        OfficeServer office = new OfficeServer(tmp.getRoot(), new File("stubs/data/office"));
        ExchangeActivity a = start(open(office.start(0)));
        office.stop();

        // 0xFF00ff00 is opaque green.
        assertEquals(0xFF00ff00, statusColor(a));
        assertEquals(3, count("Товары"));
        assertEquals(4, count("Единицы WHERE ШтрихКод <> ''"));
        // The subquery counts distinct distributors, so the received firms must belong to two.
        assertEquals(2, count("(SELECT DISTINCT Distributor FROM Фирмы)"));
        assertTrue(OrderExporter.ПолучитьДанныеОбОбмене(DataTables.ФЛАГ_Таблицы_Цены, "D2", a) > 0);
        assertEquals(2, count("statuses WHERE id = '00-00-00'"));

        assertEquals(1, count("ЗаказыШапки WHERE Отправлен = 1"));
        assertEquals(1, count("ПКО WHERE Отправлен = 1"));
        // Sent GPS points are deleted from the table.
        assertEquals(0, count("GPSКоординаты"));
        String[] files = tmp.getRoot().list();
        Arrays.sort(files);
        // Sorted, "[2000_o1.xml, 4000_" is exactly the first 19 characters, so the first file is
        // named after the order, the second is checked only up to its prefix and the third is
        // named after the ПКО.
        assertEquals("[2000_o1.xml, 4000_", Arrays.toString(files).substring(0, 19));
        assertEquals("5000_p1.xml", files[2]);
    }

    @Test
    public void exchangeWithoutServerEndsRed() throws Exception {
        OfficeServer office = new OfficeServer(tmp.getRoot(), new File("stubs/data/office"));
        // Starting then stopping the server gives a port with nothing listening, so connections
        // are refused.
        int port = office.start(0);
        office.stop();
        ExchangeActivity a = start(open(port));

        // 0xFFff0000 is opaque red.
        assertEquals(0xFFff0000, statusColor(a));
        LinearLayout linear = a.findViewById(R.id.Linear);
        // The last line added to the log layout must be the connection error text.
        TextView last = (TextView) linear.getChildAt(linear.getChildCount() - 1);
        assertEquals(a.getString(R.string.ОшибкаСвязи), last.getText().toString());
        assertEquals(0, count("ЗаказыШапки WHERE Отправлен = 1") + count("ПКО WHERE Отправлен = 1"));
        // On failure nothing is marked sent and the GPS point is kept.
        assertEquals(1, count("GPSКоординаты"));
    }

    @Test
    public void allDataOverLocalNetClearsTablesFirst() throws Exception {
        OfficeServer office = new OfficeServer(tmp.getRoot(), new File("stubs/data/office"));
        ExchangeActivity a = open(office.start(0));
        // The OLD row is added after open and must be gone after the exchange.
        Data.ins("Товары", "Идентификатор", "OLD", "Distributor", "D1");
        // With these two toggles clicked the exchange must empty Товары before loading, leaving
        // only the 3 received goods.
        a.findViewById(R.id.ToggleButtonChanges).performClick();
        a.findViewById(R.id.ToggleButtonLocalNet).performClick();
        start(a);
        office.stop();

        assertEquals(0xFF00ff00, statusColor(a));
        assertEquals(0, count("Товары WHERE Идентификатор = 'OLD'"));
        assertEquals(3, count("Товары"));
        assertEquals(1, count("ЗаказыШапки WHERE Отправлен = 1"));
    }

    @Test
    public void screenKeptOnOnlyWhileAnExchangeRunsInSight() throws Exception {
        OfficeServer office = new OfficeServer(tmp.getRoot(), new File("stubs/data/office"));
        ExchangeActivity a = open(office.start(0));
        a.findViewById(R.id.button_start_exchange).performClick();
        // The latest wake lock is the one taken when the button was pressed.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // The lock is released when the screen stops and taken again on resume while the exchange
        // still runs.
        screen.pause().stop();
        assertFalse(lock.isHeld());
        screen.restart().resume();
        assertTrue(lock.isHeld());
        long end = System.currentTimeMillis() + 30000;
        // Waits without pressing start again, since the exchange is already running.
        while (ExchangeService.ThreadCount > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        office.stop();
        assertEquals(0xFF00ff00, statusColor(a));
        // When the exchange ends the lock is released even though the screen is still in front.
        assertFalse(lock.isHeld());
    }

    @Test
    public void noStartWithoutFoldersNorCrashOnEarlyToggle() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // File.delete on a directory succeeds only when it is empty; the cache directory is then
        // replaced by a plain file.
        assertTrue(cache.delete() && cache.createNewFile());
        // Port 1 is never contacted because the start button must stay disabled.
        assertFalse(open(1).findViewById(R.id.button_start_exchange).isEnabled());
        // The activity is only created, not started or resumed, and clicking ToggleButtonSend then
        // must not throw.
        Robolectric.buildActivity(ExchangeActivity.class).create().get().findViewById(R.id.ToggleButtonSend).performClick();
    }

    /** A server on 127.0.0.1 that reads a 160-byte request, sends these bytes and hangs up. */
    ServerSocket peer(byte[] bytes) throws Exception {
        // Port 0 lets the system pick a free port; the backlog is 1 since only one client
        // connects.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            // Both the server and the accepted socket close when the block ends, so each peer
            // serves one connection; exceptions end the thread quietly.
            try (server; Socket s = server.accept()) {
                // Reading the 160 bytes first keeps the peer from answering before the client has
                // sent them.
                s.getInputStream().readNBytes(160);
                s.getOutputStream().write(bytes);
            } catch (Exception e) {}
        }).start();
        return server;
    }

    SocketReader reader(String sent) throws Exception {
        Socket s = new Socket("127.0.0.1", peer(sent.getBytes()).getLocalPort());
        // The 160 zero bytes let the peer's read finish so it goes on to write sent.
        s.getOutputStream().write(new byte[160]);
        return new SocketReader(s);
    }

    boolean command(byte[] answer) throws Exception {
        // The client sends an empty Package and returns whether it accepted the peer's answer.
        PacketClient client = new PacketClient("127.0.0.1", peer(answer).getLocalPort());
        client.packageЗапроса = new Package();
        return client.ВыполнитьКоманду();
    }

    @Test
    public void readsCutShortFail() throws Exception {
        SocketReader r = reader("12");
        // The stream ends after "12" and the read must return 0; running it on another thread with
        // a 9 s limit turns a hang into a TimeoutException.
        assertEquals(0, (int) CompletableFuture.supplyAsync(r::ПолучитьЦелоеЧисло).get(9, TimeUnit.SECONDS));
        assertFalse(reader("\r\n").ПолучитьФайл(tmp.newFile().getPath()));
        // "5" is followed by only two bytes before the peer hangs up, so the file read must fail.
        assertFalse(reader("5\r\nab").ПолучитьФайл(tmp.newFile().getPath()));

        // The accepted answer is 260 bytes: "OK" at offset 0, "100" at offset 128, zeros
        // elsewhere; the same bytes cut to 100 or to 200 must be rejected.
        byte[] ok = new byte[260];
        System.arraycopy("OK".getBytes(), 0, ok, 0, 2);
        System.arraycopy("100".getBytes(), 0, ok, 128, 3);
        assertTrue(command(ok));
        assertFalse(command(Arrays.copyOf(ok, 100)));
        assertFalse(command(Arrays.copyOf(ok, 200)));
    }
}
