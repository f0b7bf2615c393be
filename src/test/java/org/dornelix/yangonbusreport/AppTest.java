package org.dornelix.yangonbusreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.ygnbusreport.yangonbusreport.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/**
 * Base of the app's tests: a fresh backend stand-in on 127.0.0.1 for each test with the app pointed
 * at it, and the moves a user makes (sign in, follow the screen the app opens, wait for a reply).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** A seeded user who has filed reports 8, 6 and 2. */
    static final String USER = "10002";
    static final long DAY = 24 * 60 * 60 * 1000L;

    BackendServer server;
    SharedPreferences prefs;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start(0);
        pointAppAt("/apiV2/");
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ygnbusreport", Context.MODE_PRIVATE);
        AccessToken.setCurrentAccessToken(null);
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Points the screens built from now on at this path of the backend; any path but /apiV2/ answers 404. */
    void pointAppAt(String path) {
        System.setProperty("ygnbusreport.api", "http://127.0.0.1:" + server.port() + path);
    }

    /** Stores a session as Login does, expiring at the given time. */
    void signIn(int font, long expiresAt) {
        prefs.edit().putInt("userfont", font).putString("id", USER).putString("name", "Su Su Hlaing")
                .putString("token", "token").putString("expireDate", "" + new Date(expiresAt)).apply();
    }

    void signIn(int font) {
        signIn(font, System.currentTimeMillis() + DAY);
    }

    /** Runs the main looper until the condition holds, as replies from the backend arrive. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Starts the activity that the given one started, as Android would, after checking its class. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Taps a tile of the categories tab and builds the screen it starts. */
    static <T extends Activity> T open(MainActivity main, int tile, Class<T> screen) {
        ((GridView) main.findViewById(R.id.gv_category)).performItemClick(null, tile, tile);
        return next(main, screen);
    }

    /** Clicks the view and lets the main looper run what the click posted. */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the session-expired dialog with OK: the session is cleared and Login opens. */
    void logOutThroughExpiredDialog(Activity activity) {
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertEquals("Session expired! Login again",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        for (String key : new String[] {"name", "id", "token", "expireDate"}) {
            assertNull(prefs.getString(key, null));
        }
        next(activity, Login.class);
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }
}
