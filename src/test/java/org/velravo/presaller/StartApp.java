/*
 * Runs the first screen against local servers whose address is written into the default shared
 * preferences before the activity is built, so start-up code already reads it. Once the screen
 * settles, its visible texts go to standard output and the window is drawn into a PNG, and only
 * then are both servers shut down.
 */
package org.velravo.presaller;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.velravo.stubs.OfficeServer;
import org.velravo.stubs.WebApiServer;

/**
 * The README's start command: with the stand-ins of stubs/ running and the settings pointing at them,
 * the host creates myApplication and the launcher activity; the texts of the first screen are printed
 * and the screen is saved as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        OfficeServer office = new OfficeServer(new File("target/office-docs"), new File("stubs/data/office"));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("serverAddress", "127.0.0.1").putString("serverPort", "" + office.start(0)).commit();
        HttpsServer web = WebApiServer.start(new File("target"));
        // visible() attaches the window so the decor view gets a real size; Bitmap.createBitmap
        // throws on a width or height of 0.
        myActivity a = Robolectric.buildActivity(myActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        View root = a.getWindow().getDecorView();
        print(root);
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
        web.stop(0);
        office.stop();
    }

    /**
     * Walks the tree depth-first and prints each non-empty TextView, Buttons and other subclasses
     * included; a view that is INVISIBLE or GONE is skipped with its whole subtree, even if a
     * child is itself marked visible.
     */
    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
