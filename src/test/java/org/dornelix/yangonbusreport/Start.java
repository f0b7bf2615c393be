/*
 * Points the app at a BackendServer on a free loopback port through the ygnbusreport.api system
 * property, set before MainActivity is built. It then builds whatever activity each screen starts,
 * with its intent, until one starts none.
 */
package org.dornelix.yangonbusreport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/**
 * The start command (see README): starts the backend stand-in, launches MainActivity as Android
 * would on a fresh install, follows each activity it starts, saves a PNG of the screen it ends on
 * as target/screen.png and prints the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(0);
        System.setProperty("ygnbusreport.api", "http://127.0.0.1:" + server.port() + "/apiV2/");
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only the first intent an activity starts is followed, and each next activity gets the
        // same full setup as the first.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        // Twenty rounds of running queued main-thread work with 50 ms pauses give about a second
        // for server replies handled on other threads to be posted and shown before drawing.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View screen = activity.getWindow().getDecorView();
        // The decor view's laid-out size sets the bitmap size, so the PNG covers the whole window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " (target/screen.png)");
        for (String text : AppTest.texts(screen)) {
            if (!text.isEmpty()) {
                System.out.println("  " + text);
            }
        }
        server.stop();
    }
}
