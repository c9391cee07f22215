/*
 * Runs LoginHelper and SyncHelper against a local HTTPS server, one per test, that serves a
 * temporary files folder. The account calls share the static SyncHelper.TOKEN: a login stores it,
 * getProfile sends it and a 401 answer clears it.
 */
package org.velravo.presaller.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.velravo.stubs.WebApiServer;

@RunWith(RobolectricTestRunner.class)
public class WebApiTest {
    @Rule public AppReset reset = new AppReset();
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    HttpsServer server;

    @Before
    public void start() throws Exception {
        server = WebApiServer.start(tmp.newFolder("files"));
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void accountCalls() throws Exception {
        assertEquals(200, LoginHelper.register("Иван", "ivan@mail.test", "секрет").code);
        // Registering the same e-mail again must fail whatever the name and password.
        assertTrue(LoginHelper.register("Пётр", "ivan@mail.test", "x").code != 200);
        assertTrue(LoginHelper.auth("ivan@mail.test", "wrong").code != 200);
        SyncHelper.myResult login = LoginHelper.auth("ivan@mail.test", "секрет");
        assertEquals(200, login.code);
        SyncHelper.TOKEN = login.obj.getString("token");
        SyncHelper.myResult me = LoginHelper.getProfile();
        assertEquals(200, me.code);
        assertEquals("Иван", me.obj.getString("name"));

        SyncHelper.TOKEN = "wrong";
        assertEquals(401, LoginHelper.getProfile().code);
        // The 401 leaves the token as an empty string, not null.
        assertEquals("", SyncHelper.TOKEN);

        assertEquals(200, LoginHelper.restore_password("ivan@mail.test").code);
        assertTrue(LoginHelper.restore_password("nobody@mail.test").code != 200);
    }

    @Test
    public void downloadFile() throws Exception {
        // 70000 bytes is more than 65536 and (byte) (i * 31) changes from byte to byte, so a cut
        // short or padded download fails the comparison.
        byte[] bytes = new byte[70000];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 31);
        Files.write(new File(tmp.getRoot(), "files/price.bin").toPath(), bytes);
        File saved = new File(tmp.getRoot(), "saved.bin");

        assertTrue(SyncHelper.downloadFile(saved, "price.bin").flag);
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
        // A name the server does not have gives flag false.
        assertFalse(SyncHelper.downloadFile(saved, "missing.bin").flag);
    }
}
