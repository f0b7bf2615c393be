/*
 * Checks where MainActivity sends the user when it starts, depending on the saved font, the
 * session and its expiry, and what its menu items do. Each test prepares the shared preferences
 * through the AppTest helpers before the activity is built, since the routing is decided while it
 * starts up.
 */
package org.dornelix.yangonbusreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.ygnbusreport.yangonbusreport.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

/** Job 1, start routing, and job 15, the menu. */
public class MainActivityTest extends AppTest {

    @Test
    public void freshInstallAsksForTheFont() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no stored font, start goes to FontAsk before anything else.
        next(main, FontAsk.class);
    }

    @Test
    public void fontButNoUserGoesToLogin() {
        // A font without a session skips FontAsk and goes straight to Login.
        prefs.edit().putInt("userfont", 1).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        next(main, Login.class);
    }

    @Test
    public void expiredSessionLogsOutThroughTheDialog() {
        signIn(1, System.currentTimeMillis() - DAY);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        logOutThroughExpiredDialog(main);
    }

    @Test
    public void signedInShowsTheTabsAndTheUpdateDialog() throws Exception {
        signIn(1);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tl_main_activity);
        // Two tabs, titled from the _unicode strings because signIn(1) chose Unicode.
        assertEquals(2, tabs.getTabCount());
        assertEquals(main.getString(R.string.tab_1_unicode), ((TextView) tabs.getTabAt(0).getCustomView()).getText());
        assertEquals(main.getString(R.string.tab_2_unicode), ((TextView) tabs.getTabAt(1).getCustomView()).getText());
        // The seed's current version is above the manifest's versionCode 1.
        waitFor(() -> latestDialog() != null && latestDialog().isShowing()
                && ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString().contains("new version"));
        // The floating button starts the report flow at its first step.
        click(main.findViewById(R.id.fab));
        next(main, UploadPhase1.class);
    }

    @Test
    public void menuLogsOutAndOpensAboutAndProfile() {
        // signIn(2) chooses Zawgyi, which the logout check below expects to survive.
        signIn(2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.about));
        next(main, About.class);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.profile));
        next(main, Profile.class);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.logout));
        // Logout clears the session but keeps the font, so the user lands on Login rather than
        // FontAsk.
        assertNull(prefs.getString("id", null));
        assertEquals(2, prefs.getInt("userfont", 0));
        next(main, Login.class);
    }
}
