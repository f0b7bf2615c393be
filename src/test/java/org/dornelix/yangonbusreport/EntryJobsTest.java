/*
 * Drives the entry screens and push handling in Robolectric: the font choice, the Facebook sign-in
 * and the session it stores, the About links, an expired session on News, notification routing and
 * the font converter. Each test starts from the shared preferences and backend that AppTest
 * provides. Results are read from those preferences, from the intents each screen starts and from
 * shadow objects, not from a device. The sign-in tests follow the screen order FontAsk, then
 * Login, then MainActivity, and each step takes its screen from the intent the step before
 * started.
 */
package org.dornelix.yangonbusreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.LocalTestAccount;
import com.google.firebase.messaging.RemoteMessage;
import com.ygnbusreport.yangonbusreport.R;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.Map;

import org.dornelix.yangonbusreport.font.FontConverter;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2, 3, 14, 16 (on News), 17 and 19. */
public class EntryJobsTest extends AppTest {

    @Test
    public void fontButtonsStoreTheFontAndOpenLogin() {
        FontAsk ask = Robolectric.buildActivity(FontAsk.class).setup().get();
        // Both buttons are pressed on the same FontAsk, so the second press overwrites the first:
        // userfont goes from 1 for Unicode to 2 for Zawgyi.
        click(ask.findViewById(R.id.btn_unicode));
        // 0 is only the default for a missing key, so a pass shows the key was written.
        assertEquals(1, prefs.getInt("userfont", 0));
        // Each button must start Login on its own, so this check follows each press.
        next(ask, Login.class);
        click(ask.findViewById(R.id.btn_zawgyi));
        assertEquals(2, prefs.getInt("userfont", 0));
        next(ask, Login.class);
    }

    @Test
    public void loginStoresTheSessionAndOpensMain() throws Exception {
        FontAsk ask = Robolectric.buildActivity(FontAsk.class).setup().get();
        click(ask.findViewById(R.id.btn_unicode));
        // Login is reached through FontAsk's button, the way a user reaches it, not built
        // directly.
        final Login login = next(ask, Login.class);
        click(login.findViewById(R.id.login_button));
        // No wait comes between the click and the checks below, so the session fields must already
        // be stored when the click returns.
        assertEquals("Logging in.Please wait!", ShadowToast.getTextOfLatestToast());
        assertEquals(LocalTestAccount.ID, prefs.getString("id", null));
        assertEquals(LocalTestAccount.NAME, prefs.getString("name", null));
        // The token's value is not fixed here; only that some token was stored.
        assertFalse(prefs.getString("token", "").isEmpty());
        // expireDate is kept as text that the Date(String) constructor parses, and it must lie in
        // the future for the session to count as live.
        assertTrue(new Date(prefs.getString("expireDate", null)).after(new Date()));
        // registerUser's reply opens MainActivity, which then shows the signed-in tabs.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The tab layout only exists once MainActivity takes its signed-in branch rather than
        // routing on to FontAsk or Login.
        assertTrue(next(login, MainActivity.class).findViewById(R.id.tl_main_activity) != null);
    }

    @Test
    public void failedProfileRequestStoresNothing() throws Exception {
        // A stored font lets Login be built directly, without going through FontAsk.
        prefs.edit().putInt("userfont", 1).apply();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.login_button).performClick();
        // The sign-in is revoked before its profile request is answered, so that request fails.
        Method revoke = AccessToken.class.getDeclaredMethod("revoke");
        revoke.setAccessible(true);
        revoke.invoke(AccessToken.getCurrentAccessToken());
        // Idling the main looper runs the queued failure callback before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Error in facebook login", ShadowToast.getTextOfLatestToast());
        // No id is stored and no screen is started, so a failed profile request leaves the user on
        // Login with no session.
        assertNull(prefs.getString("id", null));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aboutShowsItsTextsAndOpensItsLinks() {
        // signIn(1) chooses Unicode, so About must show the _unicode strings.
        signIn(1);
        About about = Robolectric.buildActivity(About.class).setup().get();
        assertEquals(about.getString(R.string.about_txt1_unicode), ((TextView) about.findViewById(R.id.tv_txt1)).getText().toString());
        assertEquals(about.getString(R.string.about_txt2_unicode), ((TextView) about.findViewById(R.id.tv_txt2)).getText().toString());
        click(about.findViewById(R.id.btn_like_on_fb));
        Intent like = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, like.getAction());
        // Only the scheme prefix is checked, not the page id after it.
        assertTrue(like.getDataString().startsWith("fb://page/"));
        click(about.findViewById(R.id.btn_rate_on_ps));
        Intent rate = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.ygnbusreport.yangonbusreport", rate.getDataString());
        // Without the Facebook app, the like button opens the page in a browser.
        shadowOf(about.getApplication()).checkActivities(true);
        // The web page intent is the only one given a resolver, so it is the only intent that can
        // start.
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/1000000000000000"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(about.getPackageManager()).addResolveInfoForIntent(page, browser);
        click(about.findViewById(R.id.btn_like_on_fb));
        // Only the data Uri is compared, since the fallback's other intent fields are not fixed
        // here.
        assertEquals(page.getData(), shadowOf(about).getNextStartedActivity().getData());
    }

    @Test
    public void expiredSessionOnNewsLogsOut() {
        // The expiry lies a day in the past, so News must see the session as stale as soon as it
        // starts.
        signIn(1, System.currentTimeMillis() - DAY);
        News news = Robolectric.buildActivity(News.class).setup().get();
        logOutThroughExpiredDialog(news);
    }

    @Test
    public void pushNoticeOpensNewsProfileOrMain() {
        signIn(1);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The last argument is the id that each notification is later fetched by.
        service.onMessageReceived(new RemoteMessage("t", "b", Map.of("news", "1", "userId", ""), 1));
        // A userId equal to the signed-in USER routes to Profile; a different one, as in the next
        // message, falls back to MainActivity.
        service.onMessageReceived(new RemoteMessage("t", "b", Map.of("news", "", "userId", USER), 2));
        service.onMessageReceived(new RemoteMessage("t", "b", Map.of("news", "", "userId", "10003"), 3));
        // A data-only message shows nothing; one without the data keys opens MainActivity.
        service.onMessageReceived(new RemoteMessage(null, null, Map.of("news", "1"), 4));
        service.onMessageReceived(new RemoteMessage("t", "b", null, 5));
        ShadowNotificationManager manager = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        assertNull(manager.getNotification(4));
        // opens is indexed by id - 1; the null slot for id 4 is never read, because that message
        // posts no notification.
        Class<?>[] opens = {News.class, Profile.class, MainActivity.class, null, MainActivity.class};
        for (int id : new int[] {1, 2, 3, 5}) {
            // getSavedIntent returns the intent wrapped in the notification's PendingIntent, whose
            // component names the screen it opens.
            Intent intent = shadowOf(manager.getNotification(id).contentIntent).getSavedIntent();
            assertEquals(opens[id - 1].getName(), intent.getComponent().getClassName());
        }
    }

    @Test
    public void fontConverterDetectsAndConvertsBothWays() {
        Context c = RuntimeEnvironment.getApplication();
        String unicode = c.getString(R.string.about_txt1_unicode);
        String zawgyi = c.getString(R.string.about_txt1_zawgyi);
        assertTrue(FontConverter.isZawgyi(zawgyi));
        assertFalse(FontConverter.isZawgyi(unicode));
        // The about text exists in both encodings, which gives a known pair for each direction;
        // the last check shows a round trip returns the Unicode text unchanged.
        assertEquals(unicode, FontConverter.zawgyiToUnicode(zawgyi));
        assertEquals(zawgyi, FontConverter.unicodeToZawgyi(unicode));
        assertEquals(unicode, FontConverter.zawgyiToUnicode(FontConverter.unicodeToZawgyi(unicode)));
    }
}
